/*
 * Shows a list of ModelTask entries in a RecyclerView, one CustomListItemKegiatan row per entry.
 * Callers edit the list from getKegiatanArrayList and attach click and long-click listeners.
 * Binding pushes the entry into its row and saves the position on the holder. Taps and long
 * presses on a row are passed to the listeners with that saved position.
 */
package com.cyladex.bkkbn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyladex.bkkbn.custom.CustomListItemKegiatan;
import com.cyladex.bkkbn.model.ModelTask;

import java.util.ArrayList;

public class AdapterKegiatan extends RecyclerView.Adapter<AdapterKegiatan.ViewHolder> {

    private Context context;

    /**
     * Live list exposed by getKegiatanArrayList; its contents are what the rows show and what
     * getItemCount counts.
     */
    private ArrayList<ModelTask> kegiatanArrayList;

    private int screenWidth;

    private AdapterView.OnItemClickListener onItemClick;
    private AdapterView.OnItemLongClickListener onItemLongClick;

    public AdapterKegiatan(Context context) {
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
        CustomListItemKegiatan item = new CustomListItemKegiatan(parent.getContext());
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomListItemKegiatan item = holder.item;
        ModelTask modelTask = kegiatanArrayList.get(position);

        item.setContent(modelTask);
        // The click handlers report this stored value, and it is replaced each time a recycled
        // holder is bound to another entry.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return kegiatanArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CustomListItemKegiatan item;
        int position;

        public ViewHolder(CustomListItemKegiatan v) {
            super(v);

            item = v;
            item.setOnClickListener(this);
            item.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener receives a null parent and an id of 0, so it has to work from the view
            // and the position.
            if(onItemClick != null) {
                onItemClick.onItemClick(null, item, position, 0l);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(onItemLongClick != null) {
                onItemLongClick.onItemLongClick(null, item, position, 0l);
            }

            // Returning true consumes the long press whether or not a listener is set, which keeps
            // a normal click from following it.
            return true;
        }
    }
}
