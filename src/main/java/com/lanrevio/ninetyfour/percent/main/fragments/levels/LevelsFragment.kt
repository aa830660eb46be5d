/*
 * Drives the home screen of levels: a header with logo, star and coin counts, a daily calendar and
 * a bonus-level button, above a two-column grid of levels. MainActivity pushes data in through the
 * fetch callbacks (onLevelListFetchFinish, onFetchTutorialFinish, onFetchCampaignFinish), which
 * read the shared state in HomeLevelManager. On the first full load the fragment builds the grid
 * once, shrinks the header to half the root height, scrolls to the last unlocked level and, if a
 * tutorial level is pending, shows it under a rising lock. Flags such as shouldCreateGridView,
 * isUpdatingTutorialThemes and isFirstInitialisationMade keep the one-time setup from repeating
 * and order tutorial refreshes against onResume. Premium purchases go through a PremiumDelegate
 * created in onCreate, with results returning through onActivityResult.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrevio.ninetyfour.percent.BaseActivity
import com.lanrevio.ninetyfour.percent.PremiumAskActivity
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.SettingsActivity
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.cmp.CmpHelper
import com.lanrevio.ninetyfour.percent.customview.StoreItem
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular
import com.lanrevio.ninetyfour.percent.dialog.IncentiveDialog
import com.lanrevio.ninetyfour.percent.game.GameActivity
import com.lanrevio.ninetyfour.percent.game.TransitionEventAdapter
import com.lanrevio.ninetyfour.percent.main.MainActivity
import com.lanrevio.ninetyfour.percent.main.UsefulAnimatorListener
import com.lanrevio.ninetyfour.percent.main.background.tasks.FetchLevelListService
import com.lanrevio.ninetyfour.percent.main.fragments.ScrollingHeaderMainActivityFragment
import com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar.CalendarDialogFragment
import com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar.CalendarHelper
import com.lanrevio.ninetyfour.percent.main.fragments.levels.calendar.CalendarView
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.manager.TagsManager
import com.lanrevio.ninetyfour.percent.model.Level
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign
import com.lanrevio.ninetyfour.percent.model.ui.Event
import com.lanrevio.ninetyfour.percent.onboarding.TutorialGameActivity
import com.lanrevio.ninetyfour.percent.onboarding.isABTestAllowingTutorial
import com.lanrevio.ninetyfour.percent.onboarding.isTutorialDoneOrNotNeeded
import com.lanrevio.ninetyfour.percent.onboarding.setLastTutorialThemeDone
import com.lanrevio.ninetyfour.percent.onboarding.setTutorialAsDone
import com.lanrevio.ninetyfour.percent.premium.PremiumDelegate
import com.lanrevio.ninetyfour.percent.premium.PremiumManager
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.lanrevio.ninetyfour.percent.utils.ColorUtils
import com.lanrevio.ninetyfour.percent.utils.ShareUtils
import com.lanrevio.ninetyfour.percent.utils.extension.startActivityForResultAnimated
import com.transitionseverywhere.AutoTransition
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.view.setHeight

import kotlinx.android.synthetic.main.fragment_levels.*

import kotlin.math.max
import kotlin.math.min

/**
 * Also acts as the store-item and premium listener. Most UI updates are no-ops until the view and
 * the adapter exist, because they go through nullable lookups.
 */
class LevelsFragment : ScrollingHeaderMainActivityFragment(), StoreItem.StoreItemListener, PremiumDelegate.PremiumListener {

    companion object {
        /**
         * Stores both values under keys that onCreate reads back. A null event means the default
         * header logo, star icon and no header background image.
         */
        fun getInstance(event: Event?, isFirstTimeOpeningEver: Boolean): LevelsFragment {
            return LevelsFragment()
                .apply {
                    arguments = Bundle().apply {
                        putSerializable("key_event", event)
                        putBoolean("key_first_time_opening_ever", isFirstTimeOpeningEver)
                    }
                }
        }
    }

    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * fails with a ClassCastException.
     */
    lateinit var mainActivity: MainActivity

    /**
     * Optional overrides for the header logo, star drawable and header background image.
     */
    private var event: Event? = null

    /**
     * Stays null until setupRecyclerTouches builds the grid, so earlier adapter calls are skipped
     * through the safe calls.
     */
    private var levelsAdapter: LevelsAdapter? = null

    /**
     * Becomes true at the end of the first onResume, so only later resumes trigger a list refresh.
     */
    private var isFirstInitialisationMade: Boolean = false
    /**
     * Defaults to true when no argument is present.
     */
    private var isFirstTimeOpeningEver = true
    private var justFinishedTutorial: Boolean = false
    /**
     * The colour currently painted on the header. It is the start value of the next colour
     * animation in updateHeaderColor, and the calendar and dialogs read it.
     */
    var headerBackgroundColor = Color.WHITE
        private set
    /**
     * Created by displayAndAnimateTutorialLock and faded out by onTutorialLevelFinished.
     */
    internal var lockImageView: ImageView? = null
    /**
     * Set just before a tutorial-theme fetch and cleared in onFetchTutorialFinish. That callback
     * uses it to choose between updating the tutorial and the initial-load path, and onResume uses
     * it to skip its refresh.
     */
    private var isUpdatingTutorialThemes = false
    /**
     * True until the grid has been built once, either in onLevelListFetchFinish or in
     * launchTutorial. didComeFromAnotherTab also reads it.
     */
    private var shouldCreateGridView = true
    /**
     * Cleared in onGridAnimationFinished. While it is true, the scroll listener does not fade the
     * calendar in.
     */
    private var isSettingUpFragment = true
    /**
     * Keeps onLevelListFetchFinish from adding a second CMP observer on repeated fetches. It is
     * reset in onDestroyView because the observer is tied to the view lifecycle.
     */
    private var isObservingCmpForTutorial = false

