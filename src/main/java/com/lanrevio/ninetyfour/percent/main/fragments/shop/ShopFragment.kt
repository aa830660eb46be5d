/*
 * Runs the store screen, where the player buys coin packs, a weekly premium subscription or ad
 * removal, or earns coins from a rewarded video or a Pollfish survey. Purchases go through
 * InAppBillingDelegate, which calls back the InAppBillingListener methods here; video rewards come
 * through RewardVideoDelegate callbacks, and survey events come through the listeners built in
 * getPollFishParamsBuilder. Each credit goes to PlayerManager first, and then
 * updateCountCoinsWithAnimation replays the counter rising from the old total to the new one.
 * Analytics traces are started in buyProduct and onResume and stopped by later callbacks, so the
 * start must come before the matching stop.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.shop

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction
import com.pollfish.interfaces.PollfishClosedListener
import com.pollfish.interfaces.PollfishOpenedListener
import com.pollfish.interfaces.PollfishSurveyCompletedListener
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener
import com.pollfish.interfaces.PollfishSurveyReceivedListener
import com.pollfish.interfaces.PollfishUserNotEligibleListener
import com.pollfish.main.PollFish
import com.lanrevio.ninetyfour.percent.BaseActivity
import com.lanrevio.ninetyfour.percent.GoogleGameServiceActivity
import com.lanrevio.ninetyfour.percent.OnRewardedAdListener
import com.lanrevio.ninetyfour.percent.PremiumAskActivity
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.RewardVideoDelegate
import com.lanrevio.ninetyfour.percent.SettingsActivity
import com.lanrevio.ninetyfour.percent.analytic.firebase.FirebaseAnalyticsManager
import com.lanrevio.ninetyfour.percent.appcontroller.AppController
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs
import com.lanrevio.ninetyfour.percent.customview.StoreItem
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular
import com.lanrevio.ninetyfour.percent.inapp.Inventory
import com.lanrevio.ninetyfour.percent.main.fragments.MainActivityFragment
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager
import com.lanrevio.ninetyfour.percent.manager.InAppBillingManager
import com.lanrevio.ninetyfour.percent.manager.PlayerManager
import com.lanrevio.ninetyfour.percent.manager.ProfileManager
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingCoins
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingNoAd
import com.lanrevio.ninetyfour.percent.model.inapp.InAppBillingPremium
import com.lanrevio.ninetyfour.percent.model.store.PollfishStoreItem
import com.lanrevio.ninetyfour.percent.model.store.RewardStoreItem
import com.lanrevio.ninetyfour.percent.premium.PremiumManager
import com.lanrevio.ninetyfour.percent.save.service.SaveProgressionService
import com.lanrevio.ninetyfour.percent.utils.ColorUtils
import com.lanrevio.ninetyfour.percent.utils.CreditCoinsAnimator
import com.gardenor.analytics.TagManager
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID

/**
 * Host activity must be a BaseActivity, because onCreate casts it. If the host implements
 * ShopOpenedForResult, it is told whenever coins or premium are granted.
 */
