/*
 * Builds an activity row showing its name, time span, address and a status label with a matching
 * colored corner triangle. The constructors inflate the layout and find four TextViews and four
 * triangle views. setContent first hides every triangle, then fills the text fields and shows at
 * most one triangle, chosen by status id. Hiding all four first means a view filled again with
 * another task does not keep an earlier triangle.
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

public class CustomListItemKegiatan extends LinearLayout{

    private Context context;
    private TextView namaKegiatan;
    private TextView waktuKegiatan;
    private TextView lokasiKegiatan;
    private TextView statusKegiatan;
    private TriangleShapeViewSelesai selesai;
    private TriangleShapeViewBaru baru;
    private TriangleShapeViewOngoing rencana;
    private TriangleShapeViewBatal batal;



    public CustomListItemKegiatan(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CustomListItemKegiatan(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomListItemKegiatan(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_item_kegiatan, null);
        addView(view);

        namaKegiatan = (TextView) view.findViewById(R.id.namaKegiatan);
        waktuKegiatan = (TextView) view.findViewById(R.id.waktuKegiatan);
        lokasiKegiatan = (TextView) view.findViewById(R.id.lokasiKegiatan);
        statusKegiatan = (TextView) view.findViewById(R.id.statusKegiatan);

        selesai = (TriangleShapeViewSelesai) view.findViewById(R.id.selesai);
        rencana = (TriangleShapeViewOngoing) view.findViewById(R.id.rencana);
        batal = (TriangleShapeViewBatal) view.findViewById(R.id.batal);
        baru = (TriangleShapeViewBaru) view.findViewById(R.id.baru);
    }

    public void setContent(ModelTask modelTask){

        selesai.setVisibility(GONE);
        rencana.setVisibility(GONE);
        batal.setVisibility(GONE);
        baru.setVisibility(GONE);

        if(modelTask.getStart() != null) {
            // Start and end are split on whitespace and the second part is taken as the time, so
            // '<date> 08:00:00' shows 08:00:00. A value with no whitespace has no second element,
            // and indexing it throws ArrayIndexOutOfBoundsException.
            String[] splitStart = modelTask.getStart().split("\\s+");

            if(modelTask.getEnd() != null) {
                String[] splitEnd = modelTask.getEnd().split("\\s+");

                waktuKegiatan.setText(splitStart[1]+" - "+splitEnd[1]);
            } else {
                // A missing end shows the start followed by ' - ...', for example '08:00:00 -
                // ...'. A missing start shows the literal Null whatever the end is.
                waktuKegiatan.setText(splitStart[1]+" - ...");
            }

        }else {
            waktuKegiatan.setText("Null");
        }

        if (!modelTask.isSynch()){
            namaKegiatan.setText(modelTask.getName()+" (Belum Tersinkronisasi)");
        } else {
            namaKegiatan.setText(modelTask.getName());
        }

        lokasiKegiatan.setText(modelTask.getAddress());

        // Ids 0 to 3 each show one triangle and one label: 0 the baru triangle with Rencana, 1
        // rencana with Sedang Berjalan, 2 selesai with Telah Selesai, 3 batal with Dibatalkan. Any
        // other id leaves all four triangles hidden and keeps whatever status text was set before.
        // The destroyDrawingCache calls release cached drawings and do not change visibility.
        if (modelTask.getStatusId() == 0){
            baru.setVisibility(VISIBLE);

            rencana.destroyDrawingCache();
            batal.destroyDrawingCache();
            baru.destroyDrawingCache();

            statusKegiatan.setText("Rencana");
        } else if(modelTask.getStatusId() == 1){
            baru.destroyDrawingCache();
            selesai.destroyDrawingCache();
            batal.destroyDrawingCache();

            rencana.setVisibility(VISIBLE);

            statusKegiatan.setText("Sedang Berjalan");
        } else if(modelTask.getStatusId() == 2){
            baru.destroyDrawingCache();
            rencana.destroyDrawingCache();
            batal.destroyDrawingCache();

            selesai.setVisibility(VISIBLE);

            statusKegiatan.setText("Telah Selesai");
        } else if(modelTask.getStatusId() == 3){
            baru.destroyDrawingCache();
            selesai.destroyDrawingCache();
            rencana.destroyDrawingCache();

            batal.setVisibility(VISIBLE);

            statusKegiatan.setText("Dibatalkan");
        }
    }
}
