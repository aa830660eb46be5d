/*
 * Feeds a TwoWayView staggered grid with the cells of one game screen. The cells are a header, one
 * cell per answer and a footer, plus optional blocks appended later for a native ad, a native
 * action or a campaign offer, each closed by its own footer. Items live in one list of typed
 * wrappers. Each wrapper's getType value picks both the layout that onCreateViewHolder inflates
 * and the holder whose bindView sizes and fills the view in onBindViewHolder. Cell sizes come from
 * the grid height and the lane count, and taps go back by adapter position to a weakly held
 * GameGridClickListener.
 */
package com.lanrevio.ninetyfour.percent.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.appevents.AppEventsLogger;
import com.lanrevio.ninetyfour.percent.AppController;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.callback.GameGridClickListener;
import com.lanrevio.ninetyfour.percent.customview.ProgressPercentView;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.nativeaction.AppNativeAction;
import com.lanrevio.ninetyfour.percent.model.nativeaction.NativeAction;
import com.lanrevio.ninetyfour.percent.model.ui.GridGameAnswerItem;
import com.lanrevio.ninetyfour.percent.model.ui.GridGameCampaignActionItem;
import com.lanrevio.ninetyfour.percent.model.ui.GridGameFooterItem;
import com.lanrevio.ninetyfour.percent.model.ui.GridGameHeaderItem;
import com.lanrevio.ninetyfour.percent.model.ui.GridGameItem;
import com.lanrevio.ninetyfour.percent.model.ui.GridGameNativeActionItem;
import com.lanrevio.ninetyfour.percent.model.ui.GridGameNativeAdItem;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.ColorUtils;
import com.lanrevio.ninetyfour.percent.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;
import org.lucasr.twowayview.widget.TwoWayView;

/**
 * Cells are matched to holders only through the type values 0 to 5 that getItemViewType reads from
 * each item. A new item type needs a branch in both onCreateViewHolder and onBindViewHolder.
 */
