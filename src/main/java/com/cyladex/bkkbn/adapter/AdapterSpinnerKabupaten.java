/*
 * Both overrides let ArrayAdapter inflate or reuse the row, then overwrite its text with the
 * item's name. The closed spinner and its drop-down list therefore show names instead of each
 * item's toString().
 */
package com.cyladex.bkkbn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyladex.bkkbn.model.ModelKabupaten;

import java.util.List;

/**
 * Spinner adapter showing each ModelKabupaten.Data by its name. The row layouts must be TextViews.
 */
public class AdapterSpinnerKabupaten extends ArrayAdapter<ModelKabupaten.Data> {

    public AdapterSpinnerKabupaten(Context context, int resource, List<ModelKabupaten.Data> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast throws ClassCastException if the layout passed to the constructor is not a
        // TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows use the adapter's drop-down layout, so that layout must be a TextView
        // as well.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
