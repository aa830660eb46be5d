package com.lanrevio.ninetyfour.percent.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.lanrevio.ninetyfour.percent.BaseActivity;
import com.lanrevio.ninetyfour.percent.LevelActivity;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.manager.NativeActionManager;
import com.lanrevio.ninetyfour.percent.manager.TagsManager;
import com.lanrevio.ninetyfour.percent.standin.GameServersStandIn;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The tags the servers give at start (flags, native actions, cross promotion), and the cross
 * promotion's popup when the player comes back home from a level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TagsTest {

    @After
    public void offline() {
        Servers.offline();
    }

    @Test
    public void theTagsArriveAndTheCrossPromotionShowsOnReturnHome() throws Exception {
        GameServersStandIn servers = Servers.newInstall();
        Servers.home();
        assertEquals(1, servers.hits("GET", "/android/").size());
        assertEquals(1, TagsManager.getJSONArrayTag("3").length());
        assertEquals(4, NativeActionManager.getAllNativeActions(null).size());
        // the app that the joker screen's incentive puts forward
        assertEquals("com.example.wordparty", NativeActionManager.getHighLightAppNativeAction(null).getPackageName());

        // the interstitial (or the cross promotion in its place) comes from the second start on
        ActivityController<? extends Activity> home = Servers.home();
        Activity main = home.get();
        // AdMob's load does not end here: it ends as it does with no ad to give
        Field interstitial = BaseActivity.class.getDeclaredField("mInterstitialAd");
        interstitial.setAccessible(true);
        ((InterstitialAd) interstitial.get(main)).getAdListener().onAdFailedToLoad(3);

        Servers.tap(main, "01");
        Activity level = Host.follow(main);
        assertTrue(level instanceof LevelActivity);
        home.pause().stop();
        level.finish();
        home.restart().resume();
        Host.settle();
        DialogFragment popup = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("dialog_cross_promo");
        assertNotNull(popup);
        assertTrue(popup.getDialog().isShowing());
        assertEquals(1, servers.hits("GET", "/res/img/crosspromo/wordparty.png").size());
    }

    @Test
    public void anAppOfferWithoutOptionsIsStillParsed() throws Exception {
        Servers.newInstall();
        String tags = Servers.data("tags/tags.json");
        int options = tags.indexOf("\"o\": \"{\\\"a\\\": \\\"com.example.wordparty");
        tags = tags.substring(0, tags.lastIndexOf(',', options)) + tags.substring(tags.indexOf('\n', options));
        GameServersStandIn servers = Servers.standInWith("tags/tags.json", tags);
        try {
            Servers.home();
            assertEquals(4, NativeActionManager.getAllNativeActions(null).size());
        } finally {
            servers.stop();
        }
    }
}
