/*
 * Shows ModelNews entries in a RecyclerView, one CustomListItemPengumuman row per entry. Callers
 * fill the list from getPengumumanArrayList and set listeners for click and long click. Binding
 * loads the entry into its row and saves the position on the holder. That saved position is what
 * the holder sends to the listeners when the row is tapped or long pressed.
 */
package com.cyladex.bkkbn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyladex.bkkbn.custom.CustomListItemPengumuman;
import com.cyladex.bkkbn.model.ModelNews;

import java.util.ArrayList;

public class AdapterPengumuman extends RecyclerView.Adapter<AdapterPengumuman.ViewHolder> {

    private Context context;

    /**
     * Live list returned by getPengumumanArrayList; callers change it directly, and its size is
     * the row count.
     */
    private ArrayList<ModelNews> pengumumanArrayList;

    private int screenWidth;

    private AdapterView.OnItemClickListener onItemClick;
    private AdapterView.OnItemLongClickListener onItemLongClick;

    public AdapterPengumuman(Context context) {
        this.context = context;
        this.pengumumanArrayList = new ArrayList<>();
    }

    public ArrayList<ModelNews> getPengumumanArrayList() {
        return pengumumanArrayList;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemLongClick(AdapterView.OnItemLongClickListener onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomListItemPengumuman item = new CustomListItemPengumuman(parent.getContext());
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CustomListItemPengumuman item = holder.item;
        ModelNews modelNews = pengumumanArrayList.get(position);

        item.setContent(modelNews);
        // Kept on the holder so that the click handlers can tell the listener which entry was
        // touched; it is refreshed on each bind.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return pengumumanArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        CustomListItemPengumuman item;
        int position;

        public ViewHolder(CustomListItemPengumuman v) {
            super(v);

            item = v;
            item.setOnClickListener(this);
            item.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener receives a null parent and an id of 0, so the view and position are the
            // only useful arguments.
            if(onItemClick != null) {
                onItemClick.onItemClick(null, item, position, 0l);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(onItemLongClick != null) {
                onItemLongClick.onItemLongClick(null, item, position, 0l);
            }

            // Always consumes the long press, even without a listener, so the click handler does
            // not also run.
            return true;
        }
    }
}
