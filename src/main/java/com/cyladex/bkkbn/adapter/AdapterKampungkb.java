/*
 * Shows a list of ModelLocation entries in a RecyclerView, one CustomListItemKampungKb row per
 * entry. Callers fill the list returned by getKampungKbArrayList and register click and long-click
 * listeners. onBindViewHolder gives each row its entry and records the position on the holder. The
 * holder then forwards taps and long presses to those listeners together with the recorded
 * position.
 */
package com.cyladex.bkkbn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyladex.bkkbn.custom.CustomListItemKampungKb;
import com.cyladex.bkkbn.model.ModelLocation;

import java.util.ArrayList;

public class AdapterKampungkb extends RecyclerView.Adapter<AdapterKampungkb.ViewHolder> {

    private Context context;

    /**
     * Live list returned by getKampungKbArrayList; callers edit it directly, and getItemCount
     * reports its size.
     */
    private ArrayList<ModelLocation> kampungKbArrayList;

    private int screenWidth;

    private AdapterView.OnItemClickListener onItemClick;
    private AdapterView.OnItemLongClickListener onItemLongClick;

    public AdapterKampungkb(Context context) {
        this.context = context;
        this.kampungKbArrayList = new ArrayList<>();
    }

    public ArrayList<ModelLocation> getKampungKbArrayList() {
        return kampungKbArrayList;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemLongClick(AdapterView.OnItemLongClickListener onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomListItemKampungKb item = new CustomListItemKampungKb(parent.getContext());
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomListItemKampungKb item = holder.item;
        ModelLocation modelLocation = kampungKbArrayList.get(position);

        item.setContent(modelLocation);
        // Recorded here because the row's click handlers report this value; a recycled holder is
        // overwritten on every bind.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return kampungKbArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CustomListItemKampungKb item;
        int position;

        public ViewHolder(CustomListItemKampungKb v) {
            super(v);

            item = v;
            item.setOnClickListener(this);
            item.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener receives a null parent and an id of 0; only the view and position
            // arguments carry meaning.
            if(onItemClick != null) {
                onItemClick.onItemClick(null, item, position, 0l);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(onItemLongClick != null) {
                onItemLongClick.onItemLongClick(null, item, position, 0l);
            }

            // Always returns true, so the long press counts as handled even when no listener is
            // set, and no ordinary click fires after it.
            return true;
        }
    }
}
