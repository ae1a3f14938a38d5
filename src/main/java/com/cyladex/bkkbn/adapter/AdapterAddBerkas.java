package com.cyladex.bkkbn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyladex.bkkbn.custom.CustomListItemAddBerkas;
import com.cyladex.bkkbn.model.ModelDocument;

import java.util.ArrayList;

/**
 * One CustomListItemAddBerkas row per ModelDocument attached to a task being planned.
 */
public class AdapterAddBerkas extends RecyclerView.Adapter<AdapterAddBerkas.ViewHolder> {

    private Context context;

    private ArrayList<ModelDocument> documentArrayList;

    private AdapterView.OnItemClickListener onItemClick;

    public AdapterAddBerkas(Context context) {
        this.context = context;
        this.documentArrayList = new ArrayList<>();
    }

    /**
     * Live list, not a copy. Whoever changes it must notify the adapter afterwards.
     */
    public ArrayList<ModelDocument> getAddBerkasArrayList() {
        return documentArrayList;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomListItemAddBerkas item = new CustomListItemAddBerkas(parent.getContext());
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.item.setContent(documentArrayList.get(position));
        // Rewritten on every bind, since holders are reused for other rows.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return documentArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomListItemAddBerkas item;
        int position;

        public ViewHolder(CustomListItemAddBerkas v) {
            super(v);

            item = v;
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onItemClick != null) {
                // A RecyclerView is not an AdapterView: the parent is null and the id 0.
                onItemClick.onItemClick(null, item, position, 0l);
            }
        }
    }
}
