/*
 * Acts as the home screen: it wires the bottom bar, banner and interstitial ads, and starts a
 * chain of background services whose results come back through one ServicesResultReceiver as
 * onXxxFinish callbacks. initData runs first and creates that receiver, so every later fetch or
 * download method depends on it having run. When init data finishes, the sign-in state decides
 * whether the tutorial or the opening animation starts at once or waits for onConnected or
 * onConnectionFailed. Level, theme-level, campaign and tutorial results are stored in
 * HomeLevelManager and then passed to whichever fragment the bottom bar currently shows. Returning
 * from level screens triggers refetches, auto-advance to the next level, and either a cross-promo
 * dialog or an interstitial.
 */
package com.lanrevio.ninetyfour.percent.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanrevio.ninetyfour.percent.LevelActivity
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.ServicesResultReceiverOwnerActivity
import com.lanrevio.ninetyfour.percent.ThemeLevelActivity
import com.lanrevio.ninetyfour.percent.ads.AdViewDelegate
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.cmp.CmpHelper
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular
import com.lanrevio.ninetyfour.percent.dialog.CrossPromoDialog
import com.lanrevio.ninetyfour.percent.dialog.EndAllThemesDialog
import com.lanrevio.ninetyfour.percent.inapp.Inventory
import com.lanrevio.ninetyfour.percent.main.background.tasks.FetchCampaignService
import com.lanrevio.ninetyfour.percent.main.background.tasks.FetchLevelListService
import com.lanrevio.ninetyfour.percent.main.background.tasks.FetchThemeLevelsService
import com.lanrevio.ninetyfour.percent.main.background.tasks.FetchThemesForTutorialLevelService
import com.lanrevio.ninetyfour.percent.main.background.tasks.InitDataService
import com.lanrevio.ninetyfour.percent.main.background.tasks.RequestPollsService
import com.lanrevio.ninetyfour.percent.main.bottombar.BottomBarDelegate
import com.lanrevio.ninetyfour.percent.main.fragments.levels.LevelsFragment
import com.lanrevio.ninetyfour.percent.main.fragments.shop.InAppBillingDelegate
import com.lanrevio.ninetyfour.percent.main.fragments.shop.InventoryListener
import com.lanrevio.ninetyfour.percent.main.fragments.shop.ShopFragment
import com.lanrevio.ninetyfour.percent.main.fragments.themelevels.ThemeLevelsAdapter
import com.lanrevio.ninetyfour.percent.manager.AchievementManager
import com.lanrevio.ninetyfour.percent.manager.AppManager
import com.lanrevio.ninetyfour.percent.manager.CrossPromoManager
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.manager.SettingsManager
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary
import com.lanrevio.ninetyfour.percent.model.Level
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign
import com.lanrevio.ninetyfour.percent.model.themelevel.ThemeLevel
import com.lanrevio.ninetyfour.percent.model.tutorial.TutorialLevel
import com.lanrevio.ninetyfour.percent.model.ui.Event
import com.lanrevio.ninetyfour.percent.onboarding.isABTestAllowingTutorial
import com.lanrevio.ninetyfour.percent.onboarding.isTutorialDoneOrNotNeeded
import com.lanrevio.ninetyfour.percent.polls.PollsManager
import com.lanrevio.ninetyfour.percent.premium.PaywallActivity
import com.lanrevio.ninetyfour.percent.premium.PremiumManager
import com.lanrevio.ninetyfour.percent.receiver.AlarmReceiver
import com.lanrevio.ninetyfour.percent.receiver.ServicesResultReceiver
import com.lanrevio.ninetyfour.percent.save.service.LoadProgressionService
import com.lanrevio.ninetyfour.percent.save.service.SaveProgressionService
import com.lanrevio.ninetyfour.percent.service.LocalNotificationService
import com.lanrevio.ninetyfour.percent.service.data.DownloadCampaignsService
import com.lanrevio.ninetyfour.percent.service.data.DownloadThemeLevelsService
import com.lanrevio.ninetyfour.percent.utils.AppLog
import com.lanrevio.ninetyfour.percent.utils.ShareUtils
import com.lanrevio.ninetyfour.percent.utils.extension.enqueueWork
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.gardenor.analytics.TagManager

import java.util.Calendar
import java.util.Date