    /**
     * Reads the arguments before super.onCreate. The delegate is created here because onDestroy
     * and onActivityResult use the lateinit premiumDelegate without checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mainActivity = activity as MainActivity

        event = arguments?.getSerializable("key_event") as Event?
        isFirstTimeOpeningEver = arguments?.getBoolean("key_first_time_opening_ever") ?: true
        super.onCreate(savedInstanceState)
        premiumDelegate = PremiumDelegate(requireActivity() as BaseActivity, "BannerHP", this)
    }

    override fun onStart() {
        super.onStart()
        // Uses the event's logo when it has one, and otherwise a fixed drawable id.
        view?.findViewById<ImageView>(R.id.iv_header_logo)?.let { imgLogo ->
            imgLogo.setImageResource(
                if (event?.headerLogoRes != null) {
                    event?.headerLogoRes!!
                } else 2131231256
            )
        }

        // Touches synthetic view references directly, so it relies on onStart running after
        // onViewCreated.
        setupHeaderAndActionBar()
    }

    override fun onResume() {
        super.onResume()

        // Re-create calendar when resuming (and not on first launch)
        if (!mainActivity.justOpenApp && shouldShowCalendar()) {
            // setupCalendar may advance the day counter and reports whether a reward is due. The
            // show animation is posted so the calendar has been laid out first.
            val shouldCashCoins = setupCalendar()
            cv_calendar.post {
                showCalendarWithAnimation(shouldCashCoins)
            }
        }

        // The first resume is skipped because the initial content comes from the fetch callbacks.
        // Later resumes refresh the level list, except while a tutorial theme's result is still
        // being applied to this fragment (onActivityResultTutorialLevel comes before onResume).
        if (isFirstInitialisationMade && !isUpdatingTutorialThemes) {
            (activity as MainActivity).refreshLevelFragment()
        }
        isFirstInitialisationMade = true
    }

    /**
     * Inflates with a null parent, so the layout-params attributes on the layout's root element
     * are not applied.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(context, R.layout.fragment_levels, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores the colour that updateHeaderColor saved last time, so the header starts in the
        // previous session's colour. splash_background is used when the preferences are
        // unavailable or the key is missing.
        headerBackgroundColor = AppPrefs.prefsApp?.getInt("last_header_color", ContextCompat.getColor(view.context, R.color.splash_background))
                                ?: ContextCompat.getColor(view.context, R.color.splash_background)

        rl_action_bar.setBackgroundColor(headerBackgroundColor)

        // The empty listener makes the bar clickable, so touches on it are consumed instead of
        // reaching views underneath.
        fl_buttons_action_bar.apply {
            setBackgroundColor(headerBackgroundColor)
            setOnClickListener { }
        }

        // Status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.statusBarColor exists only from API 21, which is why the version check is
            // needed.
            activity?.window?.statusBarColor = ColorUtils.setColorMinusBrightness(headerBackgroundColor, 0.2f)
        }

        // Disabled until onLevelListFetchFinish first completes, so settings cannot be opened
        // before levels are loaded.
        bt_menu.apply {
            isEnabled = false
            setOnClickListener(menuOnClickListener)
        }
        // The button and its anchor open the same bonus game.
        bt_bonus_level.setOnClickListener(bonusOnClickListener)
        ll_anchor_bonus_level.setOnClickListener(bonusOnClickListener)

        // A one-shot flag that lets displayGridWithAnimation run its header animation on this
        // view's first load.
        mainActivity.scrollToLastLevelAfterOnCreate = true

        setupActionBar()

        updateHeaderColor()

        // Posted so that the widths and heights of the root and the logo are known.
        view.post(object : Runnable {
            override fun run() {
                // Centres the logo slot horizontally and then adds a fixed offset. For example, a
                // root of 1080 px and a logo of 200 px give 540 - 100 = 440 px before the
                // dimension is added.
                v_action_bar_logo?.let { v ->
                    (v.layoutParams as FrameLayout.LayoutParams).let { layoutParams ->
                        layoutParams.leftMargin = fl_root_fragment.width / 2 - v.width / 2 +
                                resources.getDimension(R.dimen.action_bar_logo_left_margin).toInt()
                        v.layoutParams = layoutParams
                    }
                }

                // When the data is already loaded, the animated first load is skipped. The header
                // is set straight to half height and the grid is built without animation.
                if (didComeFromAnotherTab()) {
                    rl_action_bar?.let { rl_action_bar -> rl_action_bar.setHeight((fl_root_fragment?.height ?: 0) / 2) }
                    iv_header_logo?.let { it.visibility = View.VISIBLE }

                    onLevelListFetchFinish(false, false)

                    // Re-added after layout because the decoration's top offset comes from the
                    // root height, which is zero before layout.
                    updateItemDecorations()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // premiumDelegate is always initialised in onCreate, so this call does not hit an
        // uninitialised lateinit.
        premiumDelegate.onDestroy()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 5555 is the request code used by showPremiumPopup, and an OK result there starts the
        // purchase. Other results are offered to the delegate, and only those it does not claim (a
        // false return) reach super.
        if (requestCode == 5555 && resultCode == Activity.RESULT_OK) {
            buyPremium()
        } else if (!premiumDelegate.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The branches are checked in order. If a tutorial level exists but neither flag is set,
     * nothing happens.
     */
    override fun onActivityResultSettings(launchTutorial: Boolean, refreshThemes: Boolean) {
        if (HomeLevelManager.tutorialLevel != null && launchTutorial) {
            // Finishes and removes the pending tutorial first. The refetches run only after its
            // fade-out animation ends.
            onTutorialLevelFinished(false) {
                mainActivity.fetchLevelList()
                mainActivity.downloadThemeLevels()
                mainActivity.fetchCampaign()
            }
        }
        else if (refreshThemes) {
            // Set before the fetch so that onFetchTutorialFinish takes its update branch and
            // onResume skips its refresh.
            isUpdatingTutorialThemes = true
            mainActivity.fetchTutorialThemes()
        }
        else if (HomeLevelManager.tutorialLevel == null) {
            mainActivity.fetchLevelList()
            mainActivity.downloadThemeLevels()
            mainActivity.fetchCampaign()
        }
    }

    override fun onActivityResultTutorialLevel(lastTutorialTheme: Int) {
        isUpdatingTutorialThemes = true

        // -1 is skipped, and any other value is recorded as the last finished tutorial theme.
        lastTutorialTheme.takeIf { it != -1 }?.let {
            setLastTutorialThemeDone(it)
        }

        // Recomputes which levels the current stars unlock. Level 0 is passed when no level is
        // unlocked yet.
        FetchLevelListService.unlockLevelsWithStars(
            HomeLevelManager.totalStarsUnlocked,
            HomeLevelManager.levelList,
            HomeLevelManager.lastLevelUnlocked?.numLevel ?: 0
        )

        updateStarCount()

        // Its completion arrives in onFetchTutorialFinish, which clears isUpdatingTutorialThemes.
        mainActivity.fetchTutorialThemes()
    }

