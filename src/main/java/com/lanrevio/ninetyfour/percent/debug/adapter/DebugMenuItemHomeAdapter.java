package com.lanrevio.ninetyfour.percent.debug.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.debug.model.DebugMenuItem;

import java.util.List;

/**
 * Adapteur pour les menu debug
 */
public class DebugMenuItemHomeAdapter extends ArrayAdapter<DebugMenuItem> {

    /**
     * Menu items
     */
    private List<DebugMenuItem> mItems;

    /**
     * Layout resource id
     */
    private int mLayoutResourceId;

    /**
     * Constructor
     * @param context
     * @param layoutResourceId
     * @param data
     */
    public DebugMenuItemHomeAdapter(Context context, int layoutResourceId, List<DebugMenuItem> data) {
        // The same list object is kept in mItems and handed to ArrayAdapter, so setItems and
        // getItem both work on one shared list.
        super(context, layoutResourceId, data);
        mItems = data;
        mLayoutResourceId = layoutResourceId;
    }

    /**
     * Rows are recycled: a new row is inflated only when convertView is null, and otherwise the
     * holder stored in its tag is reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        //Si la cellule n'a jamais été créée
        if (row == null) {

            //Récupère le layout inflater
            LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
            //Inflate
            row = inflater.inflate(mLayoutResourceId, null);

            //Création du viewholder
            holder = new ViewHolder();
            // The row layout must contain tv_debug_title_menu, or holder.title is null and setText
            // throws.
            holder.title = (TextView)row.findViewById(R.id.tv_debug_title_menu);

            //Set view holder
            row.setTag(holder);
        } else {

            //Récupère le viewholder existant
            holder = (ViewHolder)row.getTag();
        }

        //Récupère l'élément à la position donnée
        DebugMenuItem menuItem = getItem(position);

        //Set le texte de l'item
        holder.title.setText(menuItem.getTitle());

        return row;
    }

    @Override
    public int getPosition(DebugMenuItem item) {
        int keyValue = 0;
        for (DebugMenuItem key : mItems) {
            if(key.equals(item)) {
                break;
            }
            keyValue++;
        }

        return keyValue;
    }

    /**
     * Clears and refills the list shared with ArrayAdapter. Passing that same list leaves it
     * empty, because it is cleared before the copy.
     */
    public void setItems(List<DebugMenuItem> data) {
        mItems.clear();
        mItems.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * ViewHolder associé à la cellule
     */
    static class ViewHolder {
        public TextView title;
    }
}
