package com.cyladex.bkkbn.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter for the job names. The items stay Strings, since the selected item's toString()
 * is what registration sends.
 */
public class AdapterSpinnerJob extends ArrayAdapter<String> {

    public AdapterSpinnerJob(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