    override fun onLevelListFetchFinish(openedFromNotification: Boolean, displayGridWithAnimations: Boolean) {
        // On the first call the adapter does not exist yet. The grid is created further down with
        // the full list.
        if (HomeLevelManager.levelList.isNotEmpty()) {
            if (levelsAdapter != null) {
                levelsAdapter?.updateList(HomeLevelManager.levelList)
                updateItemDecorations()
            }
        }

        // The tutorial item is still on screen even though the tutorial is done or not needed, so
        // it is animated away and removed.
        if (isTutorialDoneOrNotNeeded() && getTutorialLevelItemViewHolder() != null) {
            onTutorialLevelFinished(false)
        }

        mainActivity.verifyAchievements()

        updateStarCount()

        updateHeaderColor()

        levelsAdapter?.notifyDataSetChanged()

        // Enables the menu the first time levels finish loading.
        if (bt_menu?.isEnabled?.not() ?: false) {
            bt_menu?.isEnabled = true
        }

        if (openedFromNotification) {
            mainActivity.onOpenedFromNotification()
        }

        // On the very first launch, with onboarding not yet shown and a tutorial with themes
        // available, the grid is built by launchTutorial once the CMP state is READY, instead of
        // by the branch below.
        if (isFirstTimeOpeningEver && AppPrefs.prefsApp?.contains("pref_on_boarding_shown") == false && HomeLevelManager.tutorialLevel != null && HomeLevelManager.tutorialLevel?.themes?.isNotEmpty() == true) {
            if (!isObservingCmpForTutorial) {
                isObservingCmpForTutorial = true
                CmpHelper.didomiState.observe(viewLifecycleOwner, Observer { didomiState ->
                    if (didomiState == CmpHelper.DidomiStateEnum.READY) launchTutorial()
                })
            }
        }
        else if (shouldCreateGridView) {
            shouldCreateGridView = false
            setupRecyclerTouches()

            if (displayGridWithAnimations) {
                displayGridWithAnimation()
            }
            else {
                onGridAnimationFinished()
            }
        }

        // Equal star counts mean every theme has been completed.
        if (HomeLevelManager.totalStars == HomeLevelManager.totalStarsUnlocked) {
            mainActivity.displayDialogEndAllThemes()
        }

        if (mainActivity.displayShareApp) {
            // Cleared before sharing, so the share sheet opens only once per request.
            mainActivity.displayShareApp = false
            shareApp()
        }

        mainActivity.findViewById<ImageView>(R.id.iv_bg_splash)?.fadeOut(300)
        mainActivity.findViewById<ProgressBar>(R.id.pb_loader)?.fadeOut(300)

        if (displayGridWithAnimations) {
            mainActivity.showBottomBar()
        }

        // The flag is cleared whether or not the popup was shown, so a single completed level
        // produces at most one popup.
        val prefsApp = AppPrefs.prefsApp
        if (prefsApp?.getBoolean("display_premium_popup_after_level_completed", false) == true) {
            if (!PremiumManager.isPremium()) {
                showPremiumPopup()
            }
            AppPrefs.editorApp?.putBoolean("display_premium_popup_after_level_completed", false)?.apply()
        }
    }

    /**
     * setupRecyclerTouches also builds the grid. Setting shouldCreateGridView stops
     * onLevelListFetchFinish from building it a second time.
     */
    private fun launchTutorial() {
        setupRecyclerTouches()

        shouldCreateGridView = false

        // Relies on the caller having checked that the tutorial has at least one theme.
        TutorialGameActivity.openMe(
            mainActivity,
            theme = HomeLevelManager.tutorialLevel?.themes!![0],
            tutorialLevel = HomeLevelManager.tutorialLevel,
            tutorialThemeNumber = 0,
            remainingThemes = true
        )
    }

    /**
     * Serves two roles. With isUpdatingTutorialThemes set, it applies the refreshed tutorial
     * progress; otherwise it is the initial load and starts the main fetches.
     */
    override fun onFetchTutorialFinish() {
        if (isUpdatingTutorialThemes) {
            val tutorialLevel = HomeLevelManager.tutorialLevel
            val themes = tutorialLevel?.themes ?: arrayListOf()

            // An empty theme list ends the tutorial without the welcome dialog.
            if (themes.isEmpty()) {
                onTutorialLevelFinished(false)
            } else {
                // When the first three themes are finished, the tutorial ends with
                // isWelcomeTutorial set, which shows the incentive dialog and possibly the premium
                // popup.
                if (themes[0].isFinished && themes[1].isFinished && themes[2].isFinished) {
                    onTutorialLevelFinished(true)
                } else {
                    levelsAdapter?.updateTutorialLevel(HomeLevelManager.tutorialLevel)
                }
            }

            if (isFirstTimeOpeningEver) {
                AppPrefs.editorApp?.putBoolean("first_time_programming_monday_push", false)?.apply()

                // Acts only if scrollToLastLevelAfterOnCreate is still true, so the header
                // animation runs at most once.
                displayGridWithAnimation()
            }

            isUpdatingTutorialThemes = false
        } else {
            // Initial-load path.
            showLogoWithAnimation()
        }
    }

    override fun onFetchCampaignFinish(campaign: Campaign?) {
        // All campaign handling belongs to the shared campaign delegate, which receives this
        // fragment.
        HomeLevelManager.campaignDelegate.onFetchCampaignFinish(this, campaign)
    }

    /**
     * Both lookups return null while the fragment has no view.
     */
    override val headerView: View?
        get() = view?.findViewById<ConstraintLayout>(R.id.rl_action_bar)

    override val rootView: View?
        get() = view?.findViewById<FrameLayout>(R.id.fl_root_fragment)

