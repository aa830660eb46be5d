/*
 * Drives the app under Robolectric to show that premium offered from the joker dialog or from the
 * paywall never ends paid, and that premium saved by an earlier run is dropped once the store is
 * asked. The billing service is one object for the JVM, from getInstance, so products a test adds
 * are removed in a finally block. No test calls setPaymentsAccepted, so getBuyIntent answers
 * USER_CANCELED for a listed product and every purchase ends unpaid. lastRunPremium rewrites
 * PremiumManager's fields by reflection and must run before the app launches.
 */
package com.lanrevio.ninetyfour.percent.shop;

import static com.lanrevio.ninetyfour.percent.joker.Play.click;
import static com.lanrevio.ninetyfour.percent.joker.Play.in;
import static com.lanrevio.ninetyfour.percent.joker.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.InAppBillingService;
import com.lanrevio.ninetyfour.percent.PremiumAskActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.joker.Play;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;
import com.lanrevio.ninetyfour.percent.premium.PaywallActivity;
import com.lanrevio.ninetyfour.percent.premium.PremiumManager;

import io.didomi.sdk.Didomi;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PremiumTest {

    /**
     * The sku the premium flow asks for; getBuyIntent answers ITEM_UNAVAILABLE if the type it is
     * asked with differs from the "subs" given to addProduct.
     */
    private static final String WEEKLY = "com.lanrevio.94percent.products.sub.premium.weekly";

    @Test
    public void thePremiumOfferedForJokersIsBoughtByTheGameAndEndsUnpaid() {
        InAppBillingService billing = InAppBillingService.getInstance(Host.app());
        // Price in millionths: 1990000 micros is 1.99 USD. Without this product the store would
        // answer ITEM_UNAVAILABLE instead of the user-canceled result these steps rely on.
        billing.addProduct(WEEKLY, "subs", "$1.99", 1990000, "USD", "Premium", "No ads, coins every week");
        try {
            FragmentActivity game = Play.game();
            // Coins are fixed at 100 so the balance can be checked unchanged after the unpaid
            // attempt.
            PlayerManager.setCoins(100);
            click(game.findViewById(R.id.jokerLettersImageButton));
            click(in(game, "dialog_used_joker", R.id.tv_see_premium));
            ActivityController<? extends Activity> ask = Play.next(game);
            assertTrue(ask.get() instanceof PremiumAskActivity);
            click(ask.get().findViewById(R.id.activity_ask_for_premium_buy_button));
            Play.close(ask, game);

            // the game's premium delegate asked for the subscription: unpaid, the joker still costs
            Play.askedTheStore(R.string.purchase_premium_progress);
            assertFalse(PlayerManager.isPremium());
            click(game.findViewById(R.id.jokerLettersImageButton));
            // The joker still shows its price of 40 and the balance stays 100, so the failed
            // purchase neither unlocked it nor charged anything.
            assertEquals("40", text(in(game, "dialog_used_joker", R.id.tv_price)));
            assertEquals(100, PlayerManager.getCoins());
        } finally {
            // Without this the weekly product would stay listed for later tests sharing the same
            // service object.
            billing.removeAllProducts();
        }
    }

    @Test
    @Config(qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
    public void thePremiumOfferedOnThePaywallEndsUnpaidAndThePaywallStays() {
        Play.newProcess();
        TutorialHelperKt.setTutorialAsDone();
        Activity home = Host.launch().get();
        // consent refused in France: the paywall
        Didomi.getInstance().setUserDisagreeToAll();
        Host.settle();
        ActivityController<? extends Activity> paywall = Play.next(home);
        assertTrue(paywall.get() instanceof PaywallActivity);

        // the premium offer closed: nothing asked
        click(paywall.get().findViewById(R.id.buttonPremiumSubscription));
        ActivityController<? extends Activity> ask = Play.next(paywall.get());
        click(ask.get().findViewById(R.id.activity_ask_for_premium_close_button));
        // The close button returns RESULT_CANCELED to the paywall.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ask.get()).getResultCode());
        Play.close(ask, paywall.get());

        // taken: the paywall's premium delegate asks for the subscription, unpaid; the paywall stays
        click(paywall.get().findViewById(R.id.buttonPremiumSubscription));
        ask = Play.next(paywall.get());
        // Tapping the message text also takes the offer, as the RESULT_OK below shows.
        click(ask.get().findViewById(R.id.activity_ask_for_premium_item_message_text_view));
        assertEquals(Activity.RESULT_OK, shadowOf(ask.get()).getResultCode());
        Play.close(ask, paywall.get());
        Play.askedTheStore(R.string.purchase_premium_progress);
        assertFalse(paywall.get().isFinishing());
        assertFalse(PremiumManager.INSTANCE.isPremium());
        // The read defaults to false, so only a stored true passes.
        assertTrue(AppPrefs.getPrefsApp().getBoolean("paywallPrefs", false));
    }

    @Test
    public void aSubscriptionNoLongerOwnedEndsPremiumOnceTheStoreIsAsked() throws Exception {
        Play.newProcess();
        // Runs after newProcess and before launch, so the launched app starts from a saved premium
        // flag and no inventory query done.
        lastRunPremium();
        TutorialHelperKt.setTutorialAsDone();
        Didomi.getInstance().setUserAgreeToAll();
        Host.launch();
        // The launch asks the store; getPurchases finds no subscription because nothing was paid,
        // so premium, the saved flag and the player's premium all end false.
        assertFalse(PremiumManager.INSTANCE.isPremium());
        assertFalse(PremiumManager.INSTANCE.wasPremium());
        assertFalse(PlayerManager.isPremium());
    }

    /**
     * PremiumManager as a new process finds it after a run with premium: the inventory not asked
     * yet, the player saved as premium (PremiumManager keeps both in the process, with no API to
     * set them).
     */
    private static void lastRunPremium() throws ReflectiveOperationException {
        // These are the compiled field names; renaming the fields in PremiumManager makes
        // getDeclaredField throw NoSuchFieldException.
        Field queried = PremiumManager.class.getDeclaredField("inventoryQueried");
        queried.setAccessible(true);
        ((AtomicBoolean) queried.get(PremiumManager.INSTANCE)).set(false);
        Field purchase = PremiumManager.class.getDeclaredField("premiumPurchase");
        purchase.setAccessible(true);
        purchase.set(PremiumManager.INSTANCE, null);
        // A "$delegate" field is what Kotlin generates for a property declared with by lazy;
        // getValue returns the SharedPreferences it holds, creating it if needed.
        Field prefs = PremiumManager.class.getDeclaredField("premiumPrefs$delegate");
        prefs.setAccessible(true);
        ((SharedPreferences) ((Lazy<?>) prefs.get(PremiumManager.INSTANCE)).getValue()).edit().putBoolean("wasPremium", true).commit();
        // commit writes synchronously, so isPremium already sees the saved flag here.
        assertTrue(PremiumManager.INSTANCE.isPremium());
    }
}
