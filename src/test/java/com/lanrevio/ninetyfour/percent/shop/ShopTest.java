/*
 * Checks the shop through the app's screens under Robolectric: with no payment accepted, a coin
 * pack or the weekly premium bought from the home screen's shop tab leaves coins, no-ads and
 * premium as they were, while a rewarded video or a completed survey in the store screen adds
 * coins. The video is driven by calling the listener the app registered, the survey by clicking
 * the first item of each dialog. store() opens the store by deep link with 100 coins, and the
 * billing catalogue is emptied in finally because the service object is shared across the JVM.
 */
package com.lanrevio.ninetyfour.percent.shop;

import static com.lanrevio.ninetyfour.percent.joker.Play.click;
import static com.lanrevio.ninetyfour.percent.joker.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lanrevio.ninetyfour.percent.PremiumAskActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.StoreActivity;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.joker.Play;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.premium.PremiumManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopTest {

    /**
     * A one-time product, so it is added with type "inapp"; the weekly subscription uses "subs".
     */
    private static final String COINS_350 = "com.lanrevio.94percent.products.coins.tier_1";
    private static final String WEEKLY = "com.lanrevio.94percent.products.sub.premium.weekly";

    @Test
    public void aCoinPackOrPremiumBoughtInTheShopTabEndsUnpaidAndChangesNothing() {
        Activity home = Play.home();
        PlayerManager.setCoins(100);
        InAppBillingService billing = InAppBillingService.getInstance(home);
        // 990000 micros is 0.99 USD; the "$0.99" string is the text the shop row shows below.
        billing.addProduct(COINS_350, "inapp", "$0.99", 990000, "USD", "350 coins", "A bag of coins");
        billing.addProduct(WEEKLY, "subs", "$1.99", 1990000, "USD", "Premium", "No ads, coins every week");
        try {
            click(home.findViewById(R.id.btn_shop));
            // the shop's prices come from the store; restoring found no no-ads nor premium
            assertEquals("$0.99", text(home.findViewById(R.id.store_item_1).findViewById(R.id.tv_price)));
            assertEquals(View.VISIBLE, home.findViewById(R.id.store_item_no_pub).getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(R.id.store_item_premium).getVisibility());

            click(home.findViewById(R.id.store_item_1));
            // getBuyIntent answers USER_CANCELED because payments were never accepted, so the 100
            // coins stay as they are.
            Play.askedTheStore(R.string.sending_data);
            assertEquals(100, PlayerManager.getCoins());
            assertEquals("100", text(home.findViewById(R.id.tv_coins_count)));
            assertFalse(PlayerManager.isNoAdPlayer());

            // premium: the weekly offer, taken, ends unpaid
            click(home.findViewById(R.id.store_item_premium));
            ActivityController<? extends Activity> ask = Play.next(home);
            assertTrue(ask.get() instanceof PremiumAskActivity);
            // The label is built from the product's "$1.99" price.
            assertEquals("Subscribe for $1.99 a week", text(ask.get().findViewById(R.id.activity_ask_for_premium_subscribe)));
            click(ask.get().findViewById(R.id.activity_ask_for_premium_buy_button));
            assertEquals(Activity.RESULT_OK, shadowOf(ask.get()).getResultCode());
            Play.close(ask, home);
            Play.askedTheStore(R.string.sending_data);
            assertFalse(PremiumManager.INSTANCE.isPremium());
            assertFalse(PlayerManager.isPremium());
            // The premium row stays visible because no premium was bought.
            assertEquals(View.VISIBLE, home.findViewById(R.id.store_item_premium).getVisibility());
            assertEquals(100, PlayerManager.getCoins());
            // getPurchases lists only purchases that getBuyIntent stored after a payment; none was
            // made, so the subscription list is empty.
            assertTrue(billing.getPurchases(3, home.getPackageName(), "subs", null)
                    .getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST).isEmpty());
        } finally {
            billing.removeAllProducts();
        }
    }

    @Test
    public void aRewardedVideoWatchedInTheStoreAddsItsCoins() {
        Activity store = store();
        View video = store.findViewById(R.id.store_item_video);
        // while the video loads the row offers nothing
        assertFalse(video.hasOnClickListeners());
        // The test fires the app's own listener in the order a real video would: loaded, opened,
        // started, rewarded, closed.
        RewardedVideoAdListener ad = MobileAds.getRewardedVideoAdInstance(store).getRewardedVideoAdListener();
        ad.onRewardedVideoAdLoaded();
        Host.settle();
        click(video);
        ad.onRewardedVideoAdOpened();
        ad.onRewardedVideoStarted();
        // The item reports an amount of 1, yet the balance goes from 100 to 140.
        ad.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "coins";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        ad.onRewardedVideoAdClosed();
        Host.settle();
        assertEquals(140, PlayerManager.getCoins());
        assertEquals("140", text(store.findViewById(R.id.tv_coins_count)));
        // The store returns RESULT_OK with have_bought true, telling its caller the coins changed.
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertTrue(shadowOf(store).getResultIntent().getBooleanExtra("have_bought", false));
    }

    @Test
    public void aSurveyCompletedInTheStoreAddsItsCoins() {
        Activity store = store();
        View survey = store.findViewById(R.id.store_item_pollfish);
        assertEquals(View.VISIBLE, survey.getVisibility());
        click(survey);
        // The survey shows three dialogs in turn; each gets its first item clicked and a settle so
        // the next dialog appears.
        for (int question = 0; question < 3; question++) {
            AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(panel.isShowing());
            shadowOf(panel).clickOnItem(0);
            Host.settle();
        }
        // 100 coins from store() plus 150 for the survey.
        assertEquals(250, PlayerManager.getCoins());
        assertEquals("250", text(store.findViewById(R.id.tv_coins_count)));
        // A completed survey hides its row.
        assertEquals(View.GONE, survey.getVisibility());
    }

    /** The store opened by its deep link, 100 coins in hand. */
    private static Activity store() {
        Play.newProcess();
        PlayerManager.setCoins(100);
        // setPackage keeps the link inside the app instead of any other handler of the scheme.
        Activity link = Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ninetyfourpercent://open/store"))
                .setPackage(Host.app().getPackageName())).get();
        // The activity that received the link starts StoreActivity, checked here.
        Activity store = Play.next(link).get();
        assertTrue(store instanceof StoreActivity);
        return store;
    }
}
