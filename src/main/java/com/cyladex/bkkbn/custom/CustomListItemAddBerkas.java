/*
 * Displays one attached document as an icon beside its name. The constructors inflate the row
 * layout and keep its ImageView and TextView. setContent then picks an icon from the document's
 * MIME type or file type, decodes it from drawable resources and shows it with the name. The
 * Context saved by the constructors is the one used for those resource lookups.
 */
package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.model.ModelDocument;
import com.cyladex.bkkbn.utils.Utils;

public class CustomListItemAddBerkas extends LinearLayout {
    private Context mContext;
    private ImageView imgBerkas;
    private TextView namaBerkas;



    public CustomListItemAddBerkas(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public CustomListItemAddBerkas(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public CustomListItemAddBerkas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_item_addberkas, null);
        addView(view);

        imgBerkas = (ImageView) view.findViewById(R.id.imgBerkas);
        namaBerkas = (TextView) view.findViewById(R.id.namaBerkas);

    }

    public void setContent(ModelDocument modelDocument){
        imgBerkas.setImageBitmap(getBitmapImageResource(modelDocument));
        namaBerkas.setText(modelDocument.getName());
    }

    /**
     * Checks run in order and the first match wins: an exact application/pdf type, then the word,
     * powerpoint or excel category that Utils.getTypeFromMime reports for the type, then a file
     * type of image. Anything else, a null file type included, gets the video icon. getType() is
     * read with no null check, so the document must carry a type.
     */
    private Bitmap getBitmapImageResource(ModelDocument modelDocument){
        Bitmap newBitmap;
        if (modelDocument.getType().equals("application/pdf")){
            // Each call decodes a fresh Bitmap from the resource; nothing is cached between rows.
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_pdf);
        } else if (Utils.getTypeFromMime(modelDocument.getType()).equals("word")){
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_word);
        }else if (Utils.getTypeFromMime(modelDocument.getType()).equals("powerpoint")){
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_ppt);
        }else if (Utils.getTypeFromMime(modelDocument.getType()).equals("excel")){
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_excel);
        } else if(modelDocument.getFileType()!=null && modelDocument.getFileType().equals("image")){
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_image);
        } else {
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_video);
        }
        return newBitmap;
    }
}
