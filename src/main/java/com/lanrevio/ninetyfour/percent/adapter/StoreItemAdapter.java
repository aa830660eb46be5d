/*
 * Binds in-app purchase items to store rows showing an icon, a title, an optional promotion line
 * and a price framed by a rounded green border. As in the sibling adapters, a row is inflated and
 * its views cached in a ViewHolder tag only when Android supplies no recycled view, and every call
 * rebinds the cached views for the item at the given position. setItems refills the constructor's
 * list in place and refreshes the view.
 */
package com.lanrevio.ninetyfour.percent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingCoins;
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingItem;

import java.util.List;

public class StoreItemAdapter extends ArrayAdapter<InAppBillingItem> {

    private List<InAppBillingItem> mItems;
    private int mLayoutResourceId;

    public StoreItemAdapter(final Context context, final int layoutResourceId, final List<InAppBillingItem> items) {
        super(context, layoutResourceId, items);
        mItems = items;
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        if (rowView == null) {
            // The context must be an Activity or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(mLayoutResourceId, null);

            // Handle View Holder
            viewHolder = new ViewHolder();
            viewHolder.iconImageView = (ImageView) rowView.findViewById(R.id.iv_drawable);
            viewHolder.titleTextView = (TextView) rowView.findViewById(R.id.tv_title);
            viewHolder.promoteTextView = (TextView) rowView.findViewById(R.id.tv_promote);
            viewHolder.priceTextView = (TextView) rowView.findViewById(R.id.tv_price);

            // Set Border Drawable for Price Text View
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(getContext().getResources().getDimension(R.dimen.radius_general));
            gd.setStroke((int) getContext().getResources().getDimension(R.dimen.stroke_general), getContext().getResources().getColor(R.color.green_store));
            gd.setColor(Color.TRANSPARENT);
            // setBackground needs API 16, so older versions fall back to setBackgroundDrawable;
            // the border is built only for newly inflated rows and reused with them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.priceTextView.setBackgroundDrawable(gd);
            } else {
                viewHolder.priceTextView.setBackground(gd);
            }

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.iconImageView.setImageResource(getItem(position).getDrawableResId());
        viewHolder.titleTextView.setText(getItem(position).getTitle());
        // getPromoteStr() must not return null, since isEmpty() on null throws; an empty string
        // hides the line, the text is set only when shown, and visibility is reset each time
        // because rows are recycled.
        if (getItem(position).getPromoteStr().isEmpty()) {
            viewHolder.promoteTextView.setVisibility(View.GONE);
        } else {
            viewHolder.promoteTextView.setVisibility(View.VISIBLE);
            viewHolder.promoteTextView.setText(getItem(position).getPromoteStr());
        }
        viewHolder.priceTextView.setText(getItem(position).getPriceStr());

        return rowView;
    }

    @Override
    public int getPosition(final InAppBillingItem item) {
        // First index whose item equals the argument; if none does, the loop runs out and the list
        // size is returned.
        int pos = 0;
        for (InAppBillingItem mItem : mItems) {
            if (mItem.equals(item)) {
                break;
            }
            pos++;
        }
        return pos;
    }

    /**
     * Accepts InAppBillingCoins; addAll into the InAppBillingItem list compiles only because
     * InAppBillingCoins is a subtype of InAppBillingItem. Old contents are cleared first, then
     * observers are notified.
     */
    public void setItems(final List<InAppBillingCoins> itemList) {
        mItems.clear();
        mItems.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Caches the four child views, looked up once per inflated row.
     */
    static class ViewHolder {
        public ImageView iconImageView;
        public TextView titleTextView;
        public TextView promoteTextView;
        public TextView priceTextView;
    }
}
