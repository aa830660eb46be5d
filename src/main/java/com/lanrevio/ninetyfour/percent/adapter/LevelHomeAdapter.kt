/*
 * Binds a list of Level items into grid rows, optionally preceded by a thematic-level tile and a
 * blank spacer row. getItemViewType picks one of four row layouts per position, and getCount adds
 * two positions whenever a ThemeLevel is set. getView then inflates or recycles the matching view
 * and fills its holder. The thematic tile's holder is kept in mViewHolder so
 * updateRemainingTimeOfThematicLevelView can refresh its countdown later, and the spacer row
 * copies that tile's height. Level cells get their colors, stars, lock state and friend pictures
 * recomputed on every bind from the item and from the Event read at construction.
 */
package com.lanrevio.ninetyfour.percent.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.SocialActivity
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.customview.CountDownView
import com.lanrevio.ninetyfour.percent.main.MainActivity
import com.lanrevio.ninetyfour.percent.model.Level
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel
import com.lanrevio.ninetyfour.percent.model.ui.Event
import com.lanrevio.ninetyfour.percent.utils.ColorUtils

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * List positions are shifted by two when a theme level is present, so the item indices passed to
 * getItem and to the MainActivity callbacks are the shifted-back values, not raw list positions.
 */
class LevelHomeAdapter(
    private val mActivity: MainActivity,
    layoutId: Int,
    private val mItems: MutableList<Level>
) : ArrayAdapter<Level>(mActivity, layoutId, mItems) {

    /**
     * Holder of the single thematic tile, replaced whenever position 0 is bound. The spacer row
     * dereferences it without a null check, while the timer update simply returns when it is null.
     */
    private var mViewHolder: LevelHomeAdapter.ThemeLevelViewHolder? = null
    /**
     * Null means there is no thematic tile; getCount, getItemViewType and the position shift in
     * getView all switch on this through hasThemeLevel.
     */
    private var mThemeLevel: ThemeLevel? = null

    /**
     * Read once from Event.current in init, so event-specific star, ribbon and color resources
     * stay fixed for this adapter's lifetime.
     */
    private val mEvent: Event?

    private val hasThemeLevel: Boolean
        get() = mThemeLevel != null

    /**
     * Must cover all four TYPE_ constants (0 to 3) so the ListView only recycles a view into a row
     * of the same type.
     */
    override fun getViewTypeCount(): Int {
        return 4
    }

    /**
     * The two extra positions are the thematic tile and the spacer, e.g. 10 levels with a theme
     * level give 12 rows, and 10 without one.
     */
    override fun getCount(): Int {
        return if (hasThemeLevel) {
            super.getCount() + 2
        } else {
            super.getCount()
        }
    }

    init {
        mEvent = Event.current
    }

    /**
     * Rounded rectangle for the thematic tile's normal state; no fill is set here, and getView
     * only adds a stroke to it.
     */
    private fun createLevelShapeForThematicLevel(): GradientDrawable {
        val levelShape = GradientDrawable()
        levelShape.shape = GradientDrawable.RECTANGLE
        levelShape.cornerRadius = context.resources.getDimension(R.dimen.corner_level)
        return levelShape
    }

    /**
     * Pressed-state counterpart of the normal shape, filled with a fixed color and using the same
     * corner radius.
     */
    private fun createLevelShapePressedForThematicLevel(): GradientDrawable {
        val levelShapePressed = GradientDrawable()
        levelShapePressed.shape = GradientDrawable.RECTANGLE
        levelShapePressed.setColor(Color.parseColor("#19000000"))
        levelShapePressed.cornerRadius = context.resources.getDimension(R.dimen.corner_level)
        return levelShapePressed
    }

    /**
     * Sizes the spacer view inside the thematic layout; that view must exist and have
     * LinearLayout.LayoutParams, or the cast throws.
     */
    private fun createFakeMarginForThematicLevel(rowView: View?) {
        run {
            val fakeMargin = rowView?.findViewById<View>(R.id.view_fake_margin)
            run {
                val params = fakeMargin?.layoutParams as LinearLayout.LayoutParams
                // With a header height of 400 and a root height of 600, the spacer is 400 - 300 =
                // 100 pixels tall.
                params.height = mActivity.headerViewHeight - mActivity.rootViewHeight / 2
                fakeMargin.layoutParams = params
            }
        }
    }

    /**
     * Widens the thematic row to about two grid columns, shifts the tile right by a fraction of a
     * column, and then tags the row with mViewHolder.
     */
    private fun setRowViewParamsForThematicLevel(rowView: View?) {
        val rowViewParams = rowView?.layoutParams
        if (rowViewParams != null) {
            // With a column width of 300, the width is 600 - 108 plus the big friend-image margin,
            // truncated to an Int.
            rowViewParams.width = (mActivity.gridColumnWidth * 2 - mActivity.gridColumnWidth * 0.36f + context.resources.getDimension(R.dimen.friend_image_margin_big)).toInt()
        }
        rowView?.layoutParams = rowViewParams

        val themeLevelParams = mViewHolder?.themeLevelLayout?.layoutParams as LinearLayout.LayoutParams
        // Uses the same 0.36 column fraction that was subtracted from the width, so 108 for a
        // 300-wide column.
        themeLevelParams.leftMargin = (mActivity.gridColumnWidth * 0.36f).toInt()
        mViewHolder?.themeLevelLayout?.layoutParams = themeLevelParams

        // The recycled branch of getView casts this tag back, so a thematic row inflated without
        // it would fail there.
        rowView?.setTag(mViewHolder)
    }

    /**
     * Builds a fresh selector from the holder's stored shapes. The pressed entry goes first
     * because a StateListDrawable uses the first matching entry, and the empty state set matches
     * everything.
     */
    private fun setStateListDrawableForThematicLevel() {
        var levelShapeStateListDrawable = StateListDrawable()
        levelShapeStateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), mViewHolder?.levelShapePressed)
        levelShapeStateListDrawable.addState(intArrayOf(), mViewHolder?.levelShape)
        mViewHolder?.themeLevelLayout?.background = levelShapeStateListDrawable
    }

    /**
     * Looks up every thematic child view once and stores both shapes after mutate(). Both shape
     * arguments must be non-null, since the results are force-cast to GradientDrawable.
     */
    private fun setupCommonComponentForThematicLevel(rowView: View?, levelShape: GradientDrawable?, levelShapePressed: GradientDrawable?): ThemeLevelViewHolder {
        val viewHolder = ThemeLevelViewHolder()
        viewHolder.container = rowView?.findViewById(R.id.container)
        viewHolder.themeLevelLayout = rowView?.findViewById(R.id.theme_level)
        viewHolder.themeLevelLabel = rowView?.findViewById(R.id.text_theme_level_label)
        viewHolder.themeLevelRemaining = rowView?.findViewById(R.id.text_theme_level_remaining)
        viewHolder.countDownView = rowView?.findViewById(R.id.countdown_theme_level)
        viewHolder.themeLevelTheme1 = rowView?.findViewById(R.id.image_theme_level_theme1)
        viewHolder.themeLevelTheme2 = rowView?.findViewById(R.id.image_theme_level_theme2)
        viewHolder.themeLevelTheme3 = rowView?.findViewById(R.id.image_theme_level_theme3)
        // mutate() gives this drawable its own state, so later setStroke calls don't spread to
        // other drawables that share its constant state.
        viewHolder.levelShape = levelShape?.mutate() as GradientDrawable
        viewHolder.levelShapePressed = levelShapePressed?.mutate() as GradientDrawable
        return viewHolder
    }

    /**
     * Shows one theme badge as earned or not. An unlocked star fills the badge with the header
     * color and shows a check icon; otherwise the badge gets the fixed neutral fill and no image.
     * The badge background must already be a GradientDrawable.
     */
    private fun setStarsForThematicLevelView(position: Int) {
        run {
            run {
                // Star flags 1, 2 and 4 map to the first, second and third theme image
                val theme: ImageView = when (position) {
                    1 -> mViewHolder?.themeLevelTheme1
                    2 -> mViewHolder?.themeLevelTheme2
                    else -> mViewHolder?.themeLevelTheme3
                } ?: return
                if (mThemeLevel != null && this.mThemeLevel!!.isStarUnlock(position)) {
                    (theme.background as GradientDrawable).setColor(mActivity.headerBackgroundColor)
                    theme.setImageResource(R.drawable.ic_check_small)
                } else {
                    (theme.background as GradientDrawable).setColor(Color.parseColor("#19000000"))
                    theme.setImageDrawable(null)
                }
            }
        }
    }

    /**
     * Dispatches on the row type: type 0 builds the thematic tile, type 1 a blank spacer, and
     * types 2 and 3 a level cell.
     */
    @SuppressLint("SetTextI18n")
    override fun getView(newPosition: Int, convertView: View?, parent: ViewGroup): View? {
        var rowView = convertView
        var rowPosition = newPosition
        var levelShape: GradientDrawable? = null
        var levelShapePressed: GradientDrawable? = null
        // A new selector is made on each bind, but only the level-cell branch fills it and assigns
        // it.
        val levelShapeStateListDrawable = StateListDrawable()
        val type = getItemViewType(rowPosition)
        if (type == TYPE_ITEM_THEMATIC_THEME_POSITION) {
            levelShape = createLevelShapeForThematicLevel()
            levelShapePressed = createLevelShapePressedForThematicLevel()
            // Stroke width in pixels taken from screen density and truncated, e.g. a density of
            // 2.75 gives a 2-pixel border.
            val px = context.resources.displayMetrics.density.toInt()
            // With no theme level the start time is 0, which makes remainingTime negative and
            // selects the started branch below.
            val themeLevelTime = if (this.mThemeLevel != null) this.mThemeLevel!!.startTimestamp else 0L
            val currentTime = Date().time
            // Positive while the theme level's start timestamp is still in the future.
            val remainingTime = themeLevelTime - currentTime
            // Only a freshly inflated row creates the holder, resets the countdown to 0 and sizes
            // the spacer and row; a recycled row just takes back the holder stored in its tag.
            if (rowView == null) {
                rowView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_theme_level, parent, false)
                mViewHolder = setupCommonComponentForThematicLevel(rowView, levelShape, levelShapePressed)
                mViewHolder?.countDownView?.progress = 0f
                createFakeMarginForThematicLevel(rowView)
                setRowViewParamsForThematicLevel(rowView)
            } else {
                mViewHolder = rowView.tag as LevelHomeAdapter.ThemeLevelViewHolder
            }

            // Not started yet: the tile is not clickable, hides its countdown ring and badges, and
            // shows a two-line timer label instead of the title.
            if (remainingTime > 0) {
                run {
                    mViewHolder?.themeLevelLayout?.setOnClickListener(null)
                    mViewHolder?.countDownView?.visibility = View.GONE
                    mViewHolder?.themeLevelTheme1?.visibility = View.GONE
                    mViewHolder?.themeLevelTheme2?.visibility = View.GONE
                    mViewHolder?.themeLevelTheme3?.visibility = View.GONE
                    mViewHolder?.themeLevelLabel?.let { themeLevelLabel ->
                        themeLevelLabel.isAllCaps = false
                        themeLevelLabel.text = themeLevelLabel.context.getString(R.string.home_lbl_thematic_timer)
                        themeLevelLabel.maxLines = 2
                    }
                }

                // Both states get the same density-based border in the header color.
                levelShape.setStroke(px, mActivity.headerBackgroundColor)
                levelShapePressed.setStroke(px, mActivity.headerBackgroundColor)

                setStateListDrawableForThematicLevel()
                // Applies the delegate's current progress and remaining milliseconds right away
                // instead of leaving the values from the previous bind on screen.
                updateRemainingTimeOfThematicLevelView(mActivity.themeLevelDelegate.currentProgress, mActivity.themeLevelDelegate.msUntilFinish)
            } else {
                run {
                    // Started: the tile becomes clickable and shows the countdown, the three
                    // badges and the theme title on a single all-caps line.
                    mViewHolder?.themeLevelLayout?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(it: View) {
                            mActivity.onThemeLevelClicked()
                        }
                    })
                    mViewHolder?.countDownView?.visibility = View.VISIBLE
                    mViewHolder?.themeLevelTheme1?.visibility = View.VISIBLE
                    mViewHolder?.themeLevelTheme2?.visibility = View.VISIBLE
                    mViewHolder?.themeLevelTheme3?.visibility = View.VISIBLE
                    mViewHolder?.themeLevelLabel?.let { themeLevelLabel ->
                        themeLevelLabel.isAllCaps = true
                        themeLevelLabel.maxLines = 1
                    }
                }

                levelShape.setStroke(px, mActivity.headerBackgroundColor)
                levelShapePressed.setStroke(px, mActivity.headerBackgroundColor)

                setStateListDrawableForThematicLevel()
                setStarsForThematicLevelView(1)
                setStarsForThematicLevelView(2)
                setStarsForThematicLevelView(4)
                run {
                    // The countdown ring is recolored to the header color on every bind of a
                    // started tile.
                    mViewHolder?.countDownView?.backgroundPaintColor = mActivity.headerBackgroundColor
                    mViewHolder?.themeLevelLabel?.let { themeLevelLabel ->
                        themeLevelLabel.text = this.mThemeLevel?.title
                    }
                }
                updateRemainingTimeOfThematicLevelView(mActivity.themeLevelDelegate.currentProgress, mActivity.themeLevelDelegate.msUntilFinish)
            }
        } else if (type == TYPE_ITEM_EMPTY_POSITION) {
            // Blank spacer row, sized only when first created to the thematic container's current
            // height. Position 0 must already have been bound so that mViewHolder is set.
            if (rowView == null) {
                rowView = View(context)
                rowView.layoutParams = AbsListView.LayoutParams(0, mViewHolder!!.container!!.height)
            }
        } else {
            // Turns the list position into an item index: with a theme level, position 2 maps to
            // item 0; without one, positions and indices are the same.
            rowPosition = if (hasThemeLevel) rowPosition - 2 else rowPosition

            val viewHolder: ViewHolder
            // A new cell gets its own pair of shapes stored in the holder; later binds of that
            // view reuse and recolor them.
            if (rowView == null) {
                levelShape = GradientDrawable()
                levelShape.cornerRadius = context.resources.getDimension(R.dimen.corner_level)
                levelShapePressed = GradientDrawable()
                levelShapePressed.cornerRadius = context.resources.getDimension(R.dimen.corner_level)
                val inflater = (context as Activity).layoutInflater
                // Even positions use the right-side layout and odd positions the left-side one.
                // Because the shift is exactly two, an item keeps the same side whether or not the
                // thematic tile is shown.
                if (type == TYPE_ITEM_EVEN_POSITION)
                    rowView = inflater.inflate(R.layout.list_item_level_right, null)
                else
                    rowView = inflater.inflate(R.layout.list_item_level, null)

                viewHolder = ViewHolder()
                viewHolder.level = rowView!!.findViewById(R.id.ll_level)
                viewHolder.levelFl = rowView.findViewById(R.id.fl_level)
                viewHolder.fakeSpacing = rowView.findViewById(R.id.fl_fake_spacing)
                viewHolder.numLevel = rowView.findViewById(R.id.tv_num_level)
                viewHolder.lock = rowView.findViewById(R.id.iv_lock)
                viewHolder.star1 = rowView.findViewById(R.id.iv_star_1)
                viewHolder.star2 = rowView.findViewById(R.id.iv_star_2)
                viewHolder.star3 = rowView.findViewById(R.id.iv_star_3)
                viewHolder.friendPicture1 = rowView.findViewById(R.id.iv_friend_picture_1)
                viewHolder.friendPicture2 = rowView.findViewById(R.id.iv_friend_picture_2)
                viewHolder.friendPicture3 = rowView.findViewById(R.id.iv_friend_picture_3)
                viewHolder.ribbon = rowView.findViewById(R.id.iv_ribbon_xmas)
                viewHolder.levelShape = levelShape.mutate() as GradientDrawable
                viewHolder.levelShapePressed = levelShapePressed.mutate() as GradientDrawable
                // Uses the event's star drawable when it defines one, otherwise the default star.
                // This is set only at inflation, so a cell keeps the choice it was created with.
                if (mEvent?.starDrawableRes != null) {
                    viewHolder.star1?.setImageResource(mEvent.starDrawableRes!!)
                    viewHolder.star2?.setImageResource(mEvent.starDrawableRes!!)
                    viewHolder.star3?.setImageResource(mEvent.starDrawableRes!!)
                } else {
                    viewHolder.star1?.setImageResource(R.drawable.ic_star)
                    viewHolder.star2?.setImageResource(R.drawable.ic_star)
                    viewHolder.star3?.setImageResource(R.drawable.ic_star)
                }

                rowView.tag = viewHolder
            } else {
                // Recycled cell: reuse its holder and the shapes created when it was inflated.
                viewHolder = rowView.tag as ViewHolder
                levelShape = viewHolder.levelShape as GradientDrawable?
                levelShapePressed = viewHolder.levelShapePressed as GradientDrawable?
            }

            // A cell found INVISIBLE is made visible again and has its minimum height cleared
            // before it is rebound.
            if (rowView != null) {
                if (rowView.visibility == View.INVISIBLE) {
                    rowView.visibility = View.VISIBLE
                    rowView.minimumHeight = 0
                }
            }

            // Populate the text
            viewHolder.numLevel?.text = getItem(rowPosition)!!.numLevelStr

            // Logic to display a friend on the picture
            if (getItem(rowPosition)!!.friendFb.size > 0) {
                // Three friends: all pictures are shown with mirrored margins. On even cells
                // picture 1 gets the medium margin and picture 3 none; odd cells do the reverse;
                // picture 2 gets the big margin on both.
                if (getItem(rowPosition)!!.friendFb.size == 3) {
                    viewHolder.friendPicture1?.visibility = View.VISIBLE
                    viewHolder.friendPicture2?.visibility = View.VISIBLE
                    viewHolder.friendPicture3?.visibility = View.VISIBLE
                    val lp_picture_1 = viewHolder.friendPicture1?.layoutParams as RelativeLayout.LayoutParams
                    if (type == TYPE_ITEM_EVEN_POSITION)
                        lp_picture_1.leftMargin = context.resources.getDimension(R.dimen.friend_image_margin_medium).toInt()
                    else
                        lp_picture_1.leftMargin = 0
                    viewHolder.friendPicture1!!.layoutParams = lp_picture_1
                    val lp_picture_2 = viewHolder.friendPicture2!!.layoutParams as RelativeLayout.LayoutParams
                    if (type == TYPE_ITEM_EVEN_POSITION)
                        lp_picture_2.leftMargin = context.resources.getDimension(R.dimen.friend_image_margin_big).toInt()
                    else
                        lp_picture_2.leftMargin = context.resources.getDimension(R.dimen.friend_image_margin_big).toInt()
                    viewHolder.friendPicture2!!.layoutParams = lp_picture_2
                    val lp_picture_3 = viewHolder.friendPicture3!!.layoutParams as RelativeLayout.LayoutParams
                    if (type == TYPE_ITEM_EVEN_POSITION)
                        lp_picture_3.leftMargin = 0
                    else
                        lp_picture_3.leftMargin = context.resources.getDimension(R.dimen.friend_image_margin_medium).toInt()
                    viewHolder.friendPicture3!!.layoutParams = lp_picture_3

                    // Profile pictures are loaded only when the context is a SocialActivity;
                    // otherwise the pictures are made visible but nothing here loads them.
                    if (context is SocialActivity) {
                        (context as SocialActivity).displayProfilePicture(viewHolder.friendPicture1, getItem(rowPosition)!!.friendFb[0].id, context.resources.getDimension(R.dimen.friend_image_size))
                        (context as SocialActivity).displayProfilePicture(viewHolder.friendPicture2, getItem(rowPosition)!!.friendFb[1].id, context.resources.getDimension(R.dimen.friend_image_size))
                        (context as SocialActivity).displayProfilePicture(viewHolder.friendPicture3, getItem(rowPosition)!!.friendFb[2].id, context.resources.getDimension(R.dimen.friend_image_size))
                    }

                } else if (getItem(rowPosition)?.friendFb?.size == 2) {
                    // Two friends: the third picture is hidden, and the first two switch between
                    // no margin and the big margin depending on cell parity.
                    viewHolder.friendPicture1?.visibility = View.VISIBLE
                    viewHolder.friendPicture2?.visibility = View.VISIBLE
                    viewHolder.friendPicture3?.visibility = View.GONE
                    val lp_picture_1 = viewHolder.friendPicture1?.layoutParams as RelativeLayout.LayoutParams
                    if (type == TYPE_ITEM_EVEN_POSITION)
                        lp_picture_1.leftMargin = context.resources.getDimension(R.dimen.friend_image_margin_big).toInt()
                    else
                        lp_picture_1.leftMargin = 0
                    viewHolder.friendPicture1?.layoutParams = lp_picture_1
                    val lp_picture_2 = viewHolder.friendPicture2!!.layoutParams as RelativeLayout.LayoutParams
                    if (type == TYPE_ITEM_EVEN_POSITION)
                        lp_picture_2.leftMargin = 0
                    else
                        lp_picture_2.leftMargin = context.resources.getDimension(R.dimen.friend_image_margin_big).toInt()
                    viewHolder.friendPicture2?.layoutParams = lp_picture_2

                    if (context is SocialActivity) {
                        (context as SocialActivity).displayProfilePicture(viewHolder.friendPicture1, getItem(rowPosition)!!.friendFb[0].id, context.resources.getDimension(R.dimen.friend_image_size))
                        (context as SocialActivity).displayProfilePicture(viewHolder.friendPicture2, getItem(rowPosition)!!.friendFb[1].id, context.resources.getDimension(R.dimen.friend_image_size))
                    }

                } else if (getItem(rowPosition)?.friendFb?.size == 1) {
                    // One friend: only the first picture, with no margin. A list of more than
                    // three friends matches none of these branches, so the pictures keep whatever
                    // the recycled cell last set.
                    viewHolder.friendPicture1?.visibility = View.VISIBLE
                    viewHolder.friendPicture2?.visibility = View.GONE
                    viewHolder.friendPicture3?.visibility = View.GONE
                    val lp_picture_1 = viewHolder.friendPicture1?.layoutParams as RelativeLayout.LayoutParams
                    lp_picture_1.leftMargin = 0
                    viewHolder.friendPicture1?.layoutParams = lp_picture_1
                    if (context is SocialActivity) {
                        (context as SocialActivity).displayProfilePicture(viewHolder.friendPicture1, getItem(rowPosition)!!.friendFb[0].id, context.resources.getDimension(R.dimen.friend_image_size))
                    }

                }
            } else {
                // No friends: all three pictures are hidden.
                viewHolder.friendPicture1?.visibility = View.GONE
                viewHolder.friendPicture2?.visibility = View.GONE
                viewHolder.friendPicture3?.visibility = View.GONE
            }

            // CASE 1 : Level is unlock
            if (getItem(rowPosition)!!.isUnlock) {
                // Unlocked cells show stars instead of the lock and give the level frame a 0.64
                // weight, compared with 0.48 plus a visible spacer when locked.
                viewHolder.lock?.visibility = View.GONE
                viewHolder.star1?.visibility = View.VISIBLE
                viewHolder.star2?.visibility = View.VISIBLE
                viewHolder.star3?.visibility = View.VISIBLE
                viewHolder.fakeSpacing?.visibility = View.GONE
                viewHolder.levelFl?.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.64f)
                viewHolder.ribbon?.visibility = View.GONE

                // If perfect the background is white with a border in the level color
                if (getItem(rowPosition)!!.allStarsUnlocked()) {
                    // Star drawables are mutated before filtering so the tint doesn't reach other
                    // views that share the same drawable resource.
                    viewHolder.star1?.drawable?.mutate()?.setColorFilter(getBackgroundColorOfLevel(getItem(rowPosition)), PorterDuff.Mode.MULTIPLY)
                    viewHolder.star2?.drawable?.mutate()?.setColorFilter(getBackgroundColorOfLevel(getItem(rowPosition)), PorterDuff.Mode.MULTIPLY)
                    viewHolder.star3?.drawable?.mutate()?.setColorFilter(getBackgroundColorOfLevel(getItem(rowPosition)), PorterDuff.Mode.MULTIPLY)
                    levelShape?.setStroke(context.resources.getDimension(R.dimen.border_level).toInt(), getBackgroundColorOfLevel(getItem(rowPosition)))
                    levelShape?.setColor(Color.WHITE)
                    levelShapePressed?.setStroke(context.resources.getDimension(R.dimen.border_level).toInt(), getBackgroundColorOfLevel(getItem(rowPosition)))
                    levelShapePressed?.setColor(ColorUtils.setColorAlpha(getBackgroundColorOfLevel(getItem(rowPosition)), 20))
                    levelShapeStateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), levelShapePressed)
                    levelShapeStateListDrawable.addState(intArrayOf(), levelShape)
                    viewHolder.numLevel?.setTextColor(getBackgroundColorOfLevel(getItem(rowPosition)))
                } else { // Not perfect: the background has the level color
                    // Each earned star is filtered white. An unearned star takes the event's
                    // filter color if the event defines one, otherwise a fixed neutral color.
                    if (getItem(rowPosition)!!.firstStarUnlock()) {
                        viewHolder.star1?.drawable?.mutate()?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                    } else {
                        if (mEvent?.starColorFilterRes != null)
                            viewHolder.star1?.drawable?.mutate()?.setColorFilter(ContextCompat.getColor(AppController.instance!!, mEvent.starColorFilterRes!!), PorterDuff.Mode.MULTIPLY)
                        else
                            viewHolder.star1!!.drawable.mutate().setColorFilter(Color.parseColor("#19000000"), PorterDuff.Mode.MULTIPLY)
                    }
                    if (getItem(rowPosition)!!.secondStarUnlock()) {
                        viewHolder.star2!!.drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                    } else {
                        if (mEvent?.starColorFilterRes != null)
                            viewHolder.star2!!.drawable.mutate().setColorFilter(ContextCompat.getColor(AppController.instance!!, mEvent.starColorFilterRes!!), PorterDuff.Mode.MULTIPLY)
                        else
                            viewHolder.star2!!.drawable.mutate().setColorFilter(Color.parseColor("#19000000"), PorterDuff.Mode.MULTIPLY)
                    }
                    if (getItem(rowPosition)!!.thirdStarUnlock()) {
                        viewHolder.star3!!.drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                    } else {
                        if (mEvent?.starColorFilterRes != null)
                            viewHolder.star3!!.drawable.mutate().setColorFilter(ContextCompat.getColor(AppController.instance!!, mEvent.starColorFilterRes!!), PorterDuff.Mode.MULTIPLY)
                        else
                            viewHolder.star3!!.drawable.mutate().setColorFilter(Color.parseColor("#19000000"), PorterDuff.Mode.MULTIPLY)
                    }
                    viewHolder.numLevel?.setTextColor(context.resources.getColor(R.color.pp_blue_dark))
                    // setStroke(0, 0) clears any border a recycled cell kept from an earlier bind
                    // as a perfect level.
                    levelShape?.setStroke(0, 0)
                    levelShape?.setColor(getBackgroundColorOfLevel(getItem(rowPosition)))
                    levelShapePressed?.setStroke(0, 0)
                    // The pressed face is the level color passed through
                    // ColorUtils.setColorMinusBrightness with 0.10f, while the normal face is the
                    // plain level color.
                    levelShapePressed?.setColor(ColorUtils.setColorMinusBrightness(getBackgroundColorOfLevel(getItem(rowPosition)), 0.10f))
                    levelShapeStateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), levelShapePressed)
                    levelShapeStateListDrawable.addState(intArrayOf(), levelShape)
                }
            } else { // CASE 2 : Level is lock
                // Locked: the lock icon is shown, the stars are hidden, and the event's ribbon is
                // shown only when the event has one.
                viewHolder.lock?.visibility = View.VISIBLE
                viewHolder.star1?.visibility = View.GONE
                viewHolder.star2?.visibility = View.GONE
                viewHolder.star3?.visibility = View.GONE
                if (mEvent?.ribbonDrawableRes != null) {
                    viewHolder.ribbon?.visibility = View.VISIBLE
                    viewHolder.ribbon?.setImageResource(mEvent.ribbonDrawableRes!!)
                } else {
                    viewHolder.ribbon?.visibility = View.GONE
                }
                viewHolder.numLevel?.setTextColor(context.resources.getColor(R.color.pp_blue_dark))
                viewHolder.lock?.drawable?.mutate()?.setColorFilter(Color.parseColor("#19000000"), PorterDuff.Mode.MULTIPLY)
                levelShape?.setStroke(0, 0)
                levelShape?.setColor(context.resources.getColor(R.color.pp_gray_blue))
                // No pressed shape is supplied for a locked cell; its default face uses the fixed
                // gray-blue color with no border.
                levelShapeStateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), null)
                levelShapeStateListDrawable.addState(intArrayOf(), levelShape)
                viewHolder.fakeSpacing?.visibility = View.VISIBLE
                viewHolder.levelFl?.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.48f)
            }

            // Whichever branch ran, its selector replaces the cell background on every bind.
            viewHolder.level?.background = levelShapeStateListDrawable

            // rowPosition is already the item index here, so MainActivity receives an index into
            // mItems. Clicks are ignored when the context is not a MainActivity.
            viewHolder.level?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    if (context is MainActivity) {
                        (context as MainActivity).onLevelClick(rowPosition)
                    }
                }
            })

            // Each friend picture, whether visible or not, gets a listener that opens the friend
            // dialog for this item.
            val pictures = arrayOf(viewHolder.friendPicture1, viewHolder.friendPicture2, viewHolder.friendPicture3)
            for (i in pictures.indices) {
                val picture = pictures[i]
                picture?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(it: View) {
                        if (context is MainActivity) {
                            (context as MainActivity).displayFriendFacebookDialog(rowPosition)
                        }
                    }
                })
            }

        }
        return rowView
    }

    /**
     * With a theme level, position 0 is the tile (type 0) and position 1 is the spacer (type 1).
     * All other positions alternate by parity, e.g. position 5 is odd and gets type 3.
     */
    override fun getItemViewType(position: Int): Int {
        if (hasThemeLevel) {
            if (position == 0) {
                return TYPE_ITEM_THEMATIC_THEME_POSITION
            } else if (position == 1) {
                return TYPE_ITEM_EMPTY_POSITION
            }
        }
        return if (position % 2 == 0) TYPE_ITEM_EVEN_POSITION else TYPE_ITEM_ODD_POSITION
    }

    /**
     * Only stores the value and notifies nothing; getCount and the row types change with it once
     * the list is refreshed.
     */
    fun setThemeLevel(level: ThemeLevel?) {
        mThemeLevel = level
    }

    /**
     * Refreshes the thematic tile's countdown ring and its hh:mm:ss text from outside getView.
     * Returns early if no tile has been bound yet, and clamps negative progress to 0.
     */
    @SuppressLint("SetTextI18n")
    fun updateRemainingTimeOfThematicLevelView(progress: Float, millis: Long) {
        if (mViewHolder == null) {
            return
        }
        run {
            run { mViewHolder?.countDownView?.let { countDownView -> countDownView.progress = if (progress < 0) 0f else progress } }
        }
        // Each unit is the full millisecond total converted, so minutes and seconds are reduced by
        // the larger units below. For example, 3,723,000 ms gives 1 h, 62 min and 3,723 s, which
        // formats as 01:02:03.
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        // %02d only pads to at least two digits, so 100 hours appear as 100:00:00.
        val date = String.format("%02d:%02d:%02d", hours, minutes - TimeUnit.HOURS.toMinutes(hours), seconds - TimeUnit.MINUTES.toSeconds(minutes))
        run { mViewHolder?.themeLevelRemaining?.let { themeLevelRemaining -> themeLevelRemaining.text = date } }
    }

    /**
     * An event background color overrides the level's own color; without an event color, a null
     * level falls back to white. When an event color is set, AppController.instance must be
     * non-null or the force-unwrap throws.
     */
    private fun getBackgroundColorOfLevel(level: Level?): Int {
        var resource: Resources?
        val instance = AppController.instance
        resource = instance?.resources
        return if (mEvent?.backgroundColorRes != null) {
            resource!!.getColor(mEvent.backgroundColorRes!!)
        } else level?.backgroundColor ?: Color.WHITE
    }

    /**
     * Per-cell cache of child views plus the cell's two shapes, stored as the row tag so recycled
     * cells skip findViewById and reuse their drawables.
     */
    private class ViewHolder {
        internal var level: View? = null
        internal var levelFl: View? = null
        internal var fakeSpacing: View? = null
        internal var numLevel: TextView? = null
        internal var lock: ImageView? = null
        internal var star1: ImageView? = null
        internal var star2: ImageView? = null
        internal var star3: ImageView? = null
        internal var friendPicture1: ImageView? = null
        internal var friendPicture2: ImageView? = null
        internal var friendPicture3: ImageView? = null
        internal var levelShape: Drawable? = null
        internal var levelShapePressed: Drawable? = null
        internal var ribbon: ImageView? = null
    }

    /**
     * Views and shapes of the thematic tile. One instance is held both in mViewHolder and in the
     * tile row's tag.
     */
    private class ThemeLevelViewHolder {
        internal var container: View? = null
        internal var themeLevelLayout: ConstraintLayout? = null
        internal var countDownView: CountDownView? = null
        internal var themeLevelLabel: TextView? = null
        internal var themeLevelRemaining: TextView? = null
        internal var themeLevelTheme1: ImageView? = null
        internal var themeLevelTheme2: ImageView? = null
        internal var themeLevelTheme3: ImageView? = null
        internal var levelShape: GradientDrawable? = null
        internal var levelShapePressed: GradientDrawable? = null
    }

    /**
     * View-type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount() -
     * 1.
     */
    companion object {
        private val TYPE_ITEM_THEMATIC_THEME_POSITION = 0

        private var TYPE_ITEM_EMPTY_POSITION = 1
        private var TYPE_ITEM_EVEN_POSITION = 2 // right side
        private var TYPE_ITEM_ODD_POSITION = 3 // left side
    }

}