    private fun setupHeaderAndActionBar() {
        // Hides the logo when returning from another tab. The posted block in onViewCreated makes
        // it visible again after the header has been resized.
        if (didComeFromAnotherTab()) {
            iv_header_logo.visibility = ImageView.INVISIBLE
        }

        (iv_header_logo.layoutParams as ConstraintLayout.LayoutParams).let { layoutParams ->
            layoutParams.height = resources.getDimension(R.dimen.header_logo_height).toInt()
            layoutParams.width = resources.getDimension(R.dimen.header_logo_width).toInt()
        }

        (v_action_bar_logo.layoutParams as FrameLayout.LayoutParams).let { layoutParams ->
            layoutParams.height = resources.getDimension(R.dimen.action_bar_logo_home_height).toInt()
            layoutParams.width = resources.getDimension(R.dimen.action_bar_logo_home_width).toInt()
        }

        // Re-applies the header colour and star icon on every start, because the event or the
        // unlocked level may have changed in the meantime.
        updateHeaderColor()

        setupActionBar()
    }

    private fun setupActionBar() {
        // Falls back to a fixed drawable id when the event has no star icon.
        if (event?.starDrawableRes != null) {
            tv_count_stars.setCompoundDrawablesWithIntrinsicBounds(event?.starDrawableRes!!, 0, 0, 0)
        } else {
            tv_count_stars.setCompoundDrawablesWithIntrinsicBounds(2131231224, 0, 0, 0)
        }

        updateCoinsCount()
    }

