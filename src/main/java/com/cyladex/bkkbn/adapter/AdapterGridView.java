/*
 * Feeds a RecyclerView grid from one mixed list of objects. Entries of ModelLocationImages.Data
 * become image tiles and String entries become an add button. Callers fill the list through
 * getObjectArrayList. getItemViewType picks the tile kind for each entry, onCreateViewHolder
 * builds the matching custom view, and onBindViewHolder copies an image entry's data into its
 * tile. Tile taps go to the item listener along with the bound position, while the add button is
 * given the button listener directly.
 */
package com.cyladex.bkkbn.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyladex.bkkbn.custom.CustomGridItemBtnAdd;
import com.cyladex.bkkbn.custom.CustomGridItemKampungKb;
import com.cyladex.bkkbn.model.ModelLocationImages;

import java.util.ArrayList;

public class AdapterGridView extends RecyclerView.Adapter<AdapterGridView.MainViewHolder> {

    private Context context;

    /**
     * The live backing list handed out by getObjectArrayList; callers change it in place, and its
     * order and size are exactly what the grid shows.
     */
    private ArrayList<Object> objectArrayList;

    private AdapterView.OnItemClickListener onItemClick;
    /**
     * Read only inside the ViewHolderBtn constructor, so it has to be set before the grid creates
     * its button view; setting it afterwards does not reach a button that already exists.
     */
    private View.OnClickListener onButtonClick;

    public AdapterGridView(Context context) {
        this.context = context;
        objectArrayList = new ArrayList<>();
    }

    public ArrayList<Object> getObjectArrayList() {
        return objectArrayList;
    }

    public void setOnItemClick(AdapterView.OnItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnButtonClick(View.OnClickListener onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = objectArrayList.get(position);

        // 2 = image item, 1 = "add" button (represented by a String entry), 0 = unknown
        if(object instanceof ModelLocationImages.Data) return 2;
        // For example, two Data entries followed by one String give the types 2, 2, 1, so the add
        // button is drawn as the third cell.
        if(object instanceof String) return 1;
        return 0;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Builds the custom view that matches the type chosen in getItemViewType.
        if(viewType == 1) {
            CustomGridItemBtnAdd item = new CustomGridItemBtnAdd(parent.getContext());
            return new ViewHolderBtn(item);
        } else if(viewType == 2) {
            CustomGridItemKampungKb item = new CustomGridItemKampungKb(parent.getContext());
            return new ViewHolderItem(item);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {

        Object object = objectArrayList.get(position);

        // Only image tiles are filled with data; the add button shows nothing that depends on its
        // entry.
        if(holder instanceof ViewHolderItem) {
            if(object instanceof ModelLocationImages.Data) {
                ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
                ModelLocationImages.Data kampungkb = (ModelLocationImages.Data) objectArrayList.get(position);

                viewHolderItem.item.setContent(kampungkb);
                // Stored so that the tile's click handler can report which entry was tapped; a
                // recycled holder gets a new value on each bind.
                viewHolderItem.position = position;
            }
        }
    }

    @Override
    public int getItemCount() {
        return objectArrayList.size();
    }

    public class ViewHolderItem extends MainViewHolder implements View.OnClickListener {

        CustomGridItemKampungKb item;
        int position;

        public ViewHolderItem(CustomGridItemKampungKb v) {
            super(v);
            item = v;
            item.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The listener receives a null parent and an id of 0, so it can rely only on the view
            // and position arguments.
            if(onItemClick != null) {
                onItemClick.onItemClick(null, item, position, 0l);
            }
        }
    }

    public class ViewHolderBtn extends MainViewHolder {

        CustomGridItemBtnAdd btn;

        public ViewHolderBtn(CustomGridItemBtnAdd v) {
            super(v);
            btn = v;

            // The button keeps the listener that was present at construction time.
            if(onButtonClick != null) {
                btn.setOnClickListener(onButtonClick);
            }
        }
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);
        }
    }
}
