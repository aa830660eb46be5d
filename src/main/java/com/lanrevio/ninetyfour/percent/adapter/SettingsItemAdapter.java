/*
 * Binds MenuItem entries to settings rows of an icon and a title, with the same
 * recycle-and-ViewHolder pattern as the other adapters: a row is inflated and its views cached in
 * its tag only when no convertView is given. The premium menu item's icon is tinted with the coin
 * color. getPosition and setItems operate on the list passed to the constructor, which is also the
 * superclass's data.
 */
package com.lanrevio.ninetyfour.percent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.model.ui.MenuItem;

import java.util.List;

public class SettingsItemAdapter extends ArrayAdapter<MenuItem> {

    private List<MenuItem> mItems;
    private int mLayoutResourceId;

    public SettingsItemAdapter(final Context context, final int layoutResourceId, final List<MenuItem> items) {
        super(context, layoutResourceId, items);
        mItems = items;
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        if (rowView == null) {
            // Requires the context to be an Activity, otherwise this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(mLayoutResourceId, null);

            // Handle View Holder
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.iv_drawable);
            viewHolder.title = (TextView) rowView.findViewById(R.id.tv_title_menu);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        viewHolder.icon.setImageResource(getItem(position).getDrawableResource());
        viewHolder.title.setText(getItem(position).getTitle());
        if(getItem(position).getType() == MenuItem.TypeMenuItem.TYPE_BECOME_PREMIUM) {
            // mutate() gives this drawable its own state so the MULTIPLY tint does not spread to
            // other drawables loaded from the same resource; it runs after setImageResource so it
            // tints the icon just set.
            viewHolder.icon.getDrawable().mutate().setColorFilter(getContext().getResources().getColor(R.color.coin_color), PorterDuff.Mode.MULTIPLY);
        }

        return rowView;
    }

    @Override
    public int getPosition(final MenuItem item) {
        // Returns the index of the first equal item, or the list size when none matches, e.g. 4
        // for a four-item list.
        int pos = 0;
        for (MenuItem mItem : mItems) {
            if (mItem.equals(item)) {
                break;
            }
            pos++;
        }
        return pos;
    }

    public void setItems(final List<MenuItem> modelList) {
        // Refills the constructor's list in place and notifies observers so the list redraws;
        // passing that same list would empty it.
        mItems.clear();
        mItems.addAll(modelList);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView icon;
        public TextView title;
    }
}
