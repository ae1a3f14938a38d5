/*
 * Fills a compact row for an upcoming activity with its start and end clock times cut to hours and
 * minutes, plus its name and address. setContent writes all four TextViews that the constructors
 * found once.
 */
package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.model.ModelTask;

public class CustomListItemKegiatanTerdekat extends LinearLayout {

    private Context context;
    private TextView jamMule, jamSlse, namaKegiatan, lokasiKegiatan;

    public CustomListItemKegiatanTerdekat(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CustomListItemKegiatanTerdekat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomListItemKegiatanTerdekat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_item_kegiatan_terdekat, null);
        addView(view);

        jamMule = (TextView) view.findViewById(R.id.jamMule);
        jamSlse     = (TextView) view.findViewById(R.id.jamSlse);

        namaKegiatan    = (TextView) view.findViewById(R.id.namaKegiatan);
        lokasiKegiatan     = (TextView) view.findViewById(R.id.lokasiKegiatan);
    }

    public void setContent(ModelTask modelTask){
        // Times are shown only when both start and end are present; if either is null, both fields
        // read Null.
        if(modelTask.getStart() != null && modelTask.getEnd() != null) {
            String start = modelTask.getStart();
            String end = modelTask.getEnd();

            String[] splitStart = start.split("\\s+");
            String[] splitEnd = end.split("\\s+");

            // The second whitespace-separated part is split on colons and only the hour and minute
            // are kept, so '<date> 08:30:00' gives 08:30. That part needs whitespace before it and
            // at least one colon, or the array indexing throws.
            String[] splitStartHour = splitStart[1].split(":");
            String[] endValueHour = splitEnd[1].split(":");

            String trimStartH = splitStartHour[0] + ":" + splitStartHour[1];
            String trimEndH = endValueHour[0] + ":" + endValueHour[1];

            jamMule.setText(trimStartH);
            jamSlse.setText(trimEndH);

        }else {

            jamMule.setText("Null");
            jamSlse.setText("Null");

        }
        // Name and address are set whatever happened with the times.
        namaKegiatan.setText(modelTask.getName());

        lokasiKegiatan.setText(modelTask.getAddress());


    }

}
