/*
 * Shows ModelTask entries in a RecyclerView with CustomListItemKegiatanTerdekat rows, one row per
 * entry. Callers fill the list obtained from getKegiatanArrayList and register listeners for taps
 * and long presses. onBindViewHolder sets each row's content and notes the row's position in its
 * holder. The holder's handlers hand that position on to the registered listeners.
 */
package com.cyladex.bkkbn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyladex.bkkbn.custom.CustomListItemKegiatanTerdekat;
import com.cyladex.bkkbn.model.ModelTask;

import java.util.ArrayList;

public class AdapterKegiatanTerdekat extends RecyclerView.Adapter<AdapterKegiatanTerdekat.ViewHolder> {

    private Context context;

    /**
     * Live list handed out by getKegiatanArrayList; rows and getItemCount both follow its current
     * contents.
     */
    private ArrayList<ModelTask> kegiatanArrayList;

    private int screenWidth;

    private AdapterView.OnItemClickListener onItemClick;
    private AdapterView.OnItemLongClickListener onItemLongClick;

    public AdapterKegiatanTerdekat(Context context) {
        this.context = context;
        this.kegiatanArrayList = new ArrayList<>();
    }

    public ArrayList<ModelTask> getKegiatanArrayList() {
        return kegiatanArrayList;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemLongClick(AdapterView.OnItemLongClickListener onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomListItemKegiatanTerdekat item = new CustomListItemKegiatanTerdekat(parent.getContext());
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomListItemKegiatanTerdekat item = holder.item;
        ModelTask modelTask = kegiatanArrayList.get(position);

        item.setContent(modelTask);
        // Saved for the click handlers, which pass it on as the position argument; every later
        // bind of the same holder replaces it.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return kegiatanArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CustomListItemKegiatanTerdekat item;
        int position;

        public ViewHolder(CustomListItemKegiatanTerdekat v) {
            super(v);

            item = v;
            item.setOnClickListener(this);
            item.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null parent and an id of 0 are passed, so listeners should use only the view and
            // position.
            if(onItemClick != null) {
                onItemClick.onItemClick(null, item, position, 0l);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(onItemLongClick != null) {
                onItemLongClick.onItemLongClick(null, item, position, 0l);
            }

            // True is returned even with no listener set, so the long press is always consumed and
            // no ordinary click follows it.
            return true;
        }
    }
}
