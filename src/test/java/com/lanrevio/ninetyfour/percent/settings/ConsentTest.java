/*
 * Drives the consent notice through the Player and Host helpers, then checks three things: the
 * "CMP" Localytics events tagged after an index taken before the action, the attributes those
 * events carry, and the activities the app starts. The French-locale test refuses on the
 * first-launch notice and expects a PaywallActivity intent. It then launches again in the same
 * install to see the paywall return and resist back, and closes it by giving consent through a
 * further dialog. The other two tests refuse outside France and reopen the preferences from the
 * settings.
 */
package com.lanrevio.ninetyfour.percent.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.adapter.SettingsItem;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.premium.PaywallActivity;
import com.localytics.android.Localytics;

import io.didomi.sdk.Didomi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The consent platform's notice on the first start, the paywall that a refusal leads to in France,
 * and the preferences that the settings reopen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ConsentTest {

    @Test
    @Config(qualifiers = "fr-rFR-w360dp-h1200dp")
    public void aRefusalInFranceLeadsToThePaywallUntilConsentIsGiven() {
        // The event count before launching is the start index for Player.events, so cmp.get(0) is
        // the first CMP event tagged by this launch, not one left by an earlier test.
        int since = Localytics.getEvents().size();
        MainActivity main = Player.launch();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(Host.texts(notice.getWindow().getDecorView()).contains("We value your privacy"));

        // Cleared just before the refusal, so the next started activity read below is expected to
        // come from the refusal itself.
        Host.drainStarted();
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertFalse(notice.isShowing());
        List<Localytics.Event> cmp = Player.events(since, "CMP");
        assertEquals("Full dissent", cmp.get(0).attributes.get("Completed"));
        assertEquals("first_launch", cmp.get(0).attributes.get("FROM"));
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(PaywallActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Host.texts(Host.start(started).get()).contains(Host.app().getString(R.string.paywall_consent)));

        // the next start opens the paywall again, which stays on back
        main = Player.launchAgain();
        // Player.launchAgain keeps preferences, so the refusal stored by the first launch brings
        // the paywall back in a new process.
        Intent again = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(PaywallActivity.class.getName(), again.getComponent().getClassName());
        ActivityController<? extends Activity> paywall = Host.start(again);
        // Back must leave the paywall open: the player cannot skip it without consenting.
        paywall.get().onBackPressed();
        assertFalse(paywall.get().isFinishing());

        // giving consent from the paywall closes it
        paywall.get().findViewById(R.id.buttonGiveConsent).performClick();
        Host.settle();
        // Consent from the paywall shows another dialog, and only its positive button finishes the
        // paywall.
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(paywall.get().isFinishing());
        // A third launch, with consent now recorded, must start no paywall.
        Player.launchAgain();
        assertFalse(Host.started().contains(PaywallActivity.class.getName()));
    }

    @Test
    public void aRefusalOutsideFranceOpensNoPaywallAndTheNoticeIsNotShownAgain() {
        Player.launch();
        Host.drainStarted();
        // The refusal goes through the SDK call rather than a notice button, under the class's
        // default locale rather than France.
        Didomi.getInstance().setUserDisagreeToAll();
        Host.settle();
        assertFalse(Host.started().contains(PaywallActivity.class.getName()));

        Player.launchAgain();
        // After the refusal the relaunched app must not show the notice again.
        assertFalse(Didomi.getInstance().isNoticeVisible());
        assertFalse(Host.started().contains(PaywallActivity.class.getName()));
    }

    @Test
    public void theSettingsReopenTheConsentPreferences() {
        MainActivity main = Player.launchAndAgree();
        ActivityController<? extends Activity> settings = Player.openSettings(main);
        // Counted after opening the settings, so the consent given at launch is excluded and the
        // first CMP event must be the one tagged with FROM "settings".
        int since = Localytics.getEvents().size();

        Player.tap(settings.get(), SettingsItem.USER_CONSENT);
        assertTrue(Didomi.getInstance().isPreferencesVisible());
        AlertDialog preferences = (AlertDialog) ShadowDialog.getLatestDialog();
        preferences.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        List<Localytics.Event> cmp = Player.events(since, "CMP");
        assertEquals("Full Consent", cmp.get(0).attributes.get("Completed"));
        assertEquals("settings", cmp.get(0).attributes.get("FROM"));
    }
}
