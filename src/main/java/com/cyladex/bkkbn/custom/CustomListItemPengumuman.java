/*
 * Shows an announcement row with a title, body text and an optional picture. The constructors
 * inflate the layout and keep its three views. setContent sets both texts, resets the ImageView,
 * and starts a Glide load into it only when an image address is present.
 */
package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.model.ModelNews;

public class CustomListItemPengumuman extends LinearLayout {
    /**
     * Used as the Glide scope. Every constructor sets it, so it is the Context the view was
     * created with.
     */
    private Context context;
    private ImageView imgDummy;
    private TextView namaPengumuman, deskripsiPengumuman;

    public CustomListItemPengumuman(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public CustomListItemPengumuman(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public CustomListItemPengumuman(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_news_item, null);
        addView(view);

        imgDummy = (ImageView) view.findViewById(R.id.imgDummy);
        namaPengumuman = (TextView) view.findViewById(R.id.namaPengumuman);
        deskripsiPengumuman = (TextView) view.findViewById(R.id.deskripsiPengumuman);
    }

    public void setContent(ModelNews modelNews){
        namaPengumuman.setText(modelNews.getTitle());
        deskripsiPengumuman.setText(modelNews.getContent());

        // Cancels the previous item's load, clears the image and sets a gray background before
        // loading, so a reused row never shows the previous item's picture while the new one
        // loads or when this item has none.
        Glide.with(context).clear(imgDummy);
        imgDummy.setImageBitmap(null);
        imgDummy.setBackgroundResource(R.color.colorGray);

        // With a null image address nothing is loaded, and the row keeps the gray background set
        // above.
        if (modelNews.getImage()!=null){

            // centerCrop scales the picture to fill the ImageView and trims what overflows,
            // keeping the aspect ratio.
            RequestOptions cropOptions = new RequestOptions()
                    .centerCrop();

            Glide.with(context)

                    .load(modelNews.getImage())
                    .apply(cropOptions)
                    .into(imgDummy);
        }

    }
}
