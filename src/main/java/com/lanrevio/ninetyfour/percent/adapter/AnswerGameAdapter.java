/*
 * Binds AnswerPrimary items to list rows that show the answer text and a ProgressPercentView on a
 * rounded, coloured background. getView reuses rows through a ViewHolder, which also keeps each
 * row's own background drawable. It then sizes the row and its progress circle from the item's
 * cell weight, and recolours everything according to whether the item is marked found. The adapter
 * and its superclass read one shared list, so setItems edits that list in place and getPosition
 * searches it directly.
 */
package com.lanrevio.ninetyfour.percent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.customview.ProgressPercentView;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;

import static com.lanrevio.ninetyfour.percent.model.AnswerPrimary.CellWeight.L;
import static com.lanrevio.ninetyfour.percent.model.AnswerPrimary.CellWeight.M;
import static com.lanrevio.ninetyfour.percent.model.AnswerPrimary.CellWeight.S;
import static com.lanrevio.ninetyfour.percent.model.AnswerPrimary.CellWeight.XL;

import java.util.List;

public class AnswerGameAdapter extends ArrayAdapter<AnswerPrimary> {

    private int mLayoutResourceId;
    /**
     * This is the same list instance given to the superclass, so getItem and this field see the
     * same contents.
     */
    private List<AnswerPrimary> mItems;

    public AnswerGameAdapter(Context context, int layoutResourceId, List<AnswerPrimary> items) {
        super(context, layoutResourceId, items);
        mItems = items;
        mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder;
        GradientDrawable cellShape;
        if (row == null) {
            // A new row gets its own drawable, and mutate keeps its colour changes from reaching
            // any drawable that shares its state, because each row is recoloured on every bind.
            cellShape = new GradientDrawable();

            cellShape.setCornerRadius(getContext().getResources().getDimension(R.dimen.radius_general));

            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            // The row is inflated without a parent, so it has no layout params yet; the null check
            // further down supplies them.
            row = inflater.inflate(mLayoutResourceId, null);
            holder = new ViewHolder();
            holder.answer = (TextView) row.findViewById(R.id.tv_answer);
            holder.progressPercentView = (ProgressPercentView) row.findViewById(R.id.progress_percent_view);
            holder.cellShape = cellShape.mutate();
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
            // A recycled row keeps the drawable made for it, so only its colour changes below.
            cellShape = ((GradientDrawable) holder.cellShape);
        }
        holder.answer.setText(getItem(position).getAnswer());
        holder.progressPercentView.setFinalPercent(getItem(position).getPercent());
        // The duration is set to zero before startAnimation on every bind, recycled or not, so the
        // run toward the new percent has no length.
        holder.progressPercentView.setDuration(0);
        holder.progressPercentView.startAnimation();

        AbsListView.LayoutParams layoutParamsRowView = (AbsListView.LayoutParams) row.getLayoutParams();

        // This is null for a freshly inflated row, while a recycled row keeps the params and
        // height from its last bind.
        if (layoutParamsRowView == null)
            layoutParamsRowView = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);

        // The weight sets three sizes together, each from its own dimension resource: row height,
        // circle radius and stroke width. A weight that matches none of the four cases leaves all
        // three as a recycled row last had them.
        switch (getItem(position).getCellWeight()) {
            case XL:
                layoutParamsRowView.height = (int) getContext().getResources().getDimension(R.dimen.height_cell_xl);
                holder.progressPercentView.setCircleRadiusProgress(getContext().getResources().getDimension(R.dimen.radius_progress_percent_view_xl));
                holder.progressPercentView.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_width_progress_percent_view_xl));
                break;
            case L:
                layoutParamsRowView.height = (int) getContext().getResources().getDimension(R.dimen.height_cell_l);
                holder.progressPercentView.setCircleRadiusProgress(getContext().getResources().getDimension(R.dimen.radius_progress_percent_view_l));
                holder.progressPercentView.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_width_progress_percent_view_l));
                break;
            case M:
                layoutParamsRowView.height = (int) getContext().getResources().getDimension(R.dimen.height_cell_m);
                holder.progressPercentView.setCircleRadiusProgress(getContext().getResources().getDimension(R.dimen.radius_progress_percent_view_m));
                holder.progressPercentView.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_width_progress_percent_view_m));
                break;
            case S:
                layoutParamsRowView.height = (int) getContext().getResources().getDimension(R.dimen.height_cell_s);
                holder.progressPercentView.setCircleRadiusProgress(getContext().getResources().getDimension(R.dimen.radius_progress_percent_view_s));
                holder.progressPercentView.setStrokeWidth(getContext().getResources().getDimension(R.dimen.stroke_width_progress_percent_view_s));
                break;
        }
        row.setLayoutParams(layoutParamsRowView);

        // A found item shows a white cell with the theme colour on the text and circle, and an
        // alpha-25 tint of that colour on the alpha circle. Otherwise this is inverted: white on
        // the cell colour, alpha 40, and the answer text removed from the layout.
        if (getItem(position).isDisplayFind()) {
            cellShape.setColor(Color.WHITE);

            holder.progressPercentView.setColorText(getItem(position).getThemeColor());

            holder.progressPercentView.setColorProgressCircle(getItem(position).getThemeColor());

            holder.progressPercentView.setColorAlphaCircle(ColorUtils.setColorAlpha(getItem(position).getThemeColor(), 25));

            holder.answer.setVisibility(View.VISIBLE);

            holder.answer.setTextColor(getItem(position).getThemeColor());
        } else {
            cellShape.setColor(getItem(position).getCellColor());

            holder.progressPercentView.setColorText(Color.WHITE);

            holder.progressPercentView.setColorProgressCircle(Color.WHITE);

            holder.progressPercentView.setColorAlphaCircle(ColorUtils.setColorAlpha(Color.WHITE, 40));

            holder.answer.setVisibility(View.GONE);
        }

        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < 16){
            row.setBackgroundDrawable(cellShape);
        } else {
            row.setBackground(cellShape);
        }

        return row;
    }

    @Override
    public int getPosition(AnswerPrimary item) {
        // This is a linear scan using equals that stops at the first match, so duplicates report
        // the earliest index. If nothing matches, the loop runs out and returns the list size, for
        // example 3 for a three-item list, rather than -1.
        int position = 0;
        for (AnswerPrimary answerPrimaryItem : mItems) {
            if (answerPrimaryItem.equals(item)) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * The list is changed in place because it is the same list handed to the superclass. Editing
     * it directly does not notify, so the adapter is notified here.
     */
    public void setItems(List<AnswerPrimary> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views and its background drawable in the row tag, so binds skip
     * findViewById and reuse one drawable per row.
     */
    static class ViewHolder {
        public ProgressPercentView progressPercentView;
        public TextView answer;
        public Drawable cellShape;
    }
}
