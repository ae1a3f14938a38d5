/*
 * Renders a downloaded document row with its icon, name, size and creation text. setContent
 * chooses the icon by type, shows the name and the createdAt string, and computes the size by
 * looking for a matching file in the public Downloads folder. The icon rules match those of the
 * add-file row. The size falls back to Undefined when no local copy exists.
 */
package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.model.ModelDocument;
import com.cyladex.bkkbn.utils.Utils;

import java.io.File;

public class CustomListItemBerkas extends LinearLayout {
    private Context context;
    private ImageView imgBerkas;
    private TextView namaBerkas, sizeBerkas, tanggalBerkas;
    /**
     * Holds the path built by the latest getStringSize call and is overwritten for each item
     * shown.
     */
    private String filePath;


    public CustomListItemBerkas(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CustomListItemBerkas(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public CustomListItemBerkas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_item_berkas, null);
        addView(view);

        imgBerkas = (ImageView) view.findViewById(R.id.imgBerkas);
        namaBerkas = (TextView) view.findViewById(R.id.namaBerkas);
        sizeBerkas = (TextView) view.findViewById(R.id.sizeBerkas);
        tanggalBerkas = (TextView) view.findViewById(R.id.tanggalBerkas);
    }

    public void setContent(ModelDocument modelDocument){

        imgBerkas.setImageBitmap(getBitmapImageResource(modelDocument));
        namaBerkas.setText(modelDocument.getName());
        sizeBerkas.setText(getStringSize(modelDocument));
        // createdAt is shown exactly as stored, with no formatting.
        tanggalBerkas.setText(modelDocument.getCreatedAt());
    }

    /**
     * First match wins: exact application/pdf, then the word, powerpoint or excel category from
     * Utils.getTypeFromMime, then a file type of image. Anything else, a null file type included,
     * falls through to the video icon.
     */
    private Bitmap getBitmapImageResource(ModelDocument modelDocument){
        Bitmap newBitmap;
        if (modelDocument.getType().equals("application/pdf")){
            newBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_asset_pdf);
        } else if (Utils.getTypeFromMime(modelDocument.getType()).equals("word")){
            newBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_asset_word);
        }else if (Utils.getTypeFromMime(modelDocument.getType()).equals("powerpoint")){
            newBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_asset_ppt);
        }else if (Utils.getTypeFromMime(modelDocument.getType()).equals("excel")){
            newBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_asset_excel);
        }else if (modelDocument.getFileType()!=null && modelDocument.getFileType().equals("image")){
            newBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_asset_image);
        } else {
            newBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_asset_video);
        }
        return newBitmap;
    }

    private String getStringSize(ModelDocument modelDocument){
        String stringResult = "Undefined";

        // The id and name are joined with no separator, so id 12 and name laporan.pdf look for
        // Downloads/12laporan.pdf.
        filePath = Environment.getExternalStorageDirectory()+ File.separator+ Environment.DIRECTORY_DOWNLOADS
                + File.separator + modelDocument.getId()+modelDocument.getName();

        File file = new File(filePath);

        // Integer division truncates to whole kilobytes: a 1536-byte file shows 1 Kb and any file
        // under 1024 bytes shows 0 Kb. A missing file keeps Undefined.
        if (file.exists()){
            int fileSize = Integer.parseInt(String.valueOf(file.length()/1024));
            stringResult = fileSize +" Kb";
        }
        return stringResult;
    }
}
