/*
 * Each constructor stores the context and calls init. init makes the row full width, inflates
 * custom_item_draft as this layout's only child, and keeps its four TextViews in fields.
 * setContent then fills those fields from one ModelDraft, and the adapter calls it again each time
 * the row is reused.
 */
package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.model.ModelDraft;

/**
 * List row for a saved draft, showing its name, date, start and end time, and place as typed.
 */
public class CustomListItemDraft extends LinearLayout {

    private Context context;
    private TextView draftNama;
    private TextView draftTanggal;
    private TextView draftWaktu;
    private TextView draftTempat;

    /**
     * AdapterDraft builds rows through this constructor, so it runs with no attributes and no
     * style.
     */
    public CustomListItemDraft(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CustomListItemDraft(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public CustomListItemDraft(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The row spans the list's width.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as parent with attachToRoot false lets the inflated root get LinearLayout
        // layout params. addView then attaches it exactly once.
        View view = inflater.inflate(R.layout.custom_item_draft, this, false);
        addView(view);

        // The TextViews are looked up once here so that setContent, which runs on every bind, does
        // no lookups.
        draftNama = (TextView) view.findViewById(R.id.draftNama);
        draftTanggal = (TextView) view.findViewById(R.id.draftTanggal);
        draftWaktu = (TextView) view.findViewById(R.id.draftWaktu);
        draftTempat = (TextView) view.findViewById(R.id.draftTempat);
    }

    public void setContent(ModelDraft modelDraft) {
        draftNama.setText(modelDraft.getmEtNamaKegiatan());
        draftTanggal.setText(modelDraft.getmEtInputTanggal());
        // Start and end times are joined with " - ", so "08:00" and "10:00" show as "08:00 -
        // 10:00". A null time is printed as "null", because of Java string concatenation.
        draftWaktu.setText(modelDraft.getmEtWaktuMulai() + " - " + modelDraft.getmEtWaktuSelesai());
        draftTempat.setText(modelDraft.getmEtTempatKegiatan());
    }
}
