/*
 * Fills a list row for a location with its name, address and chief name. The constructors inflate
 * the row layout and keep its four views. setContent writes only the three text fields; the
 * ImageView is never set here.
 */
package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.model.ModelLocation;

public class CustomListItemKampungKb extends LinearLayout {
    private Context context;
    private ImageView imgKampungkb;
    private TextView namaKampungkb, lokasiKampungkb, personKampungkb;


    public CustomListItemKampungKb(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CustomListItemKampungKb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomListItemKampungKb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating without a root drops the layout's own root layout parameters, so addView gives
        // the row LinearLayout defaults.
        View view = inflater.inflate(R.layout.custom_item_kampungkb, null);
        addView(view);

        imgKampungkb = (ImageView) view.findViewById(R.id.imgKampungkb);
        namaKampungkb = (TextView) view.findViewById(R.id.namaKampungkb);
        lokasiKampungkb = (TextView) view.findViewById(R.id.lokasiKampungkb);
        personKampungkb = (TextView) view.findViewById(R.id.personKampungkb);
    }

    public void setContent(ModelLocation modelLocation){
        // Name and address are written as returned with no null handling of their own;
        // TextView.setText shows an empty field for null.
        namaKampungkb.setText(modelLocation.getName());
        lokasiKampungkb.setText(modelLocation.getAddress());
        // The detail or its location data may be null. Then the chief name is left empty, so a
        // reused row does not keep what it showed before.
        try {
            personKampungkb.setText(modelLocation.getDetail().getLocationDetailData().getChiefName());
        } catch (NullPointerException e){
            personKampungkb.setText("");
        }

    }
}
