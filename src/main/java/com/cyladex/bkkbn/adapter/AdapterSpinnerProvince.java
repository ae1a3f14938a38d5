/*
 * Both overrides let ArrayAdapter build or reuse the row, then replace its text with the province
 * name. The closed spinner and the drop-down list therefore show names, not each item's
 * toString().
 */
package com.cyladex.bkkbn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyladex.bkkbn.model.ModelProvince;

import java.util.List;

/**
 * Spinner adapter showing each ModelProvince.Data by its name. The row layouts must be TextViews.
 */
public class AdapterSpinnerProvince extends ArrayAdapter<ModelProvince.Data> {

    public AdapterSpinnerProvince(Context context, int resource, List<ModelProvince.Data> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast throws ClassCastException if the constructor's layout resource is not a
        // TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows are also cast, so the drop-down layout must be a TextView too.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
