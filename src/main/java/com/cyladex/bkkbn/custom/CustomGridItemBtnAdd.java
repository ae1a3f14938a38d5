package com.cyladex.bkkbn.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyladex.bkkbn.R;

/**
 * Grid tile with a "+" sign, placed after the kampung photos to add one. It has no content; the
 * grid adapter sets its click listener.
 */
public class CustomGridItemBtnAdd extends LinearLayout {
    private Context context;

    public CustomGridItemBtnAdd(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_grid_item_btn_add, null);
        addView(view);
    }
}