public class AnswerGameRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The gap between cells, as a fraction of the grid height; it is used both in tile widths and
     * as margins. For a 900 px grid the gap is (int)(900 * 0.03) = 27 px.
     */
    public static final float PERCENT_SPACING_OF_HEIGHT = 0.03f;

    /**
     * Used only to turn a clicked view back into its adapter position.
     */
    private final TwoWayView mRecyclerView;
    /**
     * The display model in order. A position here equals the adapter position, so index 0 is the
     * header and answer i sits at index i + 1.
     */
    private final List<GridGameItem> mItems;
    private final Context mContext;
    /**
     * Screen width in pixels; only the header and footer sizes use it.
     */
    private final int mWidthScreen;
    /**
     * Not final, so setHeightGrid can replace it. Holders read it only when bound, so cells
     * already on screen keep their old sizes until they are rebound.
     */
    private int mHeightGrid;
    /**
     * The number of lanes in the grid. Full-width blocks use it as their span, and tile sizes
     * divide the grid height by it.
     */
    private final int mMaxRow;
    private final Theme mTheme;

    /**
     * Weak, so the adapter does not keep the listener alive; once the listener has been collected,
     * taps are dropped without any call.
     */
    private WeakReference<GameGridClickListener> mGameGridClickListenerWeakRef;

    /**
     * Builds the starting list as header, one answer cell per AnswerPrimary in the given order,
     * then footer, so two answers give four items. pDimensionGrid becomes the grid height used in
     * every size calculation.
     */
    public AnswerGameRecyclerViewAdapter(Context pAppMainActivity, TwoWayView pRecyclerView,
                                         List<AnswerPrimary> pAnswerPrimaries, int pWidthScreen, int pDimensionGrid, int pMaxRow,
                                         GameGridClickListener pGameGridClickListener, Theme pTheme) {
        mContext = pAppMainActivity;
        mRecyclerView = pRecyclerView;
        mWidthScreen = pWidthScreen;
        mHeightGrid = pDimensionGrid;
        mMaxRow = pMaxRow;
        mItems = new ArrayList<>();
        mItems.add(new GridGameHeaderItem());
        for (AnswerPrimary answerPrimary : pAnswerPrimaries) {
            mItems.add(new GridGameAnswerItem(answerPrimary));
        }
        mItems.add(new GridGameFooterItem());

        mGameGridClickListenerWeakRef = new WeakReference<>(pGameGridClickListener);

        mTheme = pTheme;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        // Header and footer share one layout and differ only in their holder class. A type outside
        // 0 to 5 matches no branch, and null is returned.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 0) {
            View rowView = LayoutInflater.from(mContext).inflate(R.layout.item_footer_header_game, viewGroup, false);
            // Listeners are attached once, when the view is created; because they look up the
            // position only when the event fires, a recycled view reports the right item after
            // being rebound.
            setOnClickView(rowView);
            viewHolder = new HeaderViewHolder(rowView);
        } else
        if (viewType == 1) {
            View rowView = LayoutInflater.from(mContext).inflate(R.layout.item_footer_header_game, viewGroup, false);
            setOnClickView(rowView);
            viewHolder = new FooterViewHolder(rowView);
        } else
            if (viewType == 2) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_answer_game, viewGroup, false);
                setOnClickView(itemView);
                viewHolder = new AnswerViewHolder(itemView);
            } else
                if (viewType == 3) {
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_native_ad_game, viewGroup, false);
                    setOnClickView(itemView);
                    viewHolder = new NativeAdViewHolder(itemView);
                } else
                    if (viewType == 4) {
                        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_native_action_game, viewGroup, false);
                        setOnClickView(itemView);
                        viewHolder = new NativeActionViewHolder(itemView);
                    } else
                        if (viewType == 5) {
                            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_campaign_action_game, viewGroup, false);
                            setOnClickView(itemView);
                            viewHolder = new CampaignActionViewHolder(itemView);
                        }
        return viewHolder;
    }

    /**
     * Both handlers ask the grid for the view's position at event time rather than capturing one,
     * since the same view is rebound to other positions as the grid scrolls.
     */
    private void setOnClickView(View pXmlView) {
        pXmlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getChildPosition gives the adapter position, which counts the header, so a tap
                // on the first answer reports 1.
                int itemPosition = mRecyclerView.getChildPosition(view);
                AppLog.d("onclick on item position: %d", itemPosition);

                // When the listener has already been collected, the tap is logged and nothing else
                // happens.
                if (mGameGridClickListenerWeakRef != null && mGameGridClickListenerWeakRef.get() != null) {
                    mGameGridClickListenerWeakRef.get().onItemClick(itemPosition);
                }
            }
        });

        pXmlView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                int itemPosition = mRecyclerView.getChildPosition(view);
                AppLog.d("onLongClick on item position: %d", itemPosition);

                if (mGameGridClickListenerWeakRef != null && mGameGridClickListenerWeakRef.get() != null) {
                    mGameGridClickListenerWeakRef.get().onItemLongClick(itemPosition);
                }
                // Returning false reports the long press as not handled, so the framework may also
                // deliver the normal click listener above when the finger lifts.
                return false;
            }
        });
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Dispatches on the same type values as onCreateViewHolder and casts the item to the
        // matching wrapper. Header and footer ignore the item and use only grid-wide values. The
        // footer gets mWidthScreen as its third argument.
        if (getItemViewType(position) == 0) {
            ((HeaderViewHolder) viewHolder).bindView(mContext, mMaxRow, mWidthScreen);
        } else
        if (getItemViewType(position) == 1) {
            ((FooterViewHolder) viewHolder).bindView(mContext, mMaxRow, mWidthScreen);
        } else
            if (getItemViewType(position) == 2) {
                ((AnswerViewHolder) viewHolder).bindView(((GridGameAnswerItem) mItems.get(position)).getAnswerPrimary(), mHeightGrid, mMaxRow);
            } else
                if (getItemViewType(position) == 4) {
                    ((NativeActionViewHolder) viewHolder).bindView(((GridGameNativeActionItem) mItems.get(position)).getNativeAction(), mTheme, mHeightGrid, mMaxRow);
                }
                
                else
                    if (getItemViewType(position) == 3) {
                        // The ad holder also needs the Context to build its AdChoices icon.
                        NativeAdViewHolder nativeAdViewHolder = ((NativeAdViewHolder) viewHolder);
                        nativeAdViewHolder.bindView(mContext, ((GridGameNativeAdItem) mItems.get(position)).getNativeAd(), mTheme, mHeightGrid, mMaxRow);
                    } 
                    else if (getItemViewType(position) == 5) {
                        // Campaign values go in as separate arguments; the holder builds its click
                        // handlers from the CTA URL, the tracking URL and the campaign id.
                        GridGameCampaignActionItem gridGameCampaignActionItem = ((GridGameCampaignActionItem) mItems.get(position));
                        ((CampaignActionViewHolder) viewHolder).bindView(mContext, gridGameCampaignActionItem.getTextCampaignAction(),
                                gridGameCampaignActionItem.getUrlIconCampaignAction(), gridGameCampaignActionItem.getTextCtaCampaignAction(), gridGameCampaignActionItem.getCampaignId(),
                                gridGameCampaignActionItem.getUrlCtaCampaignAction(), gridGameCampaignActionItem.getUrlTrackingAction(), mHeightGrid, mMaxRow);
                    }
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The branches in this adapter read 0 as header, 1 as footer, 2 as answer, 3 as native ad, 4
     * as native action and 5 as campaign.
     */
    @Override public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    /**
     * Set the new height of grid calculated
     */
    public void setHeightGrid(int pHeightGrid) {
        // Does not notify. Cells are measured with the new height only when they are next bound,
        // for example after the caller refreshes the adapter.
        this.mHeightGrid = pHeightGrid;
    }

    /**
     * Appends the ad after the existing footer and closes it with a new footer, so [header, a1,
     * footer] becomes [header, a1, footer, ad, footer]. On an empty list a header is added first.
     * Each call appends another block rather than replacing one.
     */
    public void addNativeAd(NativeAd pNativeAd) {
        AppLog.d("addNativeAd");
        if (mItems.size() > 0) {
            mItems.add(new GridGameNativeAdItem(pNativeAd));
            mItems.add(new GridGameFooterItem());
            // A full refresh rebinds every cell, not only the appended ones.
            notifyDataSetChanged();
        } else {
            mItems.add(new GridGameHeaderItem());
            mItems.add(new GridGameNativeAdItem(pNativeAd));
            mItems.add(new GridGameFooterItem());
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the ad and campaign methods, it first removes every existing native action and the
     * footer right after each one. A single native action block is left: [header, a1, footer, old,
     * footer] becomes [header, a1, footer, new, footer].
     */
    public void addNativeAction(NativeAction pNativeAction) {
        if (mItems.size() > 0) {
            removeNativeAction();
            mItems.add(new GridGameNativeActionItem(pNativeAction));
            mItems.add(new GridGameFooterItem());
            notifyDataSetChanged();
        } else {
            mItems.add(new GridGameHeaderItem());
            mItems.add(new GridGameNativeActionItem(pNativeAction));
            mItems.add(new GridGameFooterItem());
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a campaign block and its footer the same way addNativeAd does. The values are kept
     * in the item and handed to CampaignActionViewHolder at bind time, and each call adds another
     * block.
     */
    public void addCampaignAction(String pTextCampaignAction, String pUrlIconCampaignAction, String pTextCtaCampaignAction,
                                  String pUrlCtaCampaignAction, String pUrlTrackingAction, Long pCampaignId) {
        AppLog.d("addCampaignAction");
        if (mItems.size() > 0) {
            mItems.add(new GridGameCampaignActionItem(pTextCampaignAction, pUrlIconCampaignAction, pTextCtaCampaignAction, pUrlCtaCampaignAction,
                    pUrlTrackingAction, pCampaignId));
            mItems.add(new GridGameFooterItem());
            notifyDataSetChanged();
        } else {
            mItems.add(new GridGameHeaderItem());
            mItems.add(new GridGameCampaignActionItem(pTextCampaignAction, pUrlIconCampaignAction, pTextCtaCampaignAction, pUrlCtaCampaignAction,
                    pUrlTrackingAction, pCampaignId));
            mItems.add(new GridGameFooterItem());
            notifyDataSetChanged();
        }
    }

    /**
     * Removes every native-action item, plus the footer that directly follows each one.
     * For [header, answers, footer, action, footer], the first footer stays and the last two items
     * go. It does not notify; the caller must.
     */
    public void removeNativeAction() {
        // Items are collected first and removed afterwards, since removing from mItems inside the
        // for-each loop would throw ConcurrentModificationException.
        List<GridGameItem> mGridGameItemToRemove = new ArrayList<>();
        boolean previousIsNativeAction = false;
        for (GridGameItem gridGameItem : mItems) {
            if (gridGameItem instanceof GridGameNativeActionItem) {
                mGridGameItemToRemove.add(gridGameItem);
            }
            // A footer is collected only when it directly follows a native action. This keeps the
            // footer that closes the answer cells and those of other blocks.
            if (gridGameItem instanceof GridGameFooterItem) {
                if(previousIsNativeAction) {
                    mGridGameItemToRemove.add(gridGameItem);
                }
            }
            // Only the item just before is remembered, so a footer that is separated from an
            // action by any other item stays.
            previousIsNativeAction = gridGameItem instanceof GridGameNativeActionItem;
        }

        for (GridGameItem gridGameItemToRemove : mGridGameItemToRemove) {
            mItems.remove(gridGameItemToRemove);
        }
    }

    /**
     * Removes the first native-action item whose identifier matches, ignoring case, and then
     * refreshes. Only that item goes; the footer after it stays, unlike in the no-argument
     * overload. With no match the list is left unchanged and no refresh happens.
     */
    public void removeNativeAction(NativeAction pNativeAction) {

        boolean itemToRemove = false;
        // Counts every item, not only actions, so on a match it equals that item's index. The
        // break stops it before the increment.
        int indexToRemove = 0;
        for (GridGameItem gridGameItem : mItems) {
            if (gridGameItem instanceof GridGameNativeActionItem) {
                // The stored action's identifier is the receiver and must not be null. A null
                // identifier on pNativeAction simply never matches.
                if(((GridGameNativeActionItem) gridGameItem).getNativeAction().getIdentifier().equalsIgnoreCase(pNativeAction.getIdentifier())) {
                    itemToRemove = true;
                    break;
                }
            }
            indexToRemove++;
        }

        if (itemToRemove) {
            mItems.remove(indexToRemove);
            notifyDataSetChanged();
        }
    }

    /**
     * Positions include the header, the same positions that the click listener receives.
     */
    public GridGameItem getItem(int pPosition) {
        return mItems.get(pPosition);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View pView) {
            super(pView);
        }

        /**
         * span is the number of lanes the item covers, so pMaxRow makes the header cover the whole
         * grid. Its width is the screen width less spacing_large.
         */
        public void bindView(Context pContext, int pMaxRow, int pWidthScreen) {

            StaggeredGridLayoutManager.LayoutParams rowParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            rowParams.span = pMaxRow;
            rowParams.width = pWidthScreen - (int) pContext.getResources().getDimension(R.dimen.spacing_large);
            itemView.setLayoutParams(rowParams);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View pView) {
            super(pView);
        }

        /**
         * Despite its name, the third argument receives the screen width from onBindViewHolder.
         * The width is spacing_large minus 3% of that value; with a 1080 px screen, 32.4 is
         * subtracted before the int cast.
         */
        public void bindView(Context pContext, int pMaxRow, int pHeightGrid) {

            StaggeredGridLayoutManager.LayoutParams rowParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            rowParams.span = pMaxRow;
            rowParams.width = (int) ((pContext.getResources().getDimension(R.dimen.spacing_large)) - (pHeightGrid * PERCENT_SPACING_OF_HEIGHT));
            itemView.setLayoutParams(rowParams);
        }
    }

    /**
     * Each bind gives one of two looks, chosen by isDisplayFind. One is a tile in the answer's
     * cell color with both answer texts hidden. The other is a white tile with answer text and a
     * smaller ring in the answer's theme color.
     */
    public static class AnswerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Belongs to this holder and is reused on every bind. One display method runs on each bind
         * and overwrites its corner radius and color.
         */
        public final Drawable cellShape;

        public final TextView answer;
        public final TextView answerHorizontal;
        public final ProgressPercentView progressPercentView;
        public final View answerView;
        public final View jokerUsedView;

        /**
         * Static, so every AnswerViewHolder and the static displayAnswerFound share them; each
         * bind overwrites them with the latest grid values.
         */
        private static int heightGrid;
        private static int maxRow;

        /**
         * The answer bound last. The two instance display methods read it instead of taking a
         * parameter, so bindView must set it before calling them.
         */
        AnswerPrimary answerPrimary;

        public AnswerViewHolder(View pView) {
            super(pView);

            // Each holder builds its own drawable, so coloring one tile does not recolor another.
            final GradientDrawable cellShapeGradientDrawable = new GradientDrawable();
            cellShapeGradientDrawable.setCornerRadius((int) AppController.getInstance().getResources().getDimension(R.dimen.radius_general));
            cellShape = cellShapeGradientDrawable.mutate();

            answer = (TextView) pView.findViewById(R.id.tv_answer);
            answerHorizontal = (TextView) pView.findViewById(R.id.tv_answer_horizontal);

            progressPercentView = (ProgressPercentView) pView.findViewById(R.id.progress_percent_view);

            answerView = pView.findViewById(R.id.ll_answer);

            jokerUsedView = pView.findViewById(R.id.iv_joker_used);
        }

        /**
         * Stores the answer and the grid values, fills both text views and sets up the progress
         * ring and joker marker. The two display methods then finish the layout. Only TwoByOne
         * found tiles show the horizontal text view.
         */
        public void bindView(AnswerPrimary pAnswerPrimary, int pHeightGrid, int pMaxRow) {

            answerPrimary = pAnswerPrimary;

            heightGrid = pHeightGrid;
            maxRow = pMaxRow;

            if (pAnswerPrimary.getSynonymousToDisplay() != null) {
                // A synonym goes on a second line in parentheses: answer "Cat" with synonym
                // "Kitten" shows as "Cat\n(Kitten)".
                answer.setText(pAnswerPrimary.getAnswer() + "\n(" + pAnswerPrimary.getSynonymousToDisplay() + ")");
                answerHorizontal.setText(pAnswerPrimary.getAnswer() + "\n(" + pAnswerPrimary.getSynonymousToDisplay() + ")");
            } else {
                answer.setText(pAnswerPrimary.getAnswer());
                answerHorizontal.setText(pAnswerPrimary.getAnswer());
            }

            progressPercentView.setFinalPercent(pAnswerPrimary.getPercent());
            progressPercentView.setDuration(0);
            progressPercentView.startAnimation();

            // The marker is INVISIBLE rather than GONE, so it keeps its space whether or not a
            // joker or clue was used.
            if (pAnswerPrimary.isUsedJoker() || pAnswerPrimary.isUsedClue()) {
                jokerUsedView.setVisibility(View.VISIBLE);
            } else {
                jokerUsedView.setVisibility(View.INVISIBLE);
            }

            // The two methods test isDisplayFind with opposite outcomes, so exactly one of them
            // changes the layout on each bind.
            displayAnswerNoFound();

            displayAnswerFound();
        }

        /**
         * Lays out a tile whose answer is not yet found. It is sized by cell size and filled with
         * the answer's cell color, with white ring and text and both answer texts hidden.
         */
        private void displayAnswerNoFound() {

            final View xmlView = itemView;

            if (!(answerPrimary.isDisplayFind())) {
                final ViewGroup.LayoutParams cellViewParams = xmlView.getLayoutParams();

                // Tile width along the scroll axis is one lane's share of the grid height minus
                // one gap. With heightGrid 900 and maxRow 3 that is 900/3 - 27 = 273 px.
                // heightGrid/maxRow is integer division, so 1000/3 gives 333.
                final int widthOneTile = (heightGrid/maxRow) - (int) (heightGrid * PERCENT_SPACING_OF_HEIGHT);

                switch (answerPrimary.getCellSize()) {

                    case ThreeByTwo:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 2;
                        // Covers 2 lanes, and its width is three tiles plus the two gaps between
                        // them: 273 * 3 + 27 * 2 = 873 px for a 900 px grid.
                        cellViewParams.width = (int) ((widthOneTile * 3) + ((heightGrid * PERCENT_SPACING_OF_HEIGHT) * 2));

                        // The ring diameter is 52.9% of two lanes' height: 900 * 2/3 * 0.529 =
                        // 317.4. That gives a radius of 158.7 and a stroke of 9% of the diameter,
                        // about 28.6.
                        final float circleDiameterFor3By2 = (heightGrid * (2f/maxRow)) * 0.529f;

                        progressPercentView.setCircleRadius(circleDiameterFor3By2 / 2f);
                        progressPercentView.setStrokeWidth((circleDiameterFor3By2 * 0.09f));
                        break;

                    case TwoByTwo:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 2;
                        // Two tiles plus one gap: 273 * 2 + 27 = 573 px. The ring matches
                        // ThreeByTwo.
                        cellViewParams.width = (int) ((widthOneTile * 2) + (heightGrid * PERCENT_SPACING_OF_HEIGHT));

                        final float circleDiameterFor2By2 = (heightGrid * (2f/maxRow)) * 0.529f;

                        progressPercentView.setCircleRadius(circleDiameterFor2By2 / 2f);
                        progressPercentView.setStrokeWidth((circleDiameterFor2By2 * 0.09f));

                        break;

                    case TwoByOne:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 1;
                        // Same width as TwoByTwo, but only one lane high.
                        cellViewParams.width = (int) ((widthOneTile * 2) + (heightGrid * PERCENT_SPACING_OF_HEIGHT));

                        // A ring based on one lane: 300 * 0.58 = 174, radius 87, stroke 9.5% of
                        // that, about 16.5. The float cast avoids integer division, so a 1000 px
                        // grid gives 333.33 here rather than 333.
                        final float circleDiameterFor2By1 = ((float)heightGrid / maxRow) * 0.58f;

                        progressPercentView.setCircleRadius(circleDiameterFor2By1 / 2f);
                        progressPercentView.setStrokeWidth((circleDiameterFor2By1 * 0.095f));
                        break;

                    case OneByOne:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 1;
                        cellViewParams.width = widthOneTile;

                        final float circleDiameter = ((float)heightGrid / maxRow) * 0.58f;

                        progressPercentView.setCircleRadius(circleDiameter / 2f);
                        progressPercentView.setStrokeWidth((circleDiameter * 0.095f));
                        break;
                }
                // The switch only mutates the params object; setLayoutParams makes the view take
                // the new span and width. The corner radius after it is 8.3% of one lane: 300 *
                // 0.083 = 24.9 px.
                itemView.setLayoutParams(cellViewParams);

                ((GradientDrawable) cellShape).setCornerRadius((((float) heightGrid / maxRow) * 0.083f));

                ((GradientDrawable) cellShape).setColor(answerPrimary.getCellColor());

                // Set default color
                progressPercentView.setColorText(Color.WHITE);
                progressPercentView.setColorProgressCircle(Color.WHITE);
                progressPercentView.setColorAlphaCircle(ColorUtils.setColorAlpha(Color.WHITE, 64));

                // Both texts are hidden here. The found layout shows one of them again if this
                // recycled holder later gets a found answer.
                answer.setVisibility(View.GONE);
                answerHorizontal.setVisibility(View.GONE);

                // The top margin is one gap, 27 px for a 900 px grid. The cast requires
                // ll_answer's parent to be a LinearLayout.
                ViewGroup.LayoutParams answerViewParams = answerView.getLayoutParams();
                ((LinearLayout.LayoutParams) answerViewParams).topMargin = (int) (heightGrid * PERCENT_SPACING_OF_HEIGHT);

                answerView.setLayoutParams(answerViewParams);

                // setBackground exists only from API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    answerView.setBackgroundDrawable(cellShape);
                } else {
                    answerView.setBackground(cellShape);
                }
            }
        }

        /**
         * Static variant for a view outside any holder. It looks the children up by id and builds
         * its own drawable, but takes heightGrid and maxRow from the static fields. At least one
         * AnswerViewHolder must have been bound before it runs; while maxRow is still 0, the
         * integer division throws ArithmeticException. The text is always set, and the layout
         * changes only for a found answer.
         */
        public static void displayAnswerFound(View pXmlView, AnswerPrimary pAnswerPrimary) {

            final GradientDrawable cellShapeGradientDrawable = new GradientDrawable();
            cellShapeGradientDrawable.setCornerRadius((int) AppController.getInstance().getResources().getDimension(R.dimen.radius_general));

            final Drawable cellShape = cellShapeGradientDrawable.mutate();

            final TextView answer = (TextView) pXmlView.findViewById(R.id.tv_answer);
            final TextView answerHorizontal = (TextView) pXmlView.findViewById(R.id.tv_answer_horizontal);
            final ProgressPercentView progressPercentView = (ProgressPercentView) pXmlView.findViewById(R.id.progress_percent_view);
            final View answerView = pXmlView.findViewById(R.id.ll_answer);

            if (pAnswerPrimary.getSynonymousToDisplay() != null) {
                answer.setText(pAnswerPrimary.getAnswer() + "\n(" + pAnswerPrimary.getSynonymousToDisplay() + ")");
                answerHorizontal.setText(pAnswerPrimary.getAnswer() + "\n(" + pAnswerPrimary.getSynonymousToDisplay() + ")");
            } else {
                answer.setText(pAnswerPrimary.getAnswer());
                answerHorizontal.setText(pAnswerPrimary.getAnswer());
            }

            if (pAnswerPrimary.isDisplayFind()) {

                final ViewGroup.LayoutParams cellViewParams = pXmlView.getLayoutParams();
                final ViewGroup.LayoutParams answerTextViewParams = answer.getLayoutParams();
                final ViewGroup.LayoutParams answerHorizontalTextViewParams = answerHorizontal.getLayoutParams();

                final int widthOneTile = (heightGrid/maxRow) - (int) (heightGrid * PERCENT_SPACING_OF_HEIGHT);
                // Left at 0 only if no case matches. The text margins below scale with it.
                float circleDiameter = 0;
                float textSizeProgressViewForFound;

                switch (pAnswerPrimary.getCellSize()) {

                    case ThreeByTwo:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 2;
                        cellViewParams.width = (int) ((widthOneTile * 3) + ((heightGrid * PERCENT_SPACING_OF_HEIGHT) * 2));

                        circleDiameter = (heightGrid * (2f/maxRow)) * 0.529f;

                        // Found rings shrink to leave room for the text. A ThreeByTwo without a
                        // synonym on a 900 px, 3-lane grid gets radius 158.7 * 0.74 ≈ 117.4 and
                        // stroke 28.6 * 0.72 ≈ 20.6. A synonym adds a second text line, so the
                        // factors are smaller.
                        if (pAnswerPrimary.getSynonymousToDisplay() != null) {
                            textSizeProgressViewForFound = 0.64f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.09f) * 0.62f);
                        } else {
                            textSizeProgressViewForFound = 0.74f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.09f) * 0.72f);
                        }
                        break;

                    case TwoByTwo:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 2;
                        cellViewParams.width = (int) ((widthOneTile * 2) + (heightGrid * PERCENT_SPACING_OF_HEIGHT));

                        circleDiameter = (heightGrid * (2f/maxRow)) * 0.529f;

                        if (pAnswerPrimary.getSynonymousToDisplay() != null) {
                            textSizeProgressViewForFound = 0.7f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.09f) * 0.68f);
                        } else {
                            textSizeProgressViewForFound = 0.8f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.09f) * 0.78f);
                        }

                        break;

                    case TwoByOne:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 1;
                        cellViewParams.width = (int) ((widthOneTile * 2) + (heightGrid * PERCENT_SPACING_OF_HEIGHT));

                        circleDiameter = ((float)heightGrid / maxRow) * 0.58f;

                        // TwoByOne uses one factor whether or not there is a synonym: radius 87 *
                        // 0.85 ≈ 74 on a 900 px, 3-lane grid.
                        textSizeProgressViewForFound = 0.85f;
                        progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                        progressPercentView.setStrokeWidth((circleDiameter * 0.095f) * 0.79f);
                        break;

                    case OneByOne:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 1;
                        cellViewParams.width = widthOneTile;

                        circleDiameter = ((float)heightGrid / maxRow) * 0.58f;

                        // With a synonym the OneByOne radius is 87 * 0.55 ≈ 47.9; without one it
                        // is 87 * 0.75 = 65.25.
                        if (pAnswerPrimary.getSynonymousToDisplay() != null) {
                            textSizeProgressViewForFound = 0.55f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.095f) * 0.49f);
                        } else {
                            textSizeProgressViewForFound = 0.75f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.095f) * 0.69f);
                        }

                        break;
                }
                pXmlView.setLayoutParams(cellViewParams);

                ((GradientDrawable) cellShape).setCornerRadius((((float) heightGrid / maxRow) * 0.083f));

                ((GradientDrawable) cellShape).setColor(Color.WHITE);

                // Found tiles swap the not-found colors: a white fill, with ring and text in the
                // answer's theme color.
                progressPercentView.setColorText(pAnswerPrimary.getThemeColor());
                progressPercentView.setColorProgressCircle(pAnswerPrimary.getThemeColor());
                progressPercentView.setColorAlphaCircle(ColorUtils.setColorAlpha(pAnswerPrimary.getThemeColor(), 64));

                // TwoByOne uses the horizontal text view with a left margin of 10% of the ring
                // diameter, 17.4 px for a 900 px, 3-lane grid, and centers the ring vertically.
                // The other sizes use the other text view and center the ring horizontally.
                if (pAnswerPrimary.getCellSize() == AnswerPrimary.CellSize.TwoByOne) {

                    answer.setVisibility(View.GONE);
                    answerHorizontal.setVisibility(View.VISIBLE);

                    answerHorizontal.setTextColor(pAnswerPrimary.getThemeColor());
                    // The text is 85% of the progress view's text size, read after the switch set
                    // the radius and stroke. COMPLEX_UNIT_PX takes the value as raw pixels.
                    answerHorizontal.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressPercentView.getTextSize() * 0.85f);

                    ((RelativeLayout.LayoutParams) answerHorizontalTextViewParams).leftMargin = (int) (circleDiameter * 0.1f);

                    answerHorizontal.setLayoutParams(answerHorizontalTextViewParams);

                    // In addRule, -1 is RelativeLayout.TRUE and 0 clears the rule. Both rules are
                    // set each time, because the view may still carry the rule from the other
                    // branch.
                    final ViewGroup.LayoutParams progressViewParams = progressPercentView.getLayoutParams();

                    ((RelativeLayout.LayoutParams) progressViewParams).addRule(RelativeLayout.CENTER_VERTICAL, -1);

                    ((RelativeLayout.LayoutParams) progressViewParams).addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

                    progressPercentView.setLayoutParams(progressViewParams);
                } else {
                    answerHorizontal.setVisibility(View.GONE);
                    answer.setVisibility(View.VISIBLE);

                    answer.setTextColor(pAnswerPrimary.getThemeColor());
                    answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressPercentView.getTextSize() * 0.85f);

                    ((RelativeLayout.LayoutParams) answerTextViewParams).topMargin = (int) (circleDiameter * 0.03f);

                    // The top margin set just above is 3% of the ring diameter: 317.4 * 0.03 ≈ 9
                    // px for a two-lane ring.
                    answer.setLayoutParams(answerTextViewParams);

                    final ViewGroup.LayoutParams progressViewParams = progressPercentView.getLayoutParams();
                    ((RelativeLayout.LayoutParams) progressViewParams).addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

                    ((RelativeLayout.LayoutParams) progressViewParams).addRule(RelativeLayout.CENTER_VERTICAL, 0);

                    progressPercentView.setLayoutParams(progressViewParams);

                }

                ViewGroup.LayoutParams answerViewParams = answerView.getLayoutParams();
                ((LinearLayout.LayoutParams) answerViewParams).topMargin = (int) (heightGrid * PERCENT_SPACING_OF_HEIGHT);

                answerView.setLayoutParams(answerViewParams);

                if (Build.VERSION.SDK_INT < 16) {
                    answerView.setBackgroundDrawable(cellShape);
                } else {
                    answerView.setBackground(cellShape);
                }
            }
        }

        /**
         * Holder version of the static method, with the same sizes, factors and colors. It works
         * on the cached child views and this holder's cellShape, and reads the answer from the
         * field that bindView set.
         */
        public void displayAnswerFound() {

            final View xmlView = itemView;

            if (answerPrimary.isDisplayFind()) {

                final ViewGroup.LayoutParams cellViewParams = xmlView.getLayoutParams();
                final ViewGroup.LayoutParams answerTextViewParams = answer.getLayoutParams();
                final ViewGroup.LayoutParams answerHorizontalTextViewParams = answerHorizontal.getLayoutParams();

                // bindView sets heightGrid and maxRow just before calling this, so the division
                // uses this bind's values.
                final int widthOneTile = (heightGrid/maxRow) - (int) (heightGrid * PERCENT_SPACING_OF_HEIGHT);
                float circleDiameter = 0;
                float textSizeProgressViewForFound;

                switch (answerPrimary.getCellSize()) {

                    case ThreeByTwo:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 2;
                        cellViewParams.width = (int) ((widthOneTile * 3) + ((heightGrid * PERCENT_SPACING_OF_HEIGHT) * 2));

                        circleDiameter = (heightGrid * (2f/maxRow)) * 0.529f;

                        if (answerPrimary.getSynonymousToDisplay() != null) {
                            textSizeProgressViewForFound = 0.64f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.09f) * 0.62f);
                        } else {
                            textSizeProgressViewForFound = 0.74f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.09f) * 0.72f);
                        }

                        break;

                    case TwoByTwo:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 2;
                        cellViewParams.width = (int) ((widthOneTile * 2) + (heightGrid * PERCENT_SPACING_OF_HEIGHT));

                        circleDiameter = (heightGrid * (2f/maxRow)) * 0.529f;

                        if (answerPrimary.getSynonymousToDisplay() != null) {
                            textSizeProgressViewForFound = 0.7f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.09f) * 0.68f);
                        } else {
                            textSizeProgressViewForFound = 0.8f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.09f) * 0.78f);
                        }

                        break;

                    case TwoByOne:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 1;
                        cellViewParams.width = (int) ((widthOneTile * 2) + (heightGrid * PERCENT_SPACING_OF_HEIGHT));

                        circleDiameter = ((float)heightGrid / maxRow) * 0.58f;

                        textSizeProgressViewForFound = 0.85f;
                        progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                        progressPercentView.setStrokeWidth((circleDiameter * 0.095f) * 0.79f);
                        break;

                    case OneByOne:
                        ((StaggeredGridLayoutManager.LayoutParams) cellViewParams).span = 1;
                        cellViewParams.width = widthOneTile;

                        circleDiameter = ((float)heightGrid / maxRow) * 0.58f;

                        if (answerPrimary.getSynonymousToDisplay() != null) {
                            textSizeProgressViewForFound = 0.55f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.095f) * 0.49f);
                        } else {
                            textSizeProgressViewForFound = 0.75f;
                            progressPercentView.setCircleRadius((circleDiameter / 2f) * textSizeProgressViewForFound);
                            progressPercentView.setStrokeWidth((circleDiameter * 0.095f) * 0.69f);
                        }

                        break;
                }
                itemView.setLayoutParams(cellViewParams);

                ((GradientDrawable) cellShape).setCornerRadius((((float) heightGrid / maxRow) * 0.083f));

                ((GradientDrawable) cellShape).setColor(Color.WHITE);

                progressPercentView.setColorText(answerPrimary.getThemeColor());
                progressPercentView.setColorProgressCircle(answerPrimary.getThemeColor());
                progressPercentView.setColorAlphaCircle(ColorUtils.setColorAlpha(answerPrimary.getThemeColor(), 64));

                // A recycled holder may have shown the other text view last time, so both
                // visibilities are set in each branch.
                if (answerPrimary.getCellSize() == AnswerPrimary.CellSize.TwoByOne) {

                    answer.setVisibility(View.GONE);
                    answerHorizontal.setVisibility(View.VISIBLE);

                    answerHorizontal.setTextColor(answerPrimary.getThemeColor());
                    answerHorizontal.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressPercentView.getTextSize() * 0.85f);

                    ((RelativeLayout.LayoutParams) answerHorizontalTextViewParams).leftMargin = (int) (circleDiameter * 0.1f);

                    answerHorizontal.setLayoutParams(answerHorizontalTextViewParams);

                    final ViewGroup.LayoutParams progressViewParams = progressPercentView.getLayoutParams();

                    ((RelativeLayout.LayoutParams) progressViewParams).addRule(RelativeLayout.CENTER_VERTICAL, -1);

                    ((RelativeLayout.LayoutParams) progressViewParams).addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

                    progressPercentView.setLayoutParams(progressViewParams);
                } else {
                    answerHorizontal.setVisibility(View.GONE);
                    answer.setVisibility(View.VISIBLE);

                    answer.setTextColor(answerPrimary.getThemeColor());
                    answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressPercentView.getTextSize() * 0.85f);

                    ((RelativeLayout.LayoutParams) answerTextViewParams).topMargin = (int) (circleDiameter * 0.03f);

                    answer.setLayoutParams(answerTextViewParams);

                    final ViewGroup.LayoutParams progressViewParams = progressPercentView.getLayoutParams();
                    ((RelativeLayout.LayoutParams) progressViewParams).addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

                    ((RelativeLayout.LayoutParams) progressViewParams).addRule(RelativeLayout.CENTER_VERTICAL, 0);

                    progressPercentView.setLayoutParams(progressViewParams);

                }

                ViewGroup.LayoutParams answerViewParams = answerView.getLayoutParams();
                ((LinearLayout.LayoutParams) answerViewParams).topMargin = (int) (heightGrid * PERCENT_SPACING_OF_HEIGHT);

                answerView.setLayoutParams(answerViewParams);

                if (Build.VERSION.SDK_INT < 16) {
                    answerView.setBackgroundDrawable(cellShape);
                } else {
                    answerView.setBackground(cellShape);
                }
            }
        }
    }
    
    /**
     * Holds one native ad at a time. It remembers the bound ad, so rebinding the same ad skips
     * unregistering, re-adding the AdChoices icon and registering again.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        
        public final Drawable cellShape;

        public final RelativeLayout adView;
        public final TextView title;
        public final ImageView iconAppView;
        public final Button ctaNativeAd;
        public final RatingBar ratingBar;
        /**
         * Created in bindView when absent, and removed when a different ad is bound.
         */
        private AdChoicesView adChoicesView;
        /**
         * Compared by reference to detect a new ad on rebind.
         */
        private NativeAd boundNativeAd;

        /**
         * Cleared whenever a different ad is bound, so registerViewForInteraction runs once for
         * each ad this holder shows.
         */
        private boolean nativeAdRegisterViewIsDone = false;

        public NativeAdViewHolder(View pView) {
            super(pView);

            final GradientDrawable cellShapeGradientDrawable = new GradientDrawable();
            cellShapeGradientDrawable.setCornerRadius((int) AppController.getInstance().getResources().getDimension(R.dimen.radius_general));

            cellShape = cellShapeGradientDrawable.mutate();

            adView = (RelativeLayout) pView.findViewById(R.id.native_ad_adview);

            title = (TextView) pView.findViewById(R.id.native_ad_title);

            iconAppView = (ImageView) pView.findViewById(R.id.native_ad_icon);

            ctaNativeAd = (Button) pView.findViewById(R.id.native_ad_call_to_action);

            ratingBar = 	((RatingBar) pView.findViewById(R.id.native_ad_rating));
        }

        /**
         * Covers all lanes, with a width equal to the grid height: 900 px wide on a 900 px grid.
         */
        public void bindView(Context pContext, NativeAd pNativeAd, Theme pTheme, int pHeightGrid, int pMaxRow) {

            StaggeredGridLayoutManager.LayoutParams rowParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            rowParams.span = pMaxRow;
            rowParams.width = pHeightGrid;
            itemView.setLayoutParams(rowParams);

            title.setText(pNativeAd.getAdTitle());

            NativeAd.Image adIcon = pNativeAd.getAdIcon();
            // The ad SDK's own helper loads the icon into the image view.
            NativeAd.downloadAndDisplayImage(adIcon, iconAppView);

            ctaNativeAd.setText(pNativeAd.getAdCallToAction());

            // The rating bar is shown when the ad has a rating and hidden otherwise.
            if (pNativeAd.getAdStarRating() != null) {
                AppLog.d("native ad rating: " + pNativeAd.getAdStarRating().getValue());
                ratingBar.setRating((float) pNativeAd.getAdStarRating().getValue());
                ratingBar.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.GONE);
            }

            // For a different ad, the previous one is unregistered and its AdChoices icon removed,
            // and the flag is cleared before the new ad is recorded.
            if (boundNativeAd != pNativeAd) {
                if (boundNativeAd != null) {
                    boundNativeAd.unregisterView();
                }
                if (adChoicesView != null) {
                    adView.removeView(adChoicesView);
                    adChoicesView = null;
                }
                nativeAdRegisterViewIsDone = false;
                boundNativeAd = pNativeAd;
            }

            // The AdChoices icon is added once per bound ad. Adding it again on rebind would stack
            // several icons in adView.
            if (adChoicesView == null) {
                adChoicesView = new AdChoicesView(pContext, pNativeAd, true);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adChoicesView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Adding 0.5f rounds the dimension to the nearest pixel on the int cast, so 7.6
                // becomes 8.
                params.rightMargin = (int) (pContext.getResources().getDimension(R.dimen.spacing_small) + 0.5f);
                adChoicesView.setLayoutParams(params);
                adView.addView(adChoicesView);
            }

            // Interaction registration also happens once per bound ad.
            if (!nativeAdRegisterViewIsDone) {
                pNativeAd.registerViewForInteraction(itemView);
                nativeAdRegisterViewIsDone = true;
            }

            ((GradientDrawable) cellShape).setCornerRadius((((float) pHeightGrid / pMaxRow) * 0.043f));

            ((GradientDrawable) cellShape).setStroke((int) ((pHeightGrid * 0.005f) + 0.5f), Color.WHITE);

            // Corner radius is 4.3% of one lane, 300 * 0.043 = 12.9 on a 900 px, 3-lane grid. The
            // white stroke is 900 * 0.005 + 0.5 = 5 px. Only theme type 3 sets a fill; for other
            // themes, any fill from an earlier bind stays.
            if (pTheme.getType() == 3) {
                ((GradientDrawable) cellShape).setColor(pTheme.getPalette().getBackgroundColor());
            }

            if (Build.VERSION.SDK_INT < 16) {
                adView.setBackgroundDrawable(cellShape);
            } else {
                adView.setBackground(cellShape);
            }

            // Top and left margins of one gap each, 27 px for a 900 px grid.
            StaggeredGridLayoutManager.LayoutParams answerViewParams = (StaggeredGridLayoutManager.LayoutParams) adView.getLayoutParams();
            answerViewParams.topMargin = (int) (pHeightGrid * PERCENT_SPACING_OF_HEIGHT);
            answerViewParams.leftMargin = (int) (pHeightGrid * PERCENT_SPACING_OF_HEIGHT);

            adView.setLayoutParams(answerViewParams);
        }
    }

    /**
     * Shows a native action: its title, an optional reward count and an icon fetched through
     * NetworkUtils' ImageLoader.
     */
    public static class NativeActionViewHolder extends RecyclerView.ViewHolder {
        
        public final Drawable cellShape;

        public final TextView titleNativeAction;
        public final TextView rewardNativeAction;
        public final ImageView iconNativeAction;
        /**
         * The request in flight, kept so the next bind can cancel it before this recycled holder
         * shows another action.
         */
        private ImageLoader.ImageContainer iconRequest;

        public NativeActionViewHolder(View pView) {
            super(pView);

            final GradientDrawable cellShapeGradientDrawable = new GradientDrawable();
            cellShapeGradientDrawable.setCornerRadius((int) AppController.getInstance().getResources().getDimension(R.dimen.radius_general));

            cellShape = cellShapeGradientDrawable.mutate();

            titleNativeAction = (TextView) pView.findViewById(R.id.native_action_title);

            rewardNativeAction = (TextView) pView.findViewById(R.id.native_action_reward);

            iconNativeAction = (ImageView) pView.findViewById(R.id.native_action_icon);
        }

        public void bindView(NativeAction pNativeAction, Theme pTheme, int pHeightGrid, int pMaxRow) {

            StaggeredGridLayoutManager.LayoutParams rowParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            rowParams.span = pMaxRow;
            // Covers all lanes, with a width equal to the grid height, like the native ad cell.
            rowParams.width = pHeightGrid;
            itemView.setLayoutParams(rowParams);

            titleNativeAction.setText(pNativeAction.getName());

            // A quantity of zero or less hides the reward but keeps its space; a quantity of 5
            // shows "+5".
            if (pNativeAction.getQuantity() <= 0) {
                rewardNativeAction.setVisibility(View.INVISIBLE);
            } else {
                rewardNativeAction.setText(String.format("+%d", pNativeAction.getQuantity()));
                rewardNativeAction.setVisibility(View.VISIBLE);
            }

            // The placeholder goes in first, so a recycled holder does not keep the previous
            // action's icon while the new one loads.
            iconNativeAction.setImageResource(R.drawable.ic_incentive_placeholder);

            if (iconRequest != null) {
                // Cancelling stops the earlier request's listener from setting an old bitmap after
                // this bind.
                iconRequest.cancelRequest();
            }

            // Highlighted app actions use their highlight icon URL; every other action uses
            // getUrlIcon.
            if (pNativeAction instanceof AppNativeAction && ((AppNativeAction) pNativeAction).isHighlight()) {
                try {
                    iconRequest = NetworkUtils.getInstance(AppController.getInstance()).getImageLoader().get(((AppNativeAction) pNativeAction).getHighlightUrlAppIcon(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            AppLog.d("mCampaign onResponse");
                            // Volley can call back immediately with a null bitmap when the image
                            // is not cached yet; the placeholder stays until a real bitmap
                            // arrives.
                            if (response.getBitmap() != null) {
                                iconNativeAction.setImageBitmap(response.getBitmap());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError from the get call is reported to Crashlytics and a
                    // collection is requested. The placeholder stays and iconRequest keeps its
                    // previous value.
                    Crashlytics.logException(e);
                    System.gc();
                }

            } else {
                try {
                    iconRequest = NetworkUtils.getInstance(AppController.getInstance()).getImageLoader().get(pNativeAction.getUrlIcon(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            AppLog.d("mCampaign onResponse");
                            if (response.getBitmap() != null) {
                                iconNativeAction.setImageBitmap(response.getBitmap());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                } catch (OutOfMemoryError e) {
                    Crashlytics.logException(e);
                    System.gc();
                }
            }

            ((GradientDrawable) cellShape).setCornerRadius((((float) pHeightGrid / pMaxRow) * 0.043f));

            ((GradientDrawable) cellShape).setStroke((int) ((pHeightGrid * 0.005f) + 0.5f), Color.WHITE);

            // Same corner, stroke and theme-dependent fill as the native ad cell, but applied to
            // itemView itself rather than a child.
            if (pTheme.getType() == 3) {
                ((GradientDrawable) cellShape).setColor(pTheme.getPalette().getBackgroundColor());
            }

            if (Build.VERSION.SDK_INT < 16) {
                itemView.setBackgroundDrawable(cellShape);
            } else {
                itemView.setBackground(cellShape);
            }

            // Top and left margins of one gap each, 27 px for a 900 px grid.
            StaggeredGridLayoutManager.LayoutParams answerViewParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            answerViewParams.topMargin = (int) (pHeightGrid * PERCENT_SPACING_OF_HEIGHT);
            answerViewParams.leftMargin = (int) (pHeightGrid * PERCENT_SPACING_OF_HEIGHT);

            itemView.setLayoutParams(answerViewParams);
        }
    }

    /**
     * Shows a campaign offer with its own click handling. Both the card and its button open the
     * offer URL, send a tracking GET and log an analytics event.
     */
    public static class CampaignActionViewHolder extends RecyclerView.ViewHolder {
        
        public final Drawable cellShape;

        public final RelativeLayout adView;
        public final TextView title;
        public final ImageView iconAppView;
        public final Button ctaNativeAd;

        public CampaignActionViewHolder(View pView) {
            super(pView);

            final GradientDrawable cellShapeGradientDrawable = new GradientDrawable();
            cellShapeGradientDrawable.setCornerRadius((int) AppController.getInstance().getResources().getDimension(R.dimen.radius_general));

            cellShape = cellShapeGradientDrawable.mutate();

            adView = (RelativeLayout) pView.findViewById(R.id.native_ad_adview);

            title = (TextView) pView.findViewById(R.id.native_ad_title);

            iconAppView = (ImageView) pView.findViewById(R.id.native_ad_icon);

            ctaNativeAd = (Button) pView.findViewById(R.id.native_ad_call_to_action);
        }

        /**
         * The listeners capture this bind's values and replace any set by an earlier bind, since a
         * view keeps only one click listener.
         */
        public void bindView(final Context pContext, String pTextCampaignAction, String pUrlIconCampaignAction, String pTextCtaCampaignAction,
                             final Long pCampaignId, final String pUrlCtaCampaignAction, final String pUrlTrackingAction, int pHeightGrid, int pMaxRow) {

            StaggeredGridLayoutManager.LayoutParams rowParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            rowParams.span = pMaxRow;
            rowParams.width = pHeightGrid;
            itemView.setLayoutParams(rowParams);

            title.setText(pTextCampaignAction);
            // The text color comes from a fixed resource here, not from the theme.
            title.setTextColor(ContextCompat.getColor(pContext, R.color.text_black));

            try {
                // Unlike NativeActionViewHolder, the request is neither stored nor cancelled and
                // no placeholder is set first. The image view keeps its previous bitmap until a
                // non-null bitmap arrives.
                NetworkUtils.getInstance(pContext).getImageLoader().get(pUrlIconCampaignAction, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            iconAppView.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            } catch (OutOfMemoryError e) {
                Crashlytics.logException(e);
                System.gc();
            }

            ctaNativeAd.setText(pTextCtaCampaignAction);

            ((GradientDrawable) cellShape).setCornerRadius((((float) pHeightGrid / pMaxRow) * 0.043f));
            ((GradientDrawable) cellShape).setColor(Color.WHITE);

            // Corner radius as for the other action cells; the fill is white and no stroke is set.
            if (Build.VERSION.SDK_INT < 16) {
                adView.setBackgroundDrawable(cellShape);
            } else {
                adView.setBackground(cellShape);
            }

            // Both listeners run the same three steps: open the CTA URL, call the tracking URL and
            // log the event.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If no app can handle the URI, startActivity throws
                    // ActivityNotFoundException, and the tracking and logging below are skipped.
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrlCtaCampaignAction));
                    pContext.startActivity(browserIntent);

                    // Call the campaign tracking URL
                    final StringRequest stringRequest = new StringRequest(Request.Method.GET, pUrlTrackingAction, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String pResponse) {
                            AppLog.d("[CAMPAIGN_TRACKING] url tracking ACTION done");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    // The response body is only logged and errors are dropped; nothing waits for
                    // the request.
                    NetworkUtils.getInstance(pContext).addToRequestQueue(stringRequest);

                    // Facebook Analytics event
                    final Bundle params = new Bundle();
                    // putLong unboxes pCampaignId, so a null id throws NullPointerException here.
                    params.putLong("campaign_id", pCampaignId);
                    AppEventsLogger logger = AppEventsLogger.newLogger(AppController.getInstance());
                    logger.logEvent("CampaignOfferDidClick", params);
                }
            });
            // Same steps as the card listener, so a tap on the button is tracked the same way as a
            // tap on the card.
            ctaNativeAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrlCtaCampaignAction));
                    pContext.startActivity(browserIntent);

                    // Call the campaign tracking URL
                    final StringRequest stringRequest = new StringRequest(Request.Method.GET, pUrlTrackingAction, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String pResponse) {
                            AppLog.d("[CAMPAIGN_TRACKING] url tracking ACTION done");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    NetworkUtils.getInstance(pContext).addToRequestQueue(stringRequest);

                    // Facebook Analytics event
                    final Bundle params = new Bundle();
                    params.putLong("campaign_id", pCampaignId);
                    AppEventsLogger logger = AppEventsLogger.newLogger(AppController.getInstance());
                    logger.logEvent("CampaignOfferDidClick", params);
                }
            });

            // Top and left margins of one gap each, as for the native ad cell.
            StaggeredGridLayoutManager.LayoutParams answerViewParams = (StaggeredGridLayoutManager.LayoutParams) adView.getLayoutParams();
            answerViewParams.topMargin = (int) (pHeightGrid * PERCENT_SPACING_OF_HEIGHT);
            answerViewParams.leftMargin = (int) (pHeightGrid * PERCENT_SPACING_OF_HEIGHT);

            adView.setLayoutParams(answerViewParams);
        }
    }
}