class MainActivity : ServicesResultReceiverOwnerActivity(), EndAllThemesDialog.ButtonEndAllThemesDialogOnClick, ThemeLevelsAdapter.OnThemeLevelClickListener,
    InventoryListener {

    /**
     * Set when init data finishes while a sign-in is still in progress; onConnected or
     * onConnectionFailed clears it and only then starts the tutorial or opening animation.
     */
    private var waitForGoogleSignIn = false
    private lateinit var inAppBillingDelegate: InAppBillingDelegate

    private var servicesResultReceiver: ServicesResultReceiver? = null
    private lateinit var bottomBarDelegate: BottomBarDelegate
    private lateinit var adViewDelegate: AdViewDelegate
    /**
     * True from initData until onInitDataFinish, so back presses are swallowed while the initial
     * data load is running.
     */
    private var blockBackPressed: Boolean = false
    /**
     * Set when the launching intent came from a notification, and cleared in
     * onOpenedFromNotification so the notification's level is opened only once.
     */
    private var fromNotification: Boolean = false
    /**
     * Marks that a level screen was opened, so the next onResume may show an interstitial;
     * onResume always resets it.
     */
    private var wentToLevelActivity = false

    /**
     * Pending retry flag: set when showing the end-of-themes dialog threw IllegalStateException,
     * so onResumeFragments tries again.
     */
    private var displayingPopupEndAllThemes: Boolean = false
    /**
     * Limits the end-of-themes dialog to one successful display per activity instance.
     */
    private var dialogEndAllThemesDisplayedInSession: Boolean = false
    private var isCrossPromoDisplayed: Boolean = false

    var displayShareApp: Boolean = false

    var scrollToLastLevelAfterOnCreate: Boolean = false

    private var event: Event? = null

    private var shouldLoadProgression = true // to load the progression only the first time we open the app
    var justOpenApp = true
    /**
     * Init result kept for later steps: progression loading receives it, and onConnectionFailed
     * uses it to decide whether to continue the opening.
     */
    private var initDataStateResult: InitDataService.InitState = InitDataService.InitState.INIT_NOT_STARTED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inAppBillingDelegate = InAppBillingDelegate(activity = this, inventoryListener = this)
        // The presence of this preference key is taken to mean the app has been launched before;
        // its absence selects the first-launch trace and is passed to the bottom bar setup.
        val firstTimeProgrammingPush = AppPrefs.prefsApp?.contains("first_time_programming_monday_push") ?: false
        val isFirstLaunch = if (firstTimeProgrammingPush) {
            TagManager.fp().startTrace("app_launch")
            false
        } else {
            TagManager.fp().startTrace("first_app_launch")
            true
        }
        TagManager.fp().startTrace("first_action")
        TagManager.fp().startTrace("game_screen")

        event = Event.getCurrent()

        setContentView(R.layout.activity_main)

        bottomBarDelegate = BottomBarDelegate(this, event)
        bottomBarDelegate.setup(isFirstLaunch)

        adViewDelegate = AdViewDelegate(this, "banner_homepage", false, "Home Screen")
        adViewDelegate.setup()
        adViewDelegate.loadBanner()

        // A notification launch is recognised by the key_action extra being the package name plus
        // the notification suffix; the notification type defaults to 0 when the extra is missing.
        if (intent.extras != null && intent.getStringExtra("key_action") == packageName + ".Intent.FROM_NOTIFICATION") {
            fromNotification = true
            LocalNotificationService.setPushClicked(intent.getIntExtra("extra_notif_type", 0))
        }

        if (intent.extras != null && intent.extras!!.getBoolean("display_share_app")) {
            displayShareApp = true
        }

        onCreateDebug()
        // initData must come before anything that starts a service, because it creates the
        // receiver that all the fetch methods pass along.
        initData()

        saveAdvertisingId()

        initAdmobMediationInterstitial()

        // Records the first launch time only once; later launches find the key and keep the
        // original timestamp.
        if (AppPrefs.prefsApp?.contains("firstTimeLaunchTimestamp") != true) {
            AppPrefs.editorApp?.putLong("firstTimeLaunchTimestamp", System.currentTimeMillis())?.apply()
        }

        AlarmReceiver.setAlarmNextMondayPush()

        // Tagging only on a fresh creation keeps recreate() and configuration changes from
        // counting as new app launches.
        if (savedInstanceState == null) {
            tagOpen()
        }

        //CMP
        CmpHelper.displayCMPIfNeeded(this)

        //Paywall
        if (!PremiumManager.isPremium() && (AppPrefs.prefsApp?.getBoolean("paywallPrefs", false)) == true) {
            PaywallActivity.openMe(this)
        }
    }

    override fun onPause() {
        super.onPause()
        adViewDelegate.onPause()
    }

    override fun onResume() {
        super.onResume()
        TagManager.loca().tagScreen(getString(R.string.loca_main_screen))
        adViewDelegate.onResume()
        // An interstitial is shown only on return from a level screen, never while the shop tab is
        // showing, and only after the interstitial listener has reported load, failure or open at
        // least once.
        if (bottomBarDelegate.currentFragment !is ShopFragment && initInterstitialLaunched && wentToLevelActivity) {
            customDisplayInterstitial()
            loadInterstitial()
        }
        wentToLevelActivity = false
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        if (displayingPopupEndAllThemes) {
            displayDialogEndAllThemes()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatches on the request code of the screen that returned; unknown codes are ignored
        // apart from the super call.
        when (requestCode) {
            // shop
            8 -> fetchCampaign()
            // settings
            5 -> if (data?.hasExtra("changed_language") == true) {
                recreate()
            } else {
                bottomBarDelegate.currentFragment?.onActivityResultSettings(data?.getBooleanExtra("progression_loaded", false)
                    ?: false, data?.hasExtra("changed_language") == true)
            }
            //If go to next level set true, increase the previous level + 1
            1 -> {
                fetchLevelList()
                fetchThemeLevels()
                fetchCampaign()
                // Refetching happens even without result data; auto-advance needs the extras and
                // stops here when data is null.
                data ?: return
                if (data.hasExtra("go_to_next_level") && data.hasExtra("from_num_level") && data.getBooleanExtra("go_to_next_level", false)) {
                    var nextLevel = HomeLevelManager.lastLevelUnlocked
                    if (nextLevel != null) {
                        // Example with 30 levels: if the last unlocked level is number 30, nothing
                        // follows it and no level opens. If it is the level just played (say 5),
                        // getNextLevel(5) is unlocked and opened; in any other case the last
                        // unlocked level itself is opened.
                        if (nextLevel.numLevel == HomeLevelManager.levelList.size) {
                            // the last level is already done
                            nextLevel = null
                        } else if (nextLevel.numLevel == data.getIntExtra("from_num_level", -1)) {
                            val returnedNextLevel = HomeLevelManager.getNextLevel(data.getIntExtra("from_num_level", -1))
                            returnedNextLevel?.setIsUnlock(true)
                            nextLevel = returnedNextLevel
                        }
                        if (data.hasExtra("count_stars_unlocked")) {
                            // The star count from the finished level screen replaces the manager's
                            // total before the next level opens, so that screen gets the new
                            // value.
                            HomeLevelManager.totalStarsUnlocked = data.getIntExtra("count_stars_unlocked", 0)
                        }
                        if (nextLevel != null) {
                            goToLevelActivity(nextLevel, null, null, true)
                        }
                    }
                }

            }
            11 ->
                // tabs request
                bottomBarDelegate.currentFragment
                    ?.onActivityResultTutorialLevel(data?.getIntExtra("tutorialThemeNumber", -1) ?: -1)

            // Request code 10001 is passed through unchanged to the current fragment's own
            // onActivityResult.
            10001 -> bottomBarDelegate.currentFragment?.onActivityResult(requestCode, resultCode, data)
            // refresh levels and campaign
            9 -> {
                fetchLevelList()
                fetchThemeLevels()
                fetchCampaign()
            }
        }
    }

    override fun onBackPressed() {
        if (!blockBackPressed) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        inAppBillingDelegate.onDestroy()
        adViewDelegate.onDestroy()
    }

    override fun onInitDataFinish(resultData: Bundle) {
        AppLog.d("Finish init data")
        AppController.getInstance().mediametrie()
        blockBackPressed = false
        // The init state arrives as a Serializable in the result bundle; any state other than the
        // three handled here throws.
        val initState = resultData.getSerializable("key_init_state_data") as InitDataService.InitState
        when (initState) {
            InitDataService.InitState.INIT_DB_LOADED, InitDataService.InitState.INIT_DB_ALREADY_UP_TO_DATE -> {
                when {
                    // Connected or failed sign-in both continue straight to the opening; a sign-in
                    // in progress defers it through waitForGoogleSignIn; with no sign-in tried
                    // yet, a connection is started instead.
                    isGoogleConnected ->
                        // auto connected
                        fetchTutorialOrAnimateOpening()
                    mSigningIn ->
                        // signing in
                        waitForGoogleSignIn = true
                    mTriedSignIn && initState == InitDataService.InitState.INIT_DB_ALREADY_UP_TO_DATE ->
                        // failed sign in and no db modifications
                        fetchTutorialOrAnimateOpening()
                    mTriedSignIn && initState == InitDataService.InitState.INIT_DB_LOADED ->
                        // failed sign in with db modifications
                        fetchTutorialOrAnimateOpening()
                    else ->
                        // other
                        mGoogleApiClient.connect()
                }
                // Stored after the branch so onConnectionFailed and onLevelListFetchFinish can
                // read it; polls are requested for both successful init states.
                initDataStateResult = initState
                AppLog.d("Start request polls")
                RequestPollsService.startMe(this, servicesResultReceiver)
            }
            InitDataService.InitState.INIT_ERROR -> AppLog.d("InitData", "Error")
            else -> throw UnsupportedOperationException("Unknown result init data: $initState")
        }
    }

    override fun onLevelListFetchFinish(resultData: Bundle) {
        // Progression loads only once per activity instance and only when signed in; the flag is
        // cleared before starting so a later level-list fetch does not load it again.
        if (isGoogleConnected && shouldLoadProgression) {
            shouldLoadProgression = false
            AppLog.d("Start load progression")
            LoadProgressionService.loadProgression(this, initDataStateResult, servicesResultReceiver)
        }
        // The level list is expected in the bundle; the fragment is told whether it should open a
        // level from the notification, which needs both the flag and the full set of notification
        // extras.
        val levelList = resultData.getParcelableArrayList<Level>("level_list")!!
        HomeLevelManager.setLevelList(levelList)
        bottomBarDelegate.currentFragment?.onLevelListFetchFinish(
            fromNotification && hasNecessaryExtrasToGoToLevelActivityFromNotification(intent.extras))
    }

    override fun onPollsFetchFinish() {
        AppLog.d("Finish request polls")
        super.onPollsFetchFinish()
        if (PollsManager.polls.isNotEmpty()){
            bottomBarDelegate.alertPolls()
        }
    }

    override fun onLoadProgressionFinish(resultData: Bundle) {
        AppLog.d("Finish load progression")
        super.onLoadProgressionFinish(resultData)

        // State 1 means the level list must be fetched again; any other state, including a missing
        // key (0), leaves it as is.
        val progressionResultState = resultData.getInt("key_progression_finish_state", 0)
        when (progressionResultState) {
            1 -> fetchLevelList()
            else -> {}
        }

        val codeVersion = SettingsManager.getVcodeInstall()
        // Only for installs whose recorded code is 98 or lower, a first save is pushed once and
        // marked in preferences; if preferences are unavailable the method returns without saving.
        if (codeVersion <= 98) {
            val didFirstSave = AppPrefs.prefsApp?.getBoolean("didFirstSave", false) ?: return
            if (!didFirstSave) {
                AppPrefs.editorApp?.putBoolean("didFirstSave", true)?.apply()
                SaveProgressionService.saveProgression(this)
            }
        }
    }


    override fun onDownloadThemeLevelsFinish(resultData: Bundle) {
        AppLog.d("Finish download theme levels")
        super.onDownloadThemeLevelsFinish(resultData)
        val downloadedThemeLevels = resultData.getParcelableArrayList<ThemeLevel>("downloaded_theme_levels")!!
        // The theme-level tab is flagged only when something new was downloaded and the tutorial
        // is done or not needed; the local fetch runs in every case so the list reflects the
        // download.
        if (downloadedThemeLevels.isNotEmpty() && isTutorialDoneOrNotNeeded()) {
            bottomBarDelegate.alertThemeLevels()
        }
        fetchThemeLevels()
    }

    override fun onFetchThemeLevelsFinish(resultData: Bundle) {
        AppLog.d("Finish fetch theme levels")
        super.onFetchThemeLevelsFinish(resultData)
        // The theme-level delegate is rebuilt from the fetched list before the fragment is
        // notified, so the fragment reads fresh data.
        HomeLevelManager.themeLevelDelegate.setup(resultData.getParcelableArrayList("KEY_THEME_LEVEL_LIST")!!)
        bottomBarDelegate.currentFragment?.onFetchThemeLevelsFinish()
    }

    override fun onDownloadCampaignFinish(resultData: Bundle) {
        AppLog.d("Finish download campaigns")
        super.onDownloadCampaignFinish(resultData)
        fetchCampaign()
    }

    override fun onFetchCampaignFinish(resultData: Bundle) {
        AppLog.d("Finish fetch campaign")
        super.onFetchCampaignFinish(resultData)
        bottomBarDelegate.currentFragment?.onFetchCampaignFinish(resultData.getParcelable<Campaign>("campaign"))
    }

    override fun onFetchTutorialFinish(resultData: Bundle) {
        super.onFetchTutorialFinish(resultData)
        val listThemeTutorial = resultData.getParcelableArrayList<Theme>("theme_list")!!
        // Keeps the existing tutorial level id, or 0 when none exists yet, and replaces only its
        // theme list.
        HomeLevelManager.tutorialLevel = TutorialLevel(HomeLevelManager.tutorialLevel?.tutorialLevelId ?: 0L, listThemeTutorial)
        bottomBarDelegate.currentFragment?.onFetchTutorialFinish()
    }

    private fun initData() {
        blockBackPressed = true
        // Handler() binds to the looper of the calling thread, here the main thread, so service
        // results reach this activity's callbacks on the UI thread.
        servicesResultReceiver = ServicesResultReceiver(Handler()).apply {
            setReceiver(this@MainActivity)
        }
        AppLog.d("Start init data")
        InitDataService.startMe(this, servicesResultReceiver)
    }

    private fun fetchTutorialOrAnimateOpening() {
        // The tutorial themes are fetched only when the A/B test allows the tutorial and it is
        // neither done nor skipped; otherwise the logo animation plays, but only if the levels tab
        // is showing.
        if (isABTestAllowingTutorial() && !isTutorialDoneOrNotNeeded()) {
            fetchTutorialThemes()
        } else {
            // Other animations
            if (bottomBarDelegate.currentFragment is LevelsFragment) {
                (bottomBarDelegate.currentFragment as LevelsFragment).showLogoWithAnimation()
            }
        }
    }

    fun fetchLevelList() {
        AppLog.d("Start fetch level list")
        FetchLevelListService.startMe(this, servicesResultReceiver)
    }

    fun downloadThemeLevels() {
        AppLog.d("Start download theme level")
        // The work intent carries the result receiver plus the current week of year and year from
        // the device calendar, so the download can target the current week.
        val intent = Intent()
        intent.putExtra("receiverTag", servicesResultReceiver)
        val cal = Calendar.getInstance()
        cal.time = Date()
        intent.putExtra("week", cal.get(Calendar.WEEK_OF_YEAR))
        intent.putExtra("year", cal.get(Calendar.YEAR))
        enqueueWork(DownloadThemeLevelsService::class.java, intent)
    }

    fun fetchThemeLevels() {
        AppLog.d("Start fetch theme levels")
        FetchThemeLevelsService.startMe(this, servicesResultReceiver)
    }

    fun refreshLevelFragment() {
        bottomBarDelegate.forceLevelFragment()
    }

    fun downloadCampaigns() {
        AppLog.d("Start download campaigns")
        val intent = Intent()
        intent.putExtra("receiverTag", servicesResultReceiver)
        enqueueWork(DownloadCampaignsService::class.java, intent)
    }

    fun fetchCampaign() {
        AppLog.d("Start fetch campaign")
        FetchCampaignService.startMe(this, servicesResultReceiver)
    }

    fun fetchTutorialThemes() {
        AppLog.d("Start fetch tuto themes")
        FetchThemesForTutorialLevelService.startMe(this, servicesResultReceiver)
    }

    fun showBottomBar() {
        // Slides the bar from one bar-height below its place up to translation 0 over 350 ms; the
        // banner is shown only after the slide ends.
        val animator = ValueAnimator.ofFloat(resources.getDimension(R.dimen.bottom_navigation_bar_height), 0f)
        animator.duration = 350
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { val bottomBar = findViewById<BottomNavigationView>(R.id.btv_bottom_bar)
            bottomBar?.translationY = animator.animatedValue as Float
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                adViewDelegate.showBanner("MainActivity")
            }
        })
        animator.start()
        // A tab_to_open extra selects a tab other than levels; without the extra the levels tab
        // stays selected.
        val fragmentToDisplayId = intent.getIntExtra("tab_to_open", R.id.btv_levels)
        if (fragmentToDisplayId != R.id.btv_levels) {
            bottomBarDelegate.selectButtonWithId(fragmentToDisplayId)
        }
    }

    private fun saveAdvertisingId() {
        // The advertising ID lookup blocks and is not allowed on the main thread, so it runs on a
        // separate thread.
        val thread = Thread {
            // The preference stores the ID itself and doubles as the done flag; because errors are
            // ignored and nothing is stored, a failed attempt is retried on the next launch.
            if (AppPrefs.prefsApp?.getString("localytics_advertising_info_is_tagged", null) == null) {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
                    if (adInfo != null) {
                        val advertisingId = adInfo.id
                        Log.i("Ads", "Advertising ID : $advertisingId")
                        TagManager.loca().profileAttributes().attribute(getString(R.string.loca_profil_tag_advertising_id), advertisingId).send()
                        AppPrefs.editorApp?.putString("localytics_advertising_info_is_tagged", advertisingId)?.commit()
                    }
                } catch (e: Exception) {
                    // ignored
                }
            }
        }
        thread.start()
    }

    fun unlockThemeLevelsTab() {
        bottomBarDelegate.unlockThemeLevels()
    }

    private fun tagOpen() {
        if (intent != null && intent.action != null) {
            var type: String? = null
            if (packageName + ".Intent.FROM_NOTIFICATION" == intent.getStringExtra("key_action")) {
                if (intent.getBooleanExtra("local", false)) {
                    val notifType = intent.getIntExtra("extra_notif_type", 0)
                    // Notification type 1 and 2 get their own labels; every other value, including
                    // the default 0, is tagged as plain joker.
                    var typeString = "joker"
                    when (notifType) {
                        1 -> typeString = "joker_monday"
                        2 -> typeString = "joker_themes "
                    }
                    TagManager.loca().event("LocalPushOpened").attribute("PushType", typeString).tag()
                    type = "local_notification"
                } else {
                    type = "push_notification"
                }
            } else if (Intent.ACTION_MAIN == intent.action) {
                type = "direct"
            }
            // A launch that is neither a notification nor ACTION_MAIN sends no launch event, but
            // the profile attributes below are still sent.
            if (type != null) {
                TagManager.loca().event("AppLaunch").attribute("Source", type).tag()
            }

            TagManager.loca()
                .profileAttributes()
                .attribute("ProgressionSaved", if (mGoogleApiClient.isConnected) "1" else "0")
                .attribute("StopAds", if (PlayerManager.isNoAdPlayer()) "true" else "false")
                .send()
        }
    }

    fun verifyAchievements() {
        // The retroactive pass runs once per install; the flag is written at the end so each
        // threshold achievement is evaluated only on the first call.
        val retroAchievementDone = AppPrefs.prefsApp?.getBoolean("retro_achievement_done", false) ?: false
        if (!retroAchievementDone) {
            var nbThemesLevelsDoneWithThreeStars = 0
            var totalAchievedStars = 0
            for (level in HomeLevelManager.levelList) {
                if (level.totalStarsUnlocked == 3) {
                    nbThemesLevelsDoneWithThreeStars++
                }
                totalAchievedStars += level.totalStarsUnlocked
            }
            // More than two three-star levels, so at least three, is enough for the level-2
            // achievement; for example, stars 3, 3, 3 and 1 give 3 three-star levels and 10 stars
            // in total.
            if (nbThemesLevelsDoneWithThreeStars > 2) {
                AchievementManager.unlockLevel2Achievement(mGoogleApiClient)
            }
            if (totalAchievedStars > 0) {
                AchievementManager.completedThemes10Achievement(mGoogleApiClient, totalAchievedStars)
                AchievementManager.completedThemes50Achievement(mGoogleApiClient, totalAchievedStars)
                AchievementManager.completedThemes200Achievement(mGoogleApiClient, totalAchievedStars)
            }
            if (nbThemesLevelsDoneWithThreeStars > 0) {
                AchievementManager.completedLevels50Achievement(mGoogleApiClient, nbThemesLevelsDoneWithThreeStars)
                AchievementManager.completedLevels100Achievement(mGoogleApiClient, nbThemesLevelsDoneWithThreeStars)
            }
            AppPrefs.editorApp?.putBoolean("retro_achievement_done", true)?.commit()
        }
        // Guards the index: the second level exists only when the list has at least two entries,
        // and this check runs on every call.
        if (!(HomeLevelManager.levelList.size <= 1)) {
            val levelTwo = HomeLevelManager.levelList[1] //get second level
            if (levelTwo.isUnlock) {
                AchievementManager.unlockLevel2Achievement(mGoogleApiClient)
            }
        }
    }

    /**
     * JvmOverloads gives Java callers overloads for the default parameters.
     */
    @JvmOverloads
    fun goToLevelActivity(level: Level?, theme: Theme? = null, answer: AnswerPrimary? = null, isLoadTheme: Boolean = false, fromNotification: Boolean = false) {
        // An unlocked level opens; a locked or null level shows the locked toast only when
        // multiple-stars progression is on, and otherwise nothing happens.
        when {
            level?.isUnlock == true -> {
                wentToLevelActivity = true
                HomeLevelManager.let { manager ->
                    LevelActivity.openMe(this, level, manager.lastLevelUnlocked, manager.getPreviousLevel(level.numLevel), manager.levelList.size,
                        manager.totalStarsUnlocked, isLoadTheme, theme, fromNotification, answer)
                }
            }
            AppManager.isMultipleStarsProgression() -> showPopupYouNeedToUnblockLevelToOpenIt(level)
        }
    }

    fun goToThemeLevelActivity(level: ThemeLevel, theme: Theme?, answerPrimary: AnswerPrimary?, fromNotification: Boolean) {
        wentToLevelActivity = true
        ThemeLevelActivity.openMe(this, level, HomeLevelManager.lastLevelUnlocked, theme, answerPrimary, fromNotification)
    }

    override fun onThemeLevelClick() {
        wentToLevelActivity = true
    }

    private fun showPopupYouNeedToUnblockLevelToOpenIt(level: Level?) {
        level ?: return
        val v = layoutInflater.inflate(R.layout.view_toast_level_locked, null)
        val textView: TextView = v.findViewById<TextViewBryantRegular>(R.id.tv_toast)!!
        // The toast text takes two numbers derived from the level; for level 4 they are (4 - 1) *
        // 2 = 6 and 4.
        textView.text = getString(R.string.toast_level_locked, (level.numLevel - 1) * 2, level.numLevel)
        textView.setTextColor(level.backgroundColor)
        v.findViewById<View>(R.id.v_separator)!!.setBackgroundColor(level.backgroundColor)
        val ivLock = v.findViewById<ImageView>(R.id.iv_lock)!!
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // uses of the same lock drawable.
        ivLock.drawable.mutate().setColorFilter(level.backgroundColor, PorterDuff.Mode.MULTIPLY)
        val shape = GradientDrawable()
        // GradientDrawable radii come in x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so the top corners are square and the bottom ones rounded.
        shape.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, v.resources.getDimension(R.dimen.radius_general), v.resources.getDimension(R.dimen.radius_general),
            v.resources.getDimension(R.dimen.radius_general), v.resources.getDimension(R.dimen.radius_general))
        shape.setColor(Color.WHITE)
        v.background = shape
        val toast = Toast(this)
        toast.view = v
        toast.duration = Toast.LENGTH_LONG
        toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        toast.show()
    }

    fun displayDialogEndAllThemes() {
        if (dialogEndAllThemesDisplayedInSession) {
            return
        }
        try {
            // The pending flag is cleared before showing; if show throws IllegalStateException,
            // for example after the state was saved, it is set again so onResumeFragments retries.
            displayingPopupEndAllThemes = false
            val endDialog = EndAllThemesDialog.newInstance(this, HomeLevelManager.getBackgroundColorOfLevel(HomeLevelManager.lastLevelUnlocked))
            endDialog.show(supportFragmentManager, "dialog_end_all_themes")
            dialogEndAllThemesDisplayedInSession = true
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            displayingPopupEndAllThemes = true
        } catch (e: NullPointerException) {
            // A NullPointerException is only reported to Crashlytics, without a retry.
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    override fun onShareEndAllThemes() {
        val title = getString(R.string.sharing_txt_title_share_app)
        val txt = String.format(getString(R.string.native_share_endgame_subject))
        val link = String.format(getString(R.string.native_share_endgame_body), getString(R.string.sharing_googleplay_link), getString(R.string.sharing_appstore_link))
        ShareUtils.shareApp(this, "text/plain", title, txt, link, null)
    }

    private fun hasNecessaryExtrasToGoToLevelActivityFromNotification(extras: Bundle?): Boolean {
        // Requires a level or a theme level, plus a theme and a primary answer; a null bundle
        // fails the first check and returns false.
        if (extras?.get("notification_level") == null && extras?.get("notification_theme_level") == null) {
            return false
        } else if (extras?.get("notification_theme") == null) {
            return false
        } else if (extras.get("notification_answer_primary") == null) {
            return false
        }
        return true
    }

    override fun onInventoryReceived(inventory: Inventory) {
        PremiumManager.onInventoryQueried(inventory)
    }

    override fun onCrossPromoWordAcademyEndAllThemes() {
        launchAppOrStore("com.lanrevio.wordacademy")
    }

    override fun onCrossPromo94DegreesEndAllThemes() {
        launchAppOrStore("com.ninetyfour.degrees.app")
    }

    override fun onConnectionFailed() {
        super.onConnectionFailed()
        // Only a failure during a deferred sign-in continues the opening, and only for the two
        // successful init states.
        if (waitForGoogleSignIn) {
            waitForGoogleSignIn = false
            when (initDataStateResult) {
                InitDataService.InitState.INIT_DB_LOADED ->
                    // db modifications
                    fetchTutorialOrAnimateOpening()
                InitDataService.InitState.INIT_DB_ALREADY_UP_TO_DATE ->
                    // not db modifications
                    fetchTutorialOrAnimateOpening()
                else -> {}
            }
        }
    }

    override fun onConnected() {
        super.onConnected()
        // A successful sign-in continues the opening that onInitDataFinish deferred.
        if (waitForGoogleSignIn) {
            waitForGoogleSignIn = false
            fetchTutorialOrAnimateOpening()
        }
    }

    private fun onCreateDebug() {
        // Locks the right drawer closed so it cannot be opened.
        val rightDrawer = findViewById<RecyclerView>(R.id.recycler_right_drawer)!!
        findViewById<DrawerLayout>(R.id.drawer_layout)!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawer)
    }

    fun onOpenedFromNotification() {
        // Cleared first so later level-list callbacks do not reopen the notification's level.
        fromNotification = false
        val levelFromNotification = intent.extras!!.get("notification_level")
        if (levelFromNotification != null) {
            // The type of the notification_level extra chooses the target: a Level opens the level
            // screen, a ThemeLevel opens the theme-level screen, and any other type is ignored.
            if (levelFromNotification is Level) {
                goToLevelActivity(
                    intent.extras!!.get("notification_level") as Level,
                    intent.extras!!.get("notification_theme") as Theme,
                    intent.extras!!.get("notification_answer_primary") as AnswerPrimary,
                    fromNotification = true
                )
            } else if (levelFromNotification is ThemeLevel) {
                goToThemeLevelActivity(
                    level = intent.extras!!.get("notification_level") as ThemeLevel,
                    theme = intent.extras!!.get("notification_theme") as Theme,
                    answerPrimary = intent.extras!!.get("notification_answer_primary") as AnswerPrimary,
                    true
                )
            }
        }
    }

    override fun initAdmobMediationInterstitial() {
        // On the very first run the flag is only written and no interstitial is created; from the
        // next creation onward one is created, given the listener and loaded.
        if (AppPrefs.prefsApp?.getBoolean("display_interstitial_after_first_time", false) == true) {
            createInterstitial(getString(R.string.interstitial_ad_id))
            setInterstitialAdListner(interstitilalAdListener)
            AppLog.d("[ADS] - before loadInterstitial")
            loadInterstitial()
            return
        }
        AppPrefs.editorApp?.putBoolean("display_interstitial_after_first_time", true)?.commit()
    }

    /**
     * Each of loaded, failed and opened sets initInterstitialLaunched, which onResume needs before
     * it will show anything; closing the ad loads the next one.
     */
    private val interstitilalAdListener = object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            initInterstitialLaunched = true
            TagManager.fp().putAttribute("interstitial_call", "ad_loaded", "true")
            TagManager.fp().stopTrace("interstitial_call")
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            initInterstitialLaunched = true
            AppLog.d("[ADS] - Ad failed to load")
            TagManager.fp().putAttribute("interstitial_call", "ad_loaded", "false")
            TagManager.fp().stopTrace("interstitial_call")
        }

        override fun onAdOpened() {
            super.onAdOpened()
            initInterstitialLaunched = true
            TagManager.loca().event("AdDisplayed").attribute("AdType", "Interstitial").attribute("Value", resources.getInteger(R.integer.inter_value)).tag()
        }

        override fun onAdClosed() {
            super.onAdClosed()
            mInterstiatialAdShowing = false
            AppLog.d("[ADS] onAdClosed, before loadInterstitial")
            loadInterstitial()
            TagManager.fp().stopTrace("interstitial_display")

        }
    }

    /**
     * Declared after the listener, but the listener only touches it inside callbacks, which run
     * after construction.
     */
    private var initInterstitialLaunched = false

    /**
     * Picasso holds its targets weakly, so this field keeps the target alive until the image
     * loads.
     */
    private var crossPromoTarget: Target? = null

    fun customDisplayInterstitial() {
        val crossPromo = CrossPromoManager.getFirstCrossPromo()
        // The cross-promo dialog is tried at most once per activity instance while a promo is
        // available; otherwise, and when its image fails to load, the interstitial is shown
        // instead.
        if (crossPromo != null && !isCrossPromoDisplayed) {
            val target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                    try {
                        val dialog = CrossPromoDialog.newInstance(crossPromo)
                        dialog.show(supportFragmentManager, "dialog_cross_promo")
                        // The promo is marked displayed only after show succeeds; if showing
                        // throws, the flag stays false and a later return can try again.
                        crossPromo.setDisplayed()
                        isCrossPromoDisplayed = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                    AppLog.d("[ADS] --> 2 - result: ${displayInterstitial("back_level")}")
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                }
            }
            crossPromoTarget = target
            Picasso.get().load(crossPromo.urlImage).into(target)
        } else {
            AppLog.d("[ADS] --> 1 - result: ${displayInterstitial("back_level")}")
        }
    }
}