    /**
     * Does nothing until the header exists and an unlocked level is known. While a tutorial is
     * pending, the splash colour is used. Otherwise the campaign palette colour wins over the
     * colour of the last unlocked level.
     */
    fun updateHeaderColor() {
        context?.let { context ->
            if (view?.findViewById<ViewGroup>(R.id.rl_action_bar) != null && HomeLevelManager.lastLevelUnlocked != null) {
                val backgroundColor = if (isABTestAllowingTutorial() && !isTutorialDoneOrNotNeeded()) {
                    ContextCompat.getColor(context, R.color.splash_background)
                } else {
                    HomeLevelManager.campaignDelegate.campaign?.palette?.backgroundColor
                            ?: HomeLevelManager.getBackgroundColorOfLevel(HomeLevelManager.lastLevelUnlocked)
                }

                // The saved value ignores the campaign palette, so the next launch starts from the
                // level colour. commit writes synchronously.
                AppPrefs.editorApp?.putInt(
                    "last_header_color",
                    if (isABTestAllowingTutorial() && !isTutorialDoneOrNotNeeded())
                        ContextCompat.getColor(context, R.color.splash_background)
                    else
                        HomeLevelManager.getBackgroundColorOfLevel(HomeLevelManager.lastLevelUnlocked)
                )?.commit()

                // Makes the buttons bar transparent so the animated header colour shows through
                // it.
                fl_buttons_action_bar?.setBackgroundColor(Color.parseColor("#00000000"))

                // Animates only on an actual change. headerBackgroundColor is updated after the
                // animation starts so that it runs from the old colour.
                if (headerBackgroundColor != backgroundColor) {
                    updateBackgroundColorOfActionBar(headerBackgroundColor, backgroundColor)

                    // Status bar color
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mainActivity.window.statusBarColor = ColorUtils.setColorMinusBrightness(backgroundColor, 0.2f)
                    }

                    headerBackgroundColor = backgroundColor
                }

                // Passed on every call, including when the colour is unchanged.
                HomeLevelManager.themeLevelDelegate.setBackgroundColor(headerBackgroundColor)

                // Effectively runs only when an event is set and its headerImgBackgroundRes is
                // non-zero.
                if (event != null && (event?.headerImgBackgroundRes != 0 || event == null)) {
                    updateBackgroundImgOfActionBar(event!!.headerImgBackgroundRes)
                }
            }
        }
    }

    private fun updateBackgroundColorOfActionBar(fromColor: Int, toColor: Int) {
        // The property name makes ObjectAnimator call setBackgroundColor. ArgbEvaluator blends
        // each colour channel separately instead of interpolating the packed int.
        ObjectAnimator
            .ofInt(rl_action_bar, "backgroundColor", fromColor, toColor)
            .apply {
                setEvaluator(ArgbEvaluator())
                duration = 750
            }
            .start()
    }

    /**
     * The drawable is applied when the animation starts, and alpha then rises from 0 to 1 over 750
     * ms.
     */
    private fun updateBackgroundImgOfActionBar(@DrawableRes drawableRes: Int) {
        ValueAnimator
            .ofFloat(0f, 1f)
            .apply {
                duration = 750
                addListener(object : UsefulAnimatorListener() {
                    override fun onAnimationStart(animation: Animator) {
                        iv_header_background.setBackgroundResource(drawableRes)
                    }
                })
                addUpdateListener { valueAnimator ->
                    iv_header_background?.let {
                        it.alpha = valueAnimator.animatedValue as Float
                    }
                }
            }
            .start()
    }

    /**
     * Runs only while the one-shot flag is set. If it is already false, onGridAnimationFinished is
     * not reached from here. The header shrinks from the full root height to half of it, for
     * example 1800 to 900 px, over 350 ms after a 500 ms delay.
     */
    private fun displayGridWithAnimation() {
        if (mainActivity.scrollToLastLevelAfterOnCreate) {
            mainActivity.scrollToLastLevelAfterOnCreate = false
            ValueAnimator
                .ofInt(fl_root_fragment?.height ?: 0, (fl_root_fragment?.height ?: 0) / 2)
                .apply {
                    addUpdateListener { valueAnimator ->
                        view?.findViewById<ConstraintLayout>(R.id.rl_action_bar)?.let {
                            it.setHeight(valueAnimator.animatedValue as Int)
                        }
                    }

                    addListener(object : UsefulAnimatorListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            onGridAnimationFinished()
                        }
                    })

                    duration = 350
                    startDelay = 500
                }
                .start()
        }
    }

    /**
     * Ends the first-load sequence: it reveals the counters and the menu, scrolls to the last
     * unlocked level, and on a fresh app launch shows the calendar if it is still hidden.
     */
    private fun onGridAnimationFinished() {
        view?.findViewById<TextViewBryantRegular>(R.id.tv_count_stars)?.fadeIn(200)
        bt_menu?.fadeIn(200)

        // The 150 ms delay lets the fades begin before the scroll starts.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                scrollToLastLevelUnlocked()
            }
        }, 150)

        // On a fresh launch the calendar is shown here. Later resumes show it from onResume
        // instead, which is why justOpenApp is cleared just below.
        if (mainActivity.justOpenApp && shouldShowCalendar()) {
            view?.findViewById<CalendarView>(R.id.cv_calendar)?.takeIf { it.visibility == View.GONE }?.let {
                view?.postDelayed({
                    val shouldCreditCoins = setupCalendar()
                    showCalendarWithAnimation(shouldCreditCoins)
                }, 300)
            }
        }

        mainActivity.justOpenApp = false
        // From now on the scroll listener may fade the calendar in.
        isSettingUpFragment = false
    }

    private fun shouldShowCalendar(): Boolean {
        // A missing preferences object or key counts as false.
        return AppPrefs.prefsApp?.getBoolean("tuto_first_time_game_displayed", false) == true
    }

    /**
     * @return true if coins should be credited
     */
    private fun setupCalendar(): Boolean {
        // Called on every calendar setup. The returned flag tells the caller whether to credit the
        // day's reward once the calendar is shown.
        val shouldCreditCoins: Boolean = CalendarHelper.incrementDayIfNeeded()

        view?.findViewById<CalendarView>(R.id.cv_calendar)?.let { calendarView ->
            calendarView.setup(
                headerBackgroundColor,
                Color.parseColor("#FFFFFF"),
                CalendarHelper.getCurrentSuccessiveDayCount(),
                CalendarHelper.getRewardForCurrentDay(),
                shouldCreditCoins,
                isValidated = false
            )
            // A tap opens the calendar dialog tinted with the current header colour.
            calendarView.setOnClickListener {
                CalendarDialogFragment.newInstance(headerBackgroundColor).show(childFragmentManager, "calendarDialog")
            }
        }

        return shouldCreditCoins
    }

    /**
     * Morphs the header into the logo-plus-calendar layout and then pays out any due reward. When
     * the fragment is detached, it skips the animation and credits the coins at once.
     */
    fun showCalendarWithAnimation(shouldCreditCoins: Boolean) {
        if (isAdded) {
            ConstraintSet().apply {
                // clone copies the constraints of the children in that layout. applyTo then moves
                // the matching views in rl_action_bar, and beginDelayedTransition animates the
                // move.
                clone(context, R.layout.view_levels_header_logo_calendar)
            }.let { constraintSet ->
                val transition = AutoTransition().apply {
                    duration = 300
                    interpolator = AccelerateDecelerateInterpolator()
                    addListener(object : TransitionEventAdapter() {
                        override fun onTransitionEnd(transition: Transition) {
                            if (shouldCreditCoins) {
                                // A DialogFragment cannot be shown after the state has been saved,
                                // so in that case the coins are credited directly, without a
                                // dialog.
                                if (isAdded && !onSaveInstanceStateCalled) {
                                    CalendarDialogFragment.newInstance(headerBackgroundColor, true).show(childFragmentManager, "calendarDialog")
                                } else creditCalendarCoins()
                            }
                        }
                    })
                }

                TransitionManager.beginDelayedTransition(rl_action_bar, transition)
                constraintSet.applyTo(rl_action_bar)
            }
        } else {
            if (shouldCreditCoins) {
                creditCalendarCoins()
            }
        }
    }

    fun showLogoWithAnimation() {
        // This only requests a collection; the runtime may ignore it.
        System.gc()

        TagsManager.forceDownloadTags()

        // The logo is shown and the loader hidden at once, without animation, before the main
        // fetches start.
        view?.findViewById<ImageView>(R.id.iv_header_logo)?.let {
            it.visibility = View.VISIBLE
        }
        view?.findViewById<ProgressBar>(R.id.pb_loader)?.let {
            it.visibility = View.GONE
        }

        mainActivity.fetchLevelList()
        mainActivity.downloadThemeLevels()
        mainActivity.downloadCampaigns()
    }

    private fun scrollToLastLevelUnlocked() {
        // Does nothing, including stopping the traces, when no level is unlocked.
        HomeLevelManager.lastLevelUnlocked?.let { lastLevelUnlocked ->
            val positionToScrollTo = lastLevelUnlocked.numLevel + 1
            AppLog.d("scrollToLastLevelUnlocked: " + positionToScrollTo)
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(positionToScrollTo)

            disableLevelsAndDisplayTutorialLevel()

            TagManager.fp().stopTrace("app_launch")

            // Marks the launch as a welcome-screen launch only on a first-ever opening with a
            // tutorial level present.
            TagManager.fp().putAttribute("first_app_launch", "welcome_screen", if (isFirstTimeOpeningEver && HomeLevelManager.tutorialLevel != null) "true" else "false")
            TagManager.fp().stopTrace("first_app_launch")
        }
    }

    private fun disableLevelsAndDisplayTutorialLevel() {
        // Posted so the RecyclerView has laid out its children. Levels are disabled only when the
        // tutorial item is the first visible child.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.post {
            getTutorialLevelItemViewHolder()?.let { tutorialLevelItemViewHolder ->
                levelsAdapter?.disableLevels()

                displayAndAnimateTutorialLock(tutorialLevelItemViewHolder.itemView.y) {
                    tutorialLevelItemViewHolder.animate()
                }
            }
        }
    }

    /**
     * Looks at child index 0, which is the first visible child, not adapter position 0. Once the
     * list has scrolled past the tutorial item, this returns null.
     */
    private fun getTutorialLevelItemViewHolder(): TutorialLevelViewHolder? {
        return view?.findViewById<RecyclerView>(R.id.recyclerView)?.getChildAt(0)?.let { view ->
            view?.let { this@LevelsFragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.getChildViewHolder(view) } as? TutorialLevelViewHolder
        }
    }

    /**
     * Adds a lock image at the tutorial item's y position, invisible at first, and fades it in
     * while moving it upward. The callback runs when the animation ends.
     */
    private fun displayAndAnimateTutorialLock(originalViewHeight: Float, onTutorialHiddenFinished: () -> Unit) {
        lockImageView = ImageView(context).apply {
            setImageResource(2131231145)
            val layoutParams = FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            y = originalViewHeight
            alpha = 0f
            // Measuring with a spec of 0 (unspecified) gives the drawable's own size, so
            // measuredHeight is usable before any layout pass.
            measure(0, 0)
            setLayoutParams(layoutParams)
        }

        fl_root_fragment.addView(lockImageView)

        // The space between the lock's bottom edge and the bottom bar area. For example, a 2000 px
        // root, a lock at y 1200 that is 100 px tall, and 200 px of spacing plus bar give 500, so
        // the lock ends at 1200 - 0.75 × 500 = 825.
        val projectedDestinationHeight =
            fl_root_fragment.height
                .toFloat() - (lockImageView?.y ?: 0f) - (lockImageView?.measuredHeight ?: 0) - (resources.getDimensionPixelSize(R.dimen.spacing_large) + resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_height))

        // Posted so the added view is attached before animating. Each update checks isAdded again,
        // because the fragment can detach mid-animation.
        view?.post {
            if (isAdded) {
                ValueAnimator
                    .ofFloat(0f, 1f)
                    .apply {
                        duration = 700
                        interpolator = AccelerateDecelerateInterpolator()
                        addUpdateListener { valueAnimator ->
                            if (!isAdded) return@addUpdateListener

                            lockImageView?.apply {
                                alpha = valueAnimator.animatedValue as Float
                                // Each update places the lock above its start position by 0.75 ×
                                // the animated fraction × the projected distance, on top of the
                                // alpha fade.
                                y = originalViewHeight + (-0.75f * (valueAnimator.animatedValue as Float)) * projectedDestinationHeight
                            }
                        }

                        addListener(object : UsefulAnimatorListener() {
                            override fun onAnimationEnd(animation: Animator) {
                                onTutorialHiddenFinished()
                            }
                        })
                    }
                    .start()
            }
        }
    }

    /**
     * Fades the lock out, then permanently clears the tutorial: it marks it done, removes it from
     * the adapter and from HomeLevelManager, and unlocks the themes tab. The end actions run even
     * without a lock image, because the animator always runs.
     */
    private fun onTutorialLevelFinished(isWelcomeTutorial: Boolean, onTutorialHidden: () -> Unit = { }) {
        getTutorialLevelItemViewHolder()?.hide()

        ValueAnimator
            .ofFloat(1f, 0f)
            .apply {
                duration = 700
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { valueAnimator ->
                    if (!isAdded) return@addUpdateListener

                    lockImageView?.apply {
                        alpha = valueAnimator.animatedValue as Float
                    }
                }
                addListener(object : UsefulAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        setTutorialAsDone()

                        lockImageView?.visibility = View.GONE
                        levelsAdapter?.removeTutorialLevel()
                        // Clearing the shared tutorial level makes updateHeaderColor,
                        // onActivityResultSettings and createAdapter treat the tutorial as gone.
                        HomeLevelManager.tutorialLevel = null

                        // Removing the tutorial item changes the grid's items, so the decoration
                        // is rebuilt.
                        updateItemDecorations()

                        justFinishedTutorial = true

                        onTutorialHidden()

                        mainActivity.unlockThemeLevelsTab()

                        // Only the welcome-tutorial path shows the incentive dialog, and it is
                        // skipped if the fragment is no longer attached.
                        if (isWelcomeTutorial && isAdded) {
                            IncentiveDialog.newInstance(
                                null,
                                headerBackgroundColor,
                                getString(R.string.onboarding_unlock_levels_lbl),
                                getString(2131821353),
                                2131231220,
                                false
                            ).show(childFragmentManager, "finish_on_boarding")

                            if (!PremiumManager.isPremium()) {
                                showPremiumPopup()
                            }
                        }
                    }
                })
            }
            .start()
    }

    private fun designLevelsGrid() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            // The span lookup reads levelsAdapter at layout time, so creating the adapter just
            // below, before the layout manager is set, is enough. A null adapter gives a span of
            // 1.
            val layoutManager = GridLayoutManager(context, 2)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return levelsAdapter?.getSpanSize(position) ?: 1
                }
            }

            populateRecyclerView()

            this.layoutManager = layoutManager
        }
    }

    private fun createAdapter() {
        // toMutableList gives the adapter its own copy, so its edits do not change
        // HomeLevelManager.levelList.
        levelsAdapter = LevelsAdapter(
            fragment = this@LevelsFragment,
            items = HomeLevelManager.levelList.toMutableList(),
            event = event
        ).apply {
            HomeLevelManager.tutorialLevel?.let {
                setTutorialLevel(it)
            }
        }
    }

    private fun populateRecyclerView() {
        createAdapter()
        recyclerView.adapter = levelsAdapter
        updateItemDecorations()
    }

    /**
     * Builds the grid (through designLevelsGrid at the end) and wires scrolling to the collapsing
     * header. Callers guard it with shouldCreateGridView so the scroll listener is added once.
     */
    private fun setupRecyclerTouches() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            isVerticalScrollBarEnabled = false
            // While the list can scroll in either direction, the parent is told not to intercept
            // the gesture. Returning the view's own onTouchEvent keeps normal list handling.
            setOnTouchListener(View.OnTouchListener { view, motionEvent ->
                view.parent.requestDisallowInterceptTouchEvent(
                    view.canScrollVertically(1) || view.canScrollVertically(-1)
                )
                return@OnTouchListener view.onTouchEvent(motionEvent)
            })

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Keeps the last calendar fade so it can be cancelled before the opposite fade
                // starts.
                private var fadeAnimator: ObjectAnimator? = null

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The base class moves the header here. The ratio below then measures how far
                    // the header has collapsed: translationY -150 with minActionBarTranslation
                    // -300 gives 0.5.
                    onRecyclerScroll(dy)

                    val scroll = (headerView?.translationY ?: 0f) / minActionBarTranslation
                    val ratio = clamp(scroll, 0f, 1f)

                    view?.let { vw ->
                        vw.findViewById<ImageView>(R.id.iv_header_logo)?.let {
                            // Centres the pivot so that interpolate scales the logo around its
                            // middle.
                            it.pivotX = it.width / 2f
                            it.pivotY = it.height / 2f
                        }
                    }

                    // A ratio of 0 means the header is fully expanded. The calendar fades in only
                    // if it is hidden, allowed, and first setup has finished; any other ratio
                    // fades a visible calendar out to GONE.
                    if (ratio == 0f) {
                        view?.let { v ->
                            v.findViewById<CalendarView>(R.id.cv_calendar)?.let {
                                if (it.visibility != View.VISIBLE && shouldShowCalendar() && !isSettingUpFragment) it else null
                            }?.let {
                                // Cancelling fires the fade-out's end listener, which sets GONE.
                                // fadeIn runs afterwards and sets the view back to VISIBLE.
                                fadeAnimator?.cancel()
                                fadeAnimator = it.fadeIn(250)
                            }
                        }
                    } else {
                        view?.let { v ->
                            v.findViewById<CalendarView>(R.id.cv_calendar)?.let {
                                if (it.visibility == View.VISIBLE) it else null
                            }?.let {
                                fadeAnimator?.cancel()
                                fadeAnimator = it.fadeOut(250, true)
                            }
                        }
                    }

                    view?.let { v ->
                        v.findViewById<ImageView>(R.id.iv_header_logo)?.let {
                            v.findViewById<View>(R.id.v_action_bar_logo)
                        }
                    }?.let {
                        // Moves and scales the header logo toward the action-bar logo slot, eased
                        // by an accelerate-decelerate curve.
                        interpolate(view?.findViewById<ImageView>(R.id.iv_header_logo)!!, view?.findViewById<View>(R.id.v_action_bar_logo)!!, AccelerateDecelerateInterpolator().getInterpolation(ratio))
                    }

                    view?.let { v ->
                        v.findViewById<RelativeLayout>(R.id.rl_bonus_level)?.let {
                            // Fully visible up to a ratio of 0.65 and fully hidden from 0.75. For
                            // example, a ratio of 0.7 gives alpha 0.5.
                            it.alpha = 1 - clamp(ratio * 10 - 6.5f, 0f, 1f)
                        }
                    }

                    view?.let { v ->
                        v.findViewById<LinearLayout>(R.id.ll_anchor_bonus_level)?.let {
                            // With minActionBarTranslation -300, a scroll of 100 gives 300 - 100 =
                            // 200, and any scroll of 300 or more gives 0.
                            it.translationY = (-minActionBarTranslation + max(-currentScrollYInRecyclerView, minActionBarTranslation)).toFloat()
                        }
                    }
                }
            })
        }

        designLevelsGrid()
    }

    /**
     * Replaces only the decoration at index 0, so the list keeps a single decoration that uses the
     * current root height.
     */
    private fun updateItemDecorations() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->
            if (recyclerView.itemDecorationCount > 0) {
                recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0))
            }
            recyclerView.addItemDecoration(getItemDecorations())
        }
    }

    /**
     * The top offset of half the root height matches the header's collapsed-from height after
     * displayGridWithAnimation. requireContext throws if the fragment is detached.
     */
    private fun getItemDecorations(): GridItemDecoration {
        return GridItemDecoration(
            context = requireContext(),
            spanCount = 2,
            spacing = resources.getDimensionPixelSize(R.dimen.spacing_medium),
            topOffset = (fl_root_fragment?.height ?: 0) / 2,
            bottomOffset = resources.getDimensionPixelSize(R.dimen.bottom_navigation_bar_height)
        )
    }

    /**
     * Assumes min ≤ max. For example, clamp(1.4, 0, 1) gives 1 and clamp(-0.2, 0, 1) gives 0.
     */
    fun clamp(value: Float, min: Float, max: Float): Float {
        return max(min(value, max), min)
    }

    private fun interpolate(fromView: View, toView: View, fraction: Float) {
        val fromRect = RectF()
        val toRect = RectF()

        getOnScreenRect(fromRect, fromView)
        getOnScreenRect(toRect, toView)

        // Skipped while fromView has no laid-out size in either dimension, for example before the
        // first layout pass.
        if (fromRect.width() != 0f || fromRect.height() != 0f) {
            // Scale runs from 1 at fraction = 0 to the size ratio of the two rects at fraction = 1.
            // For example, widths 200 and 100 with fraction = 0.5 give 1 + 0.5 * (0.5 - 1) = 0.75.
            val scaleX = 1.0f + fraction * ((toRect.width() / fromRect.width()) - 1.0f)
            val scaleY = 1.0f + fraction * ((toRect.height() / fromRect.height()) - 1.0f)
            // Moves fromView's centre toward toView's centre. Half the sum of left and right is the
            // centre x, so fraction = 1 lines the two centres up.
            val translationX = 0.5f * fraction * (toRect.left + toRect.right - fromRect.left - fromRect.right)
            val translationY = 0.5f * fraction * (toRect.top + toRect.bottom - fromRect.top - fromRect.bottom)

            fromView.translationX = translationX
            // The header's own translation is subtracted so the logo's vertical offset is not
            // applied twice.
            fromView.translationY = translationY - rl_action_bar.translationY
            fromView.scaleX = scaleX
            fromView.scaleY = scaleY

            // The bonus button follows the logo's vertical offset.
            rl_bonus_level.translationY = translationY - rl_action_bar.translationY
        }
    }

    /**
     * Uses layout bounds in parent coordinates, which exclude translation and scale. As a result,
     * interpolate always starts from the logo's untransformed position, however often it runs.
     */
    private fun getOnScreenRect(rect: RectF, view: View): RectF {
        rect.set(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
        return rect
    }

    fun creditCalendarCoins(calendarDialogOpened: Boolean = false) {
        // Opening from the dialog doubles the reward, so a 20-coin day pays 40.
        val coinsWon = CalendarHelper.getRewardForCurrentDay() * if (calendarDialogOpened) 2 else 1

        if (calendarDialogOpened) {
            tv_coins_won?.let {
                it.text = coinsWon.toString()
            }
        }

        // A detached fragment credits the coins with no animation or dialog.
        if (!isAdded) {
            // Interested in adding to cash of due amount
            PlayerManager.creditCoins(coinsWon)
        }
        else toggleCoinsCount(R.layout.view_coins_visible_and_star_counts_visible) {
            IncentiveDialog.newInstance(
                null,
                headerBackgroundColor,
                coinsWon.toString(),
                getString(R.string.calendar_get_coins_subtitle),
                R.drawable.ic_calendar_coin,
                !PremiumManager.isPremium()
            ).also { incentiveDialog ->
                incentiveDialog.isCancelable = false
            }.show(childFragmentManager, "incentiveCalendarDialog")
            PlayerManager.creditCoins(coinsWon)
            updateCoinsCount()
        }
    }

    /**
     * The layout id supplies the target constraints for the coins-and-stars row. The callback runs
     * when the transition ends.
     */
    internal fun toggleCoinsCount(@LayoutRes stateCashCoinAndStarsActivated: Int, onAnimationFinished: () -> Unit = { }) {
        ConstraintSet().apply {
            clone(context, stateCashCoinAndStarsActivated)
        }.let { constraintSet ->
            val transition = AutoTransition().apply {
                duration = 300
                interpolator = AccelerateDecelerateInterpolator()
                addListener(object : TransitionEventAdapter() {
                    override fun onTransitionEnd(transition: Transition) {
                        onAnimationFinished()
                    }
                })
            }

            TransitionManager.beginDelayedTransition(cl_coins_and_stars_root, transition)
            constraintSet.applyTo(cl_coins_and_stars_root)
        }
    }

    fun updateCoinsCount() {
        view?.findViewById<TextViewBryantRegular>(R.id.tv_count_coins)?.apply {
            text = PlayerManager.getCoins().toString()
        }
    }

    fun updateCountCoinWhileAnimate(oldCash: Int, stepLimit: Int, step: Int) {
        // A step of 0 returns early, which avoids dividing by zero below.
        if (step == 0) return
        // Integer division. For example, 150 coins, oldCash 100, stepLimit 10 and step 20 give 150
        // - 100 + 10 × 5 = 100.
        val coinsEarned = PlayerManager.getCoins() - oldCash + stepLimit * (oldCash / step)
        view?.findViewById<TextViewBryantRegular>(R.id.tv_count_coins)?.apply {
            text = coinsEarned.toString()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateStarCount() {
        // Recomputes the totals before showing them as unlocked over total, for example "12/90".
        HomeLevelManager.updateStars()
        view?.findViewById<TextViewBryantRegular>(R.id.tv_count_stars)?.apply {
            text = "${HomeLevelManager.totalStarsUnlocked}/${HomeLevelManager.totalStars}"
        }
    }

    private val menuOnClickListener = object : View.OnClickListener {
        // A NullPointerException while opening settings is caught and logged instead of crashing.
        // The settings screen is tinted with the last unlocked level's colour, or
        // first_palette_color when there is none.
        override fun onClick(view: View) {
            try {
                SoundManager.getInstance().playClic()
                SettingsActivity.openMeForResults(
                    mainActivity,
                    HomeLevelManager.lastLevelUnlocked?.backgroundColor ?: ContextCompat.getColor(view.context, R.color.first_palette_color)
                )
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    private val bonusOnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // The campaign palette is copied onto the theme. Nothing opens when there is no
            // campaign theme or no activity.
            val theme = HomeLevelManager.campaignDelegate.getCampaignTheme(context)?.apply {
                palette = HomeLevelManager.campaignDelegate.campaign?.palette
            }
            theme?.let {
                activity?.let { thisActivity ->
                    val intent = Intent(context, GameActivity::class.java).apply {
                        putExtra("campaign", HomeLevelManager.campaignDelegate.campaign)
                        putExtra("theme", it)
                    }
                    // The game result returns to the activity under request code 8.
                    thisActivity.startActivityForResultAnimated(intent, 8)
                }
            }
        }
    }

    private fun didComeFromAnotherTab(): Boolean {
        // True only before this view has built its grid while levels are already loaded, which is
        // the case when the fragment is recreated on a tab switch after data was fetched.
        return shouldCreateGridView && HomeLevelManager.levelList.isNotEmpty()
    }

    private fun shareApp() {
        // The third string is formatted with the fourth resource string as its argument.
        ShareUtils.shareApp(
            mainActivity,
            "text/plain",
            getString(2131821324),
            getString(2131821489),
            getString(2131821323, getString(2131820614)),
            null
        )
    }

    fun onLevelClick(level: Level) {
        // Clicks are ignored until the grid exists.
        if (levelsAdapter != null) {
            SoundManager.getInstance().playClickSweepNiveau4()
            mainActivity.goToLevelActivity(level)
        }
    }

    /**
     * Forces alpha to 0 and the view to VISIBLE before animating, so the fade always starts from
     * transparent. The returned animator lets callers cancel it.
     */
    fun View.fadeIn(duration: Long): ObjectAnimator {
        alpha = 0f
        visibility = View.VISIBLE

        return ObjectAnimator
            .ofFloat(this, "alpha", 0f, 1f)
            .apply {
                this.duration = duration
                addListener(object : UsefulAnimatorListener() {})
                start()
            }
    }

    /**
     * Always starts from alpha 1. With hideView set, the view becomes GONE when the animation
     * ends, which also happens when it is cancelled.
     */
    internal fun View.fadeOut(duration: Long, hideView: Boolean = false): ObjectAnimator {
        return ObjectAnimator
            .ofFloat(this, "alpha", 1f, 0f)
            .apply {
                this.duration = duration
                addListener(object : UsefulAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (hideView) {
                            this@fadeOut.visibility = View.GONE
                        }
                    }
                })
                start()
            }
    }

    //-------------------------------------------------------------------------------- IN-APP
    private lateinit var premiumDelegate: PremiumDelegate

    /**
     * Popup to buy premium
     */
    override fun showPremiumPopup() {
        // The result comes back to onActivityResult under code 5555, where an OK result starts the
        // purchase.
        context?.let { context -> startActivityForResult(Intent(context, PremiumAskActivity::class.java), 5555) }
    }

    /**
     * Use to buy Premium
     */
    fun buyPremium() {
        // Runs after PremiumAskActivity returns OK.
        premiumDelegate.buyPremium()
    }

    /**
     * When premium processus is finished
     */
    override fun onPremiumBought() {
        // The adapter decides how bought or unavailable premium changes the level items.
        levelsAdapter?.onPremiumBought()
    }

    /**
     * When premium is unavailable
     */
    override fun onPremiumUnavailable() {
        levelsAdapter?.onPremiumUnavailable()
    }

    override fun buyProduct(sku: String) {}

    override fun onDestroyView() {
        super.onDestroyView()
        // The CMP observer was removed with the view lifecycle, so a recreated view may register a
        // new one.
        isObservingCmpForTutorial = false
    }
}