class ShopFragment : MainActivityFragment(), OnRewardedAdListener, StoreItem.StoreItemListener,
  InAppBillingListener {

  private lateinit var inAppBillingManager: InAppBillingManager
  private var inAppBillingDelegate: InAppBillingDelegate? = null

  /**
   * Set only by onRewardVideoAdRewarded and cleared when a new ad loads. onRewardVideoAdClosed
   * reads it to decide whether to play the coin animation.
   */
  private var mDidReward: Boolean = false
  /**
   * Number of setWaitScreen(true) calls not yet matched by a false call. The dialog is created
   * only when this is 0 and dismissed only when it drops from 1.
   */
  private var mCountSetWaitScreenTrueCalled = 0
  /**
   * Last sku passed to buyProduct. It survives recreation through onSaveInstanceState so that
   * complain can still tag the failed item.
   */
  private var lastSku: String? = null
  private var mProgressDialog: ProgressDialog? = null
  private var rewardVideoDelegate: RewardVideoDelegate? = null
  /**
   * Set by the survey-completed and not-eligible listeners, and read when the Pollfish panel
   * closes to decide on the coin animation.
   */
  private var isSurveyCompleted: Boolean = false
  /**
   * Three states: null while unknown, false once the not-eligible listener fires, and true when a
   * completed survey closes while still null.
   */
  private var isUserElligibleToPollFishPoll: Boolean? = null

  private var numLevel: Int = 0
  private var themeId: Long = 0
  /**
   * Only gates the "no purchase restored" toasts.
   */
  private var restorePurshase: Boolean = false
  /**
   * A fresh UUID for each rewarded-ad request, logged with that request in loadRewardedVideoAd.
   */
  private var currentRewardedId = ""

  /**
   * Keeps "NotSet" only when the fragment has no arguments. "tab_bar" picks the menu button, and
   * an empty value turns off every tagEvent call.
   */
  private var source: String = "NotSet"

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflated with no parent view; the fragment container attaches the returned view.
    return View.inflate(context, R.layout.fragment_shop, null)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val arg = arguments
    if (arg != null) {
      numLevel = arg.getInt(NUM_LEVEL)
      themeId = arg.getLong(THEME_ID)
      restorePurshase = arg.getBoolean(RESTORE_PURCHASE)
      // A missing SOURCE becomes an empty string, which silences tagEvent.
      source = arg.getString(SOURCE)?: ""
    }
    // The cast throws ClassCastException if the host is not a BaseActivity.
    inAppBillingDelegate = InAppBillingDelegate(activity as BaseActivity, this)
    inAppBillingManager = InAppBillingManager.get(requireContext())

    // Without a context no delegate is made, and every later reward call is skipped through the ?.
    // operator.
    context?.let {context ->
      rewardVideoDelegate = RewardVideoDelegate(WeakReference(context), this,
        getString(R.string.localytics_screen_store))
    }

    if (savedInstanceState != null) {
      // Restores the sku saved in onSaveInstanceState.
      lastSku = savedInstanceState.getString("lastSku")
    }

    // Window.statusBarColor needs Lollipop. The coin color is passed through
    // ColorUtils.setColorMinusBrightness with 0.2f before being applied.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      activity?.let { activity ->
        val coinBackGroundColor = ColorUtils.setColorMinusBrightness(
          ContextCompat.getColor(
            activity,
            R.color.coin_color
          ), 0.2f
        )
        activity.window?.statusBarColor = coinBackGroundColor
      }
    }
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Sets up the store items before the toolbar button is added and the coin count is shown.
    updateUi()

    if(source == "tab_bar"){
      addToolbarLeftButton(R.layout.merge_menu_button, R.id.ib_left){
        // Falls back to the first level's background color when no level is unlocked, which needs
        // levelList to hold at least one level.
        SettingsActivity.openMeForResults(activity as GoogleGameServiceActivity,
          HomeLevelManager.lastLevelUnlocked?.backgroundColor ?: HomeLevelManager.levelList[0].backgroundColor)
      }
    } else {
      addToolbarLeftButton(R.layout.merge_back_button, R.id.ib_back){
        (activity as BaseActivity).backOnClick(view.findViewById<ImageButton>(R.id.ib_back))
      }
    }

    updateCountCoins()
  }

  override fun onStart() {
    super.onStart()
    // Requests a rewarded ad each time the fragment starts.
    rewardVideoDelegate?.loadVideoAd()
  }

  override fun onDestroy() {
    super.onDestroy()
    inAppBillingDelegate?.onDestroy()

    mProgressDialog?.cancel()
    rewardVideoDelegate?.onDestroy()
  }

  override fun onPause() {
    super.onPause()
    rewardVideoDelegate?.onPause()
  }

  override fun onResume() {
    super.onResume()
    rewardVideoDelegate?.onResume()
    // Coins may have changed while the screen was hidden, so the count is reread.
    updateCountCoins()

    // This trace is stopped by either the survey-received listener or the survey-not-available
    // listener, with poll_loaded set to "true" or "false".
    TagManager.fp().startTrace(POLLFISH_CALL_TRACE)
    PollFish.initWith(activity, getPollFishParamsBuilder("YOUR_POLLFISH_API_KEY"))
    // Hides the panel right after initialization, so the survey only shows up as the pollfish
    // store item once a survey is received.
    PollFish.hide()
    TagManager.loca().tagScreen(getString(R.string.localytics_screen_store))
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The billing delegate sees every result before the premium check below.
    inAppBillingDelegate?.onActivityResult(requestCode, resultCode, data)

    // 5555 is the request code used by showPremiumPopup. A RESULT_OK from PremiumAskActivity
    // starts the weekly premium purchase.
    if (requestCode == 5555) {
      if (resultCode == Activity.RESULT_OK) {
        buyPremium()
      }
    }
  }

  /**
   * Inflates layoutId into fl_action_bar, then looks for buttonId inside the bar. If that id is
   * not in the inflated layout, no listener is attached and the button stays as inflated.
   */
  private fun addToolbarLeftButton(layoutId: Int, buttonId: Int, onClick: () -> Unit) {
    val inflater = LayoutInflater.from(context)
    val actionBarLayout = requireView().findViewById<FrameLayout>(R.id.fl_action_bar)!!
    inflater.inflate(layoutId, actionBarLayout, true)

    actionBarLayout.findViewById<ImageButton>(buttonId)?.let {
      it.setOnClickListener { onClick() }
      it.visibility = View.VISIBLE
    }
  }

  // COINS
  fun updateCountCoins() {
    // Shows the stored total with no animation. It is also used to settle the counter at the end
    // of a coin animation.
    view?.findViewById<TextViewBryantRegular>(R.id.tv_coins_count)?.text =
      PlayerManager.getCoins().toString()
  }


  /**
   * Called once per animation step, after PlayerManager has already been credited, so the starting
   * value is the current total minus the item's amount. Example: 150 coins after a 100-coin
   * credit, with totalInterval 4 and intervalIndex 2, gives 50 + 2 × 25 = 100.
   */
  fun updateCountCoinWhileAnimate(storeItem: StoreItem, intervalIndex: Int, totalInterval: Int) {

    // Guards the division below against a zero step count.
    if (totalInterval == 0) {
      return
    }
    val inAppBillingItem = storeItem.inAppBillingItem
    val coinsAmount = inAppBillingItem?.coinsAmount ?: 0
    val coinCountBefor = PlayerManager.getCoins() - coinsAmount
    // Integer division can fall short. For 100 coins over 3 steps the last step shows 50 + 99 =
    // 149, and updateCountCoins then corrects the counter to 150.
    val coinsCount = coinCountBefor + intervalIndex * (coinsAmount / totalInterval)
    view?.findViewById<TextViewBryantRegular>(R.id.tv_coins_count)?.text = coinsCount.toString()
  }

  private fun updateCountCoinsWithAnimation(sku: String) {
    // The sku must match one of the seven items in getStoreItemWithSku; otherwise first throws
    // NoSuchElementException.
    val storeItem = getStoreItemWithSku(sku)

    val animator = CreditCoinsAnimator()
    // The per-step callback moves the counter, and the final callback sets the real total.
    animator.listener = object : CreditCoinsAnimator.CreditCoinsAnimatorListener {
      override fun onCoinAnimationFinish(currentIndex: Int, totalNumber: Int) {
        updateCountCoinWhileAnimate(storeItem, currentIndex, totalNumber)
      }

      override fun onAllCoinsAnimationFinish() {
        // The survey item is hidden only after its reward animation ends.
        if (sku == "pollfish_sku") {
          view?.findViewById<StoreItem>(R.id.store_item_pollfish)?.visibility = View.GONE
        }
        updateCountCoins()
      }
    }

    // Coins fly from the item's iv_drawable to the tv_coins_count counter inside the root layout,
    // animCoinCount of them per item.
    animator.start(
      requireView().findViewById<ConstraintLayout>(R.id.cl_root_store_fragment)!!.context,
      requireView().findViewById<ConstraintLayout>(R.id.cl_root_store_fragment)!!,
      storeItem.findViewById<ImageView>(R.id.iv_drawable)!!,
      requireView().findViewById<TextViewBryantRegular>(R.id.tv_coins_count)!!,
      storeItem.animCoinCount
    )
  }

  /**
   * Only the five coin packs, the video item and the pollfish item are searched, so premium and
   * no-ad skus have no animation. Null views are skipped by the ?. chain in the predicate.
   */
  private fun getStoreItemWithSku(sku: String): StoreItem {
    return arrayOf(
      requireView().findViewById<StoreItem>(R.id.store_item_1),
      requireView().findViewById<StoreItem>(R.id.store_item_2),
      requireView().findViewById<StoreItem>(R.id.store_item_3),
      requireView().findViewById<StoreItem>(R.id.store_item_4),
      requireView().findViewById<StoreItem>(R.id.store_item_5),
      requireView().findViewById<StoreItem>(R.id.store_item_video),
      requireView().findViewById<StoreItem>(R.id.store_item_pollfish)
    ).first { it?.inAppBillingItem?.sku == sku }!!
  }


  // POLLFISH

  private fun getPollFishParamsBuilder(apiKey: String): PollFish.ParamsBuilder {
    // The listeners capture this fragment, and their view?. lookups skip UI changes once the view
    // is gone.
    return PollFish.ParamsBuilder(apiKey)
      .releaseMode(true).customMode(true)
      .pollfishSurveyReceivedListener(object : PollfishSurveyReceivedListener {
        override fun onPollfishSurveyReceived(p0: Boolean, p1: Int) {
          TagManager.fp().putAttribute(POLLFISH_CALL_TRACE, POLLFISH_LOADED_PARAM, "true")
          TagManager.fp().stopTrace(POLLFISH_CALL_TRACE)

          // A survey is ready, so the item that opens it is shown.
          view?.findViewById<StoreItem>(R.id.store_item_pollfish)?.visibility = View.VISIBLE
        }
      })
      .pollfishSurveyNotAvailableListener(object : PollfishSurveyNotAvailableListener {
        override fun onPollfishSurveyNotAvailable() {
          TagManager.fp().putAttribute(POLLFISH_CALL_TRACE, POLLFISH_LOADED_PARAM, "false")
          TagManager.fp().stopTrace(POLLFISH_CALL_TRACE)
        }
      })
      .pollfishSurveyCompletedListener(object : PollfishSurveyCompletedListener {
        override fun onPollfishSurveyCompleted(p0: Boolean, p1: Int) {
          // Coins are credited right away, but the animation waits for the panel to close.
          isSurveyCompleted = true
          rewardAfterPollFish()
        }
      })
      .pollfishUserNotEligibleListener(object : PollfishUserNotEligibleListener {
        override fun onUserNotEligible() {
          // A player who is not eligible is rewarded all the same, and the survey item is removed.
          isUserElligibleToPollFishPoll = false
          isSurveyCompleted = true
          rewardAfterPollFish()
          view?.findViewById<StoreItem>(R.id.store_item_pollfish)?.visibility = View.GONE
        }
      })
      .pollfishOpenedListener(object : PollfishOpenedListener {
        override fun onPollfishOpened() {
          TagManager.loca().event("AdDisplayed").attribute("AdType", "Pollfish")
            .attribute("Value", 0).tag()
        }
      })
      .pollfishClosedListener(object : PollfishClosedListener {
        override fun onPollfishClosed() {
          PollFish.hide()
          if (isSurveyCompleted) {
            // A completed survey with no not-eligible callback counts as eligible.
            if (isUserElligibleToPollFishPoll == null) {
              isUserElligibleToPollFishPoll = true
            }
            // Animates with the pollfish_sku item, whose amount is subtracted from the total
            // already credited.
            updateCountCoinsWithAnimation("pollfish_sku")
            tagEvent("pollfish")
          }
          // Maps the three-state flag to "unknown", "yes" or "no" for both analytics calls below.
          val userPollElligibilty = when (isUserElligibleToPollFishPoll) {
            null -> "unknown"
            true -> "yes"
            else -> "no"
          }

          TagManager.fp().putAttributes(
            POLLFISH_DISPLAY_TRACE, hashMapOf(
              POLLFISH_COMPLETED_PARAM to isSurveyCompleted.toString(),
              POLLFISH_ELLIGIBLE_PARAM to userPollElligibilty
            )
          )
          TagManager.fp().stopTrace(POLLFISH_DISPLAY_TRACE)
          TagManager.loca().event("Pollfish").attribute("Eligible", userPollElligibilty)
            .attribute("Finished", if (isSurveyCompleted) "yes" else "no").tag()

        }
      })
      .build()
  }

  private fun rewardAfterPollFish() {
    // getString below needs an attached fragment, so detached callbacks give no reward.
    if (!isAdded) {
      return
    }
    Toast.makeText(
      context,
      getString(R.string.shop_reward_message, ProfileManager.getCoinsCountPollfish()), Toast.LENGTH_SHORT
    ).show()
    // Credits the same amount that the toast just showed.
    PlayerManager.creditCoins(ProfileManager.getCoinsCountPollfish())
    if (activity is ShopOpenedForResult) {
      (activity as ShopOpenedForResult).setShopResult()
    }
  }

  // REWARD VIDEO AD




  private fun loadRewardedVideoAd() {
    // Asks for the next ad, logs the request with a new id, then redraws the video item.
    rewardVideoDelegate?.loadVideoAd()
    currentRewardedId = UUID.randomUUID().toString()
    FirebaseAnalyticsManager.logAdRequest(
      currentRewardedId,
      "rewarded",
      getString(R.string.rewarded_ad_unit)
    )
    refreshRewardStatus()
  }

  private fun refreshRewardStatus() {
    // Rebuilds the video item from the delegate's current status and ad. If the view or delegate
    // is missing, nothing happens or null values are passed.
    view?.findViewById<StoreItem>(R.id.store_item_video)?.apply {
      setup(
        this@ShopFragment,
        RewardStoreItem(
          requireContext(),
          rewardVideoDelegate?.rewardStatus
        ), 2, rewardVideoDelegate?.videoAd
      )
    }
  }

  override fun onRewardVideoAdLoaded(ad: Any) {
    // A freshly loaded ad starts with no reward earned.
    mDidReward = false
    refreshRewardStatus()
  }

  override fun onRewardVideoAdOpened(ad: Any) {
  }

  override fun onRewardVideoAdClosed(rewarded: Boolean) {
    // Coins were already credited in onRewardVideoAdRewarded; this only replays the counter.
    if (mDidReward) {
      updateCountCoinsWithAnimation("reward_sku")
    }
    TagManager.loca()
      .event("RewardVideo").attribute("RewardCompleted", if (mDidReward) "yes" else "no")
      .attribute("RewardFrom", "store").attribute("RewardContext", "store").tag()
    // Every close immediately queues the next ad.
    loadRewardedVideoAd()
  }

  override fun onRewardVideoAdRewarded(amount: Int) {
    mDidReward = true
    Toast.makeText(
      context,
      getString(R.string.shop_reward_video_message, ProfileManager.getPriceJokerLetters()), Toast.LENGTH_SHORT
    ).show()
    // Credits the getPriceJokerLetters amount, which is the same value shown in the toast.
    PlayerManager.creditCoins(ProfileManager.getPriceJokerLetters())
    refreshRewardStatus()
    if (activity is ShopOpenedForResult) {
      (activity as ShopOpenedForResult).setShopResult()
    }

    tagEvent("rewardvideo")
    // A fixed Adjust event token is reported for each rewarded-video reward.
    val event = AdjustEvent("33tj8e")
    Adjust.trackEvent(event)
  }

  override fun onRewardVideoAdFailedToLoad() {
    refreshRewardStatus()
  }

  fun buyPremium() {
    // Same weekly subscription sku that updateUi looks up for the premium item.
    buyProduct("com.lanrevio.94percent.products.sub.premium.weekly")
  }

  private fun sendDataToTracker(dataToSend: HitBuilders.ScreenViewBuilder) {

    // A null tracker makes both tracker calls below do nothing.
    val tracker = AppController.instance.getTracker(AppController.TrackerName.APP_TRACKER)
    // The screen name comes from a string resource named after the package and this class.
    // getIdentifier returns 0 when there is no such resource, getString(0) then throws, and the
    // catch supplies the fallback name.
    val screenName = try {
      getString(
        resources.getIdentifier(
          this.activity!!.packageName + "." + this::class.java.simpleName,
          "string", activity!!.packageName)
      )
    } catch (e: Exception) {
      e.printStackTrace()
      "Unknow View"
    }

    tracker?.setScreenName(screenName)
    tracker?.send(dataToSend.build())
  }

  private fun tagEvent(inAppId: String, isError: Boolean = false) {
    // An empty source suppresses all store tagging.
    if (!TextUtils.isEmpty(source)) {
      TagManager.loca().event("Store").attribute("StoreFrom", source)
        .attribute("CoinsAvailable", PlayerManager.getCoins()).attribute("InAppId", inAppId)
        .attribute("ConfirmationMessage", if (isError) "error" else "yes").tag()
    }
  }

  override fun updateUi() {
    // PREMIUM
    val isPremium = PremiumManager.isPremium()
    val inAppPremium = inAppBillingManager.getInAppBillingItem("com.lanrevio.94percent.products.sub.premium.weekly")
    // The premium item appears only when its sku is known and the player is not premium yet.
    if (inAppPremium != null && !isPremium) {
      view?.findViewById<StoreItem>(R.id.store_item_premium)?.setup(this, inAppPremium, 0)
    } else requireView().findViewById<StoreItem>(R.id.store_item_premium)!!.visibility = View.GONE

    // COINS
    val inApps = inAppBillingManager.getInAppCoinsItems()
    view?.findViewById<StoreItem>(R.id.store_item_1)?.setup(this, inApps[0], 5)
    view?.findViewById<StoreItem>(R.id.store_item_2)?.setup(this, inApps[1], 7)
    view?.findViewById<StoreItem>(R.id.store_item_3)?.setup(this, inApps[2], 9)
    view?.findViewById<StoreItem>(R.id.store_item_4)?.setup(this, inApps[3], 12)
    view?.findViewById<StoreItem>(R.id.store_item_5)?.setup(this, inApps[4], 15)

    // NO PUB
    val inAppNoPub = inAppBillingManager.getInAppBillingItem("com.lanrevio.94percent.products.stopads")
    // Ad removal is hidden for players who already have it or who are premium.
    if (inAppNoPub != null && !PlayerManager.isNoAdPlayer() && !isPremium) {
      view?.findViewById<StoreItem>(R.id.store_item_no_pub)?.setup(this, inAppNoPub, 0)
    } else view?.findViewById<StoreItem>(R.id.store_item_no_pub)?.visibility = View.GONE

    // REWARD VIDEO
    view?.findViewById<StoreItem>(R.id.store_item_video)?.setup(
      this,
      RewardStoreItem(requireContext(), rewardVideoDelegate?.rewardStatus),
      2, rewardVideoDelegate?.videoAd
    )

    // POLLFISH
    view?.findViewById<StoreItem>(R.id.store_item_pollfish)
      ?.setup(this, PollfishStoreItem(requireContext()), 3)

  }


  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // You can add lastSku to make work complain to user if item is manage
    outState.putString("lastSku", lastSku)
  }

  override fun setWaitScreen(set: Boolean) {
    // Nested calls share one dialog. Example: true, true, false, false shows the dialog once, and
    // it is dismissed on the second false, when the count goes from 1 to 0.
    if (set) {
      if (mCountSetWaitScreenTrueCalled == 0) {
        val dialog = ProgressDialog(context)
        dialog.setMessage(getString(R.string.sending_data))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        mProgressDialog = dialog
        mProgressDialog!!.show()
      }
      mCountSetWaitScreenTrueCalled++
    } else {
      // With no dialog ever created, a false call leaves the counter unchanged.
      if (mProgressDialog != null) {
        if (mCountSetWaitScreenTrueCalled == 1 && mProgressDialog != null) {
          mProgressDialog!!.dismiss()
        }
        mCountSetWaitScreenTrueCalled--
      }
    }
  }

  override fun buyProduct(sku: String) {
    // TRACE_VALID_IAP is stopped in onManagedProductConsumeFinished or onProductCanceled.
    TagManager.fp().startTrace(TRACE_VALID_IAP)
    lastSku = sku
    inAppBillingDelegate?.buyProduct(sku)
  }

  override fun onBeforeUnmanagedProductConsume(sku: String) {
    // Only coin packs are handled. Coins are credited before the animation because
    // updateCountCoinWhileAnimate subtracts the amount from the already updated total. Buying
    // coins also marks the player as no-ad.
    val inApp = inAppBillingManager.getInAppBillingItem(sku)
    if (inApp is InAppBillingCoins) {
      SoundManager.getInstance().playPiece()
      PlayerManager.creditCoins(inApp.coinsAmount)
      PlayerManager.setNoAdPlayer(true)
      updateCountCoinsWithAnimation(sku)
    }

  }

  override fun onUnmanagedProductConsumeFinished(sku: String, transactionId: String, itemType: String) {
    val inApp = inAppBillingManager.getInAppBillingItem(sku)
    if (inApp is InAppBillingCoins) {
      // Saves progress and confirms the coin purchase before the theme and analytics bookkeeping.
      SaveProgressionService.saveProgression(context)
      Toast.makeText(
        context,
        getString(R.string.buy_coins_success_message),
        Toast.LENGTH_LONG
      ).show()

      // A themeId of 0 means the shop was not opened for a theme, so the per-theme preferences are
      // left alone.
      if (themeId != 0L) {
        // Keys are built by formatting themeId into the pattern, so themeId 12 gives
        // "in_app_bought_for_theme_12_pref".
        AppPrefs.editorApp?.putInt(
          String.format(Locale.getDefault(), IN_APP_THEME_PREF, themeId),
          AppPrefs.prefsApp?.getInt(
            String.format(Locale.getDefault(), IN_APP_THEME_PREF, themeId),
            0
          ) ?: 1
        )?.commit()
        val inAppDetail: String? = AppPrefs.prefsApp?.getString(
            String.format(Locale.getDefault(), IN_APP_DETAILS_PREF, themeId),
            ""
          )
        // An empty stored string splits to one empty entry, which dropLastWhile removes. The sku
        // is therefore appended only when the list already holds at least one entry.
        val inAppDetailArray = inAppDetail?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()

        if (inAppDetailArray?.isNotEmpty() == true) {
          // Blank entries are dropped and each entry is trimmed of characters up to and including
          // space.
          val list = inAppDetailArray.filter { it.isNotEmpty() }
            .map { it.trim { char -> char <= ' ' } }.toMutableList()
          list.add(sku)
          // The list's toString has its brackets stripped, so a stored "x,y" becomes "x, y, sku".
          // The extra spaces are trimmed off on the next read.
          val detailsText = list.toString().substring(1, list.toString().length - 1)
          AppPrefs.editorApp?.putString(
            String.format(Locale.getDefault(), IN_APP_DETAILS_PREF, themeId),
            detailsText
          )?.commit()
        }
      }
      AppPrefs.editorApp?.putBoolean(ShopFragment.INCENTIVE_WHEEL_DISPLAYED, true)?.commit()

      if (activity is ShopOpenedForResult) {
        (activity as ShopOpenedForResult).setShopResult()
      }

      // GOOGLE ANALYTICS
      ShopTaggingHelper.sendPurchaseEventFb(
        inApp.storePriceMicro / 1000000f,
        inApp.currencyCode ?: "", inApp.sku, numLevel, themeId
      )

      // The product and purchase action are labelled so that the innermost builder can attach both
      // before sending through sendDataToTracker.
      with(Product()) product@{
        setId(inApp.sku)
        setName(inApp.title)
        setCategory(itemType)
        setPrice((inApp.storePriceMicro / 1000000f).toDouble())
        setQuantity(1)

        with(ProductAction(ProductAction.ACTION_PURCHASE)) action@{
          setTransactionId(transactionId)
          with(HitBuilders.ScreenViewBuilder()) {
            addProduct(this@product)
            setProductAction(this@action)
            sendDataToTracker(this)
          }
        }
      }

      tagEvent(sku)

    }
  }

  override fun onManagedProductConsumeFinished(sku: String, transactionId: String, itemType: String, fromRestore: Boolean) {

    // Callbacks that arrive after the fragment is detached are ignored.
    if (!isAdded) {
      return
    }

    val inApp = inAppBillingManager.getInAppBillingItem(sku)
    when (inApp) {
      is InAppBillingPremium -> {
        SoundManager.getInstance().playPiece()
        val activity = (activity as? ShopOpenedForResult)
        activity?.setShopResult()

        AppPrefs.editorApp?.putBoolean(INCENTIVE_WHEEL_DISPLAYED, true)?.commit()
        // Premium purchases close the TRACE_VALID_IAP trace started in buyProduct as a successful
        // buy.
        TagManager.fp().putAttribute(TRACE_VALID_IAP, "buy", "true")
        TagManager.fp().putAttribute(TRACE_VALID_IAP, "error", "false")
        TagManager.fp().stopTrace(TRACE_VALID_IAP)

        tagEvent(sku)
        TagManager.loca().event("Premium").attribute("SubscriptionFrom", "Shop").tag()
      }
      is InAppBillingNoAd -> {
        // A player already flagged as no-ad skips everything below, including the trace update.
        if (PlayerManager.isNoAdPlayer()) {
          return
        }
        SoundManager.getInstance().playPiece()
        PlayerManager.setNoAdPlayer(true)
        // Drops the ad-removal product from the manager, and the item is hidden here as well.
        inAppBillingManager.removeInAppBillingNoAd()
        view?.findViewById<StoreItem>(R.id.store_item_no_pub)?.visibility = View.GONE
        // Restored purchases are not tagged as store events.
        if (!fromRestore) {
          tagEvent(sku)
        }
        TagManager.fp().putAttribute(TRACE_VALID_IAP, "buy", "true")
        TagManager.fp().putAttribute(TRACE_VALID_IAP, "error", "false")
        TagManager.fp().stopTrace(TRACE_VALID_IAP)
      }
      else -> if (inApp == null && fromRestore && restorePurshase)
        Toast.makeText(
          context,
          getString(R.string.no_purchase_restored), Toast.LENGTH_LONG
        ).show()
    }

  }

  override fun onNoManagedProductToRestore() {
    if (restorePurshase)
      Toast.makeText(
        context, getString(R.string.no_purchase_restored), Toast.LENGTH_LONG
      ).show()
  }

  override fun onProductCanceled() {
    // A cancelled purchase closes the trace as no buy and no error.
    TagManager.fp().putAttribute(TRACE_VALID_IAP, "buy", "false")
    TagManager.fp().putAttribute(TRACE_VALID_IAP, "error", "false")
    TagManager.fp().stopTrace(TRACE_VALID_IAP)
  }

  override fun complain(message: String) {
    // Runs the interface's default complain first, then tags the failed sku as an error if one was
    // bought.
    super<InAppBillingListener>.complain(message)

    if (lastSku != null)
      tagEvent(lastSku!!, true)
  }

  override fun onInventoryReceived(inventory: Inventory) {

  }

  override fun showPremiumPopup() {
    // The result comes back to onActivityResult with code 5555.
    startActivityForResult(Intent(context, PremiumAskActivity::class.java), 5555)
  }

  companion object {
    private const val NUM_LEVEL = "num_level"
    private const val RESTORE_PURCHASE = "restore_purchase"
    private const val SOURCE = "source"
    private const val POLLFISH_CALL_TRACE = "pollfish_call"
    private const val POLLFISH_DISPLAY_TRACE = "pollfish_display"
    private const val POLLFISH_LOADED_PARAM = "poll_loaded"
    private const val POLLFISH_COMPLETED_PARAM = "poll_completed"
    private const val POLLFISH_ELLIGIBLE_PARAM = "user_eligible"
    private const val TRACE_VALID_IAP = "valid_iap"
    /**
     * %d takes themeId in both theme keys.
     */
    private const val IN_APP_THEME_PREF = "in_app_bought_for_theme_%d_pref"
    private const val IN_APP_DETAILS_PREF = "in_app_details_for_theme_%d_pref"
    private const val INCENTIVE_WHEEL_DISPLAYED = "incentive_wheel_displayed"

    private const val THEME_ID = "theme_id"

    /**
     * Everything stored here is read back in onCreate. numLevel and themeId only reach purchase
     * analytics and theme preferences.
     */
    fun getInstance(source: String, numLevel: Int = 0, themeId: Long = 0, restorePurchase: Boolean = false): ShopFragment {

      return ShopFragment().apply { arguments = Bundle().apply {
        putInt(NUM_LEVEL, numLevel)
        putLong(THEME_ID, themeId)
        putBoolean(RESTORE_PURCHASE, restorePurchase)
        putString(SOURCE, source)
      }}
    }
  }

}
