/*
 * Binds NativeAction entries to list rows, each showing an icon loaded by URL through Picasso, a
 * name, and a bordered "+quantity" reward badge that is hidden when the quantity is not positive.
 * getView inflates a row only when no recycled view is supplied, caches its child views in a
 * ViewHolder stored as the row's tag, and rebinds those cached views on every call. getPosition
 * and setItems work on the same list object handed to the constructor and to ArrayAdapter, so the
 * adapter's content and the caller's list change together.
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

import com.crashlytics.android.Crashlytics;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.model.nativeaction.NativeAction;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NativeActionItemAdapter extends ArrayAdapter<NativeAction> {

    /**
     * Same list reference passed to the superclass; setItems mutates it in place rather than
     * replacing it.
     */
    private List<NativeAction> mItems;
    private int mLayoutResourceId;

    public NativeActionItemAdapter(final Context context, final int layoutResourceId, final List<NativeAction> items) {
        super(context, layoutResourceId, items);
        mItems = items;
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        if (rowView == null) {
            // getContext() must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(mLayoutResourceId, null);

            // Handle View Holder
            viewHolder = new ViewHolder();
            viewHolder.iconImageView = (ImageView) rowView.findViewById(R.id.iv_icon);
            viewHolder.titleTextView = (TextView) rowView.findViewById(R.id.tv_title);
            viewHolder.rewardTextView = (TextView) rowView.findViewById(R.id.tv_reward);
            viewHolder.rewardFrameLayout = rowView.findViewById(R.id.fl_reward);

            // Set Border Drawable for Reward Frame
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(getContext().getResources().getDimension(R.dimen.radius_general));
            gd.setStroke((int) getContext().getResources().getDimension(R.dimen.stroke_general), getContext().getResources().getColor(R.color.blue_incentives_wall));
            gd.setColor(Color.TRANSPARENT);
            // setBackground exists only from API 16 (Jelly Bean), so older devices use
            // setBackgroundDrawable; the border is built only for newly inflated rows and travels
            // with them when recycled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.rewardFrameLayout.setBackgroundDrawable(gd);
            } else {
                viewHolder.rewardFrameLayout.setBackground(gd);
            }

            // Storing the holder as the tag lets later calls that receive this recycled row skip
            // inflation and the findViewById lookups.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Both branches set visibility because a recycled row may still carry the previous item's
        // state; e.g. quantity 0 hides the badge, quantity 5 shows "+5".
        if (getItem(position).getQuantity() <= 0) {
            viewHolder.rewardTextView.setVisibility(View.GONE);
            viewHolder.rewardFrameLayout.setVisibility(View.GONE);
        } else {
            viewHolder.rewardTextView.setVisibility(View.VISIBLE);
            viewHolder.rewardFrameLayout.setVisibility(View.VISIBLE);
        }
        // The text is written even when hidden, so quantity 0 yields an unseen "+0".
        viewHolder.rewardTextView.setText(("+" + getItem(position).getQuantity()));
        viewHolder.titleTextView.setText(getItem(position).getName());
        try {
            AppLog.d("getUrlIcon: " + getItem(position).getUrlIcon());
            // The placeholder shows until the image arrives; an OutOfMemoryError while starting
            // the load is logged to Crashlytics, a collection is requested, and the row is still
            // returned.
            Picasso.get().load(getItem(position).getUrlIcon()).placeholder(R.drawable.ic_incentive_placeholder).into(viewHolder.iconImageView);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
            System.gc();
        }

        return rowView;
    }

    @Override
    public int getPosition(final NativeAction item) {
        // Linear scan by equals that returns the first match; an absent item yields the list size,
        // e.g. 3 for a three-item list, not -1.
        int pos = 0;
        for (NativeAction mItem : mItems) {
            if (mItem.equals(item)) {
                break;
            }
            pos++;
        }
        return pos;
    }

    public void setItems(final List<NativeAction> modelList) {
        // Clearing first means passing this adapter's own list leaves it empty;
        // notifyDataSetChanged then makes the attached view redraw from the new content.
        mItems.clear();
        mItems.addAll(modelList);
        notifyDataSetChanged();
    }


    /**
     * Holds each row's child views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        public ImageView iconImageView;
        public TextView titleTextView;
        public TextView rewardTextView;
        public View rewardFrameLayout;
    }
}
