/*
 * Shows a document attached to an activity as an icon and its name. The constructors inflate the
 * row layout and hold its ImageView and TextView, and setContent decodes an icon chosen from the
 * exact MIME string and sets the name. Unlike the other document rows, this one compares the type
 * string directly instead of mapping it to a category first.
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

public class CustomListItemDetailKegiatanBerkas extends LinearLayout {
    private Context mContext;
    private ImageView imgBerkas;
    private TextView namaBerkas;



    public CustomListItemDetailKegiatanBerkas(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public CustomListItemDetailKegiatanBerkas(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs, 0);
    }

    public CustomListItemDetailKegiatanBerkas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_item_detailkegiatanberkas, null);
        addView(view);

        imgBerkas = (ImageView) view.findViewById(R.id.imgBerkas);
        namaBerkas = (TextView) view.findViewById(R.id.namaBerkas);

    }

    public void setContent(ModelDocument modelDocument){
        imgBerkas.setImageBitmap(getBitmapImageResource(modelDocument));
        namaBerkas.setText(modelDocument.getName());
    }

    /**
     * Each branch is an exact, case-sensitive equals on the whole type string, so their order does
     * not matter: application/pdf, application/word, application/video, application/ppt and
     * application/excel each map to one icon. Any other value, such as application/msword, falls
     * back to the PDF icon. The type is not null-checked, so the document must carry one.
     */
    private Bitmap getBitmapImageResource(ModelDocument modelDocument){
        Bitmap newBitmap;
        if (modelDocument.getType().equals("application/pdf")){
            // decodeResource builds a new Bitmap on every call; nothing is cached.
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_pdf);
        } else if (modelDocument.getType().equals("application/word")){
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_word);
        }else if (modelDocument.getType().equals("application/video")){
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_video);
        }else if (modelDocument.getType().equals("application/ppt")){
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_ppt);
        }else if (modelDocument.getType().equals("application/excel")){
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_excel);
        } else {
            newBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_asset_pdf);
        }
        return newBitmap;
    }
}
