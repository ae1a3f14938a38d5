/*
 * Shows one picture in a grid cell: the constructor inflates a layout holding a single ImageView,
 * and both setContent overloads write into that same view, either from a remote address loaded
 * through Glide or from a Bitmap already in memory.
 */
package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.model.ModelLocationImages;

public class CustomGridItemKampungKb extends LinearLayout {
    private Context context;
    private ImageView imgKampungkb;



    public CustomGridItemKampungKb(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }




    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the inflated view's own root layout parameters are not applied; addView
        // then gives it LinearLayout defaults.
        View view = inflater.inflate(R.layout.image_kampung_kb, null);
        addView(view);

        imgKampungkb = (ImageView) view.findViewById(R.id.kampung_photo);

    }

    public void setContent(ModelLocationImages.Data content){
        String url = content.getImage();

        // Glide loads asynchronously, so the picture appears some time after this call returns.
        Glide.with(context).load(url).into(imgKampungkb);
    }

    public void setContent(Bitmap content){
        imgKampungkb.setImageBitmap(content);
    }


}
