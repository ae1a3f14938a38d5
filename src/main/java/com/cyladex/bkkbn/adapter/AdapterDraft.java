package com.cyladex.bkkbn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyladex.bkkbn.custom.CustomListItemDraft;
import com.cyladex.bkkbn.model.ModelDraft;
import com.cyladex.bkkbn.model.ModelDraftUser;

import java.util.List;

/**
 * One CustomListItemDraft row per draft of the ModelDraftUser it was given. That instance is kept
 * and read on every call, so a caller may clear and refill its list in place and then notify.
 */
public class AdapterDraft extends RecyclerView.Adapter<AdapterDraft.ViewHolder> {

    private Context context;

    private ModelDraftUser modelDraftUser;

    private AdapterView.OnItemClickListener onItemClick;

    public AdapterDraft(Context context, ModelDraftUser modelDraftUser) {
        this.context = context;
        this.modelDraftUser = modelDraftUser;
    }

    /**
     * The instance given to the constructor, not a copy.
     */
    public ModelDraftUser getModelDraftUser() {
        return modelDraftUser;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    private List<ModelDraft> getDrafts() {
        return modelDraftUser.getListModelDraftByUser();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CustomListItemDraft item = new CustomListItemDraft(parent.getContext());
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.item.setContent(getDrafts().get(position));
        // Rewritten on every bind, since holders are reused for other rows.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return getDrafts().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomListItemDraft item;
        int position;

        public ViewHolder(CustomListItemDraft v) {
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
