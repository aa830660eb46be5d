/*
 * Checks the settings screen item by item. Each test launches with full consent, opens the
 * settings through Player.openSettings and taps items with Player.tap, which matches a row's view
 * type to the item's ordinal. It then checks the effect: rows in the content provider, stored
 * preferences, intents recorded by Robolectric's activity shadow, the resource ids the icons were
 * created from, or SoundManager's private sound map read by reflection. Player.back and leave pass
 * the settings' result to MainActivity and resume it, so a later openSettings starts from a
 * resumed home screen.
 */
package com.lanrevio.ninetyfour.percent.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.lanrevio.ninetyfour.percent.CGUWebViewActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.SettingsActivity;
import com.lanrevio.ninetyfour.percent.adapter.SettingsItem;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.manager.SoundManager;
import com.lanrevio.ninetyfour.percent.model.Localization;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;
import com.lanrevio.ninetyfour.percent.service.LocalNotificationService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The settings screen, opened from the levels tab's menu button: each item does what its code says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SettingsTest {

    @Test
    public void aLanguageChangeReloadsTheDataInTheOtherLanguage() {
        // a spinner tells its listener of a selection after its layout, as on a device, not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        MainActivity main = Player.launchAndAgree();
        // The theme texts come from the provider's theme table; English data is loaded first, so
        // the English text must be there before the change.
        assertTrue(themeTexts().contains("Name a fruit"));
        ActivityController<? extends Activity> settings = Player.openSettings(main);

        Player.tap(settings.get(), SettingsItem.LOCALIZATION);
        View dialog = Player.dialog((SettingsActivity) settings.get(), "dialog_select_localization");
        Spinner languages = dialog.findViewById(R.id.language_spinner);
        // Scans every language and selects the one whose iso is "fr". If none matches, the
        // selection is left as it was and the French assertions below fail.
        for (int i = 0; i < languages.getCount(); i++) {
            if ("fr".equals(((Localization) languages.getItemAtPosition(i)).getIso())) {
                languages.setSelection(i);
            }
        }
        // Settling before validation lets the spinner report the selection to its listener;
        // otherwise the button could validate the old language.
        Host.settle();
        dialog.findViewById(R.id.validate_btn).performClick();
        Host.settle();

        assertEquals("fr", SettingsManager.getLocalizationSelected().getIso());
        List<String> texts = themeTexts();
        assertTrue(texts.toString(), texts.contains("Un fruit"));
        assertFalse(texts.contains("Name a fruit"));
        // back home, the home screen is made again for the new language
        assertTrue(shadowOf(settings.get()).getResultIntent().getBooleanExtra("changed_language", false));
        // Back hands the result with "changed_language" to MainActivity before the test ends.
        Player.back(main, settings);
    }

    @Test
    public void aResetAsksFirstThenEmptiesTheProgression() {
        MainActivity main = Player.launchAndAgree();
        // One theme inserted, so the theme table holds one English row before the reset.
        Player.makeProgress(1);
        ActivityController<? extends Activity> settings = Player.openSettings(main);

        Player.tap(settings.get(), SettingsItem.RESET);
        // The negative button keeps the progression; the count must stay 1.
        Player.dialog((SettingsActivity) settings.get(), "last_level_dialog").findViewById(R.id.button_negative).performClick();
        Host.settle();
        assertEquals(1, Player.count("theme_progression"));

        // asked again, and the screen turns before the answer: the dialog comes back as it was,
        // the back key closes it, and its buttons answer
        Player.tap(settings.get(), SettingsItem.RESET);
        // Recreating replaces the activity, so settings.get() is read again each time, and the
        // dialog must be found in the new fragment manager under the same tag.
        settings.recreate();
        Host.settle();
        Dialog asked = ((DialogFragment) ((SettingsActivity) settings.get()).getSupportFragmentManager().findFragmentByTag("last_level_dialog")).getDialog();
        // A full back press needs both the down and the up event; after it no fragment remains
        // under the tag.
        asked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        asked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.settle();
        assertNull(((SettingsActivity) settings.get()).getSupportFragmentManager().findFragmentByTag("last_level_dialog"));
        Player.tap(settings.get(), SettingsItem.RESET);
        settings.recreate();
        Host.settle();
        // The positive button, even after a recreate, empties both the theme and the level
        // progression tables.
        Player.dialog((SettingsActivity) settings.get(), "last_level_dialog").findViewById(R.id.button_positive).performClick();
        Host.settle();
        assertEquals(0, Player.count("theme_progression"));
        assertEquals(0, Player.count("level_progression"));
    }

    @Test
    public void theSoundAndNotificationSwitchesPersist() {
        MainActivity main = Player.launchAndAgree();
        ActivityController<? extends Activity> settings = Player.openSettings(main);
        // Each tap toggles its switch; both start on, so these turn sound and notifications off.
        Player.tap(settings.get(), SettingsItem.SOUND);
        Player.tap(settings.get(), SettingsItem.NOTIFICATION);
        // the back arrow plays its sound (clic_woosh_3, key 63): off, it is not loaded
        leave(main, settings);
        // A missing key in SoundManager's map means the back arrow's sound was never loaded while
        // sound was off.
        assertTrue(loadedSounds().indexOfKey(63) < 0);

        assertFalse(AppPrefs.getPrefsSettings().getBoolean("sound_effects_state", true));
        assertFalse(AppPrefs.getPrefsApp().getBoolean("push_activate", true));
        assertFalse(LocalNotificationService.canSendMondayPush());
        // a new settings screen shows them off
        settings = Player.openSettings(main);
        // Icons are compared by the drawable resource they were created from, which tells the off
        // state from the on state.
        assertEquals(R.drawable.ic_settings_sound_off, iconOf(settings.get(), SettingsItem.SOUND));
        assertEquals(R.drawable.ic_settings_notifications_off, iconOf(settings.get(), SettingsItem.NOTIFICATION));

        // The second pair of taps toggles both switches back on.
        Player.tap(settings.get(), SettingsItem.SOUND);
        Player.tap(settings.get(), SettingsItem.NOTIFICATION);
        assertTrue(SettingsManager.getSoundEffectsState());
        assertTrue(LocalNotificationService.isPushActivate());
        assertEquals(R.drawable.ic_settings_sound_on, iconOf(settings.get(), SettingsItem.SOUND));
        assertEquals(R.drawable.ic_settings_notifications_on, iconOf(settings.get(), SettingsItem.NOTIFICATION));
        // on, its asset opens and goes to the sound pool (whose load, under Robolectric, gives 0)
        leave(main, settings);
        assertTrue(loadedSounds().indexOfKey(63) >= 0);
    }

    /** The settings screen's back arrow. */
    private static void leave(MainActivity main, ActivityController<? extends Activity> settings) {
        // The screen's own back arrow, unlike Player.back, which calls onBackPressed.
        settings.get().findViewById(R.id.settings_back).performClick();
        Host.settle();
        Player.returnTo(main, settings);
    }

    /** SoundManager's sample ids by sound key: a key is there once its asset was opened and loaded. */
    private static SparseIntArray loadedSounds() {
        try {
            // The field is private, so it is read by reflection. If it is renamed, the lookup
            // throws, and the test fails with an IllegalStateException carrying that cause.
            Field map = SoundManager.class.getDeclaredField("mSoundPoolMap");
            map.setAccessible(true);
            return (SparseIntArray) map.get(SoundManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void shareRateAndContactSendTheirIntents() throws Exception {
        MainActivity main = Player.launchAndAgree();
        // the device has an app that shares text
        Host.installShareTarget();
        ActivityController<? extends Activity> settings = Player.openSettings(main);
        ShadowActivity shadow = shadowOf(settings.get());

        // while the tutorial is not done, rating is masked
        assertEquals(View.VISIBLE, Player.item(settings.get(), SettingsItem.RATE).findViewById(R.id.small_view).getVisibility());
        Player.tap(settings.get(), SettingsItem.RATE);
        assertNull(shadow.getNextStartedActivity());

        Player.tap(settings.get(), SettingsItem.SHARE);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT, which is checked for plain
        // text naming the app.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Host.app().getString(R.string.app_name)));

        Player.tap(settings.get(), SettingsItem.CONTACT);
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@example.com", mail.getData().getSchemeSpecificPart());
        // The mail body must carry the selected language as "l: 1 (en)", with 1 the localization
        // id that Player's queries use for English.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("l: 1 (en)"));

        // The settings are left before setTutorialAsDone, so the screen opened next reads the new
        // tutorial state and leaves rating unmasked.
        Player.back(main, settings);
        TutorialHelperKt.setTutorialAsDone();
        settings = Player.openSettings(main);
        Player.tap(settings.get(), SettingsItem.RATE);
        Intent rate = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + Host.app().getPackageName(), rate.getData().toString());
    }

    @Test
    public void thePoliciesAndTermsOpenTheirPages() {
        MainActivity main = Player.launchAndAgree();
        ActivityController<? extends Activity> settings = Player.openSettings(main);
        // Each row pairs an item with a heading that its page's HTML must contain.
        Object[][] pages = {
                {SettingsItem.PRIVACY_POLICY, "<h1>Privacy policy</h1>"},
                {SettingsItem.ID_POLICY, "<h1>Advertising identifier</h1>"},
                {SettingsItem.GTC, "<h1>Terms of use</h1>"},
        };
        for (Object[] page : pages) {
            Player.tap(settings.get(), (SettingsItem) page[0]);
            Intent intent = shadowOf(settings.get()).getNextStartedActivity();
            assertEquals(CGUWebViewActivity.class.getName(), intent.getComponent().getClassName());
            Activity web = Host.start(intent).get();
            // The WebView is taken as the first child of the activity's content view.
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            // The page is checked by the data passed to loadDataWithBaseURL, so it is loaded as
            // HTML data, not from a URL.
            assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains((String) page[1]));
        }
    }

    /**
     * The resource id the icon of a settings row was created from.
     */
    private static int iconOf(Activity settings, SettingsItem item) {
        ImageView icon = Player.item(settings, item).findViewById(R.id.icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static List<String> themeTexts() {
        List<String> texts = new ArrayList<>();
        // Projects "T._id" and "T.TEXT", so column 1 holds the text; every theme row, in any
        // language, is returned.
        try (Cursor cursor = Host.app().getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/theme"),
                new String[] {"T._id", "T.TEXT"}, null, null, null)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(1));
            }
        }
        return texts;
    }
}
