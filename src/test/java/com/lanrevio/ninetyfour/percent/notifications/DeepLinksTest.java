package com.lanrevio.ninetyfour.percent.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrevio.ninetyfour.percent.StoreActivity;
import com.lanrevio.ninetyfour.percent.UrlSchemeActivity;
import com.lanrevio.ninetyfour.percent.game.GameActivity;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.model.bonuslevel.Campaign;
import com.lanrevio.ninetyfour.percent.servers.Servers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The links ninetyfourpercent://open/SEGMENT: each goes where UrlSchemeActivity routes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinksTest {

    @After
    public void offline() {
        Servers.offline();
    }

    @Test
    public void eachDeepLinkLandsWhereItsCodeSays() {
        Servers.newInstall();
        Servers.player();
        // A share target is installed so the share_app link's chooser has something to offer.
        Host.installShareTarget();
        // share_app: home, which then offers to share the game
        Intent next = shadowOf(open("share_app")).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Home only offers sharing once it is actually started; the chooser wraps a SEND intent.
        Activity main = Host.start(next).get();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // campaign: the campaign the home screen downloaded, in the game
        next = shadowOf(open("campaign")).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(950001, ((Campaign) next.getParcelableExtra("campaign")).getCampaignId());

        next = shadowOf(open("store")).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        // The store learns it came from a link through the "source" extra.
        assertEquals("deeplink", next.getStringExtra("source"));

        next = shadowOf(open("somewhere")).getNextStartedActivity();
        // An unknown segment falls back to home with CLEAR_TOP, and without the share flag set.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(next.getExtras() == null || !next.getExtras().getBoolean("display_share_app"));
    }

    private static Activity open(String segment) {
        // setPackage keeps the view intent resolving to the app's own activity.
        Activity link = Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ninetyfourpercent://open/" + segment))
                .setPackage(Host.app().getPackageName())).get();
        assertTrue(link instanceof UrlSchemeActivity);
        return link;
    }
}
