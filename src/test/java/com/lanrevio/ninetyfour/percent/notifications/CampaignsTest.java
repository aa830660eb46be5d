package com.lanrevio.ninetyfour.percent.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanrevio.ninetyfour.percent.CampaignCompletedActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.game.GameActivity;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.servers.Servers;
import com.lanrevio.ninetyfour.percent.standin.GameServersStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A campaign (bonus level) of the servers' bonus_level/data.json: downloaded at start, shown on
 * the home screen's bonus button, played, and paid, with the campaign's tracking calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CampaignsTest {

    @After
    public void offline() {
        Servers.offline();
    }

    @Test
    public void aDownloadedCampaignIsShownPlayedAndPaidAndThenNoLongerOffered() {
        GameServersStandIn servers = Servers.newInstall();
        Activity main = Servers.home().get();
        // The campaign data is downloaded exactly once while the home screen starts.
        assertEquals(1, servers.hits("GET", "/bonus_level/data.json").size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_anchor_bonus_level).getVisibility());

        main.findViewById(R.id.ll_anchor_bonus_level).performClick();
        // follow starts the activity that the bonus button's click asked for.
        Activity game = Host.follow(main);
        assertTrue(game instanceof GameActivity);
        Servers.keyboard(game);
        assertNotNull(((FragmentActivity) game).getSupportFragmentManager().findFragmentByTag("start_campaign_dialog"));
        // The start tracking call is made once, as the game opens with its campaign start dialog.
        assertEquals(1, servers.hits("GET", "/tracking/campaign/950001/start").size());

        // Coins are read before playing so the reward can be checked as a difference.
        int coins = PlayerManager.getCoins();
        Servers.play(game, "answer_campaign_table", "AC", ((Theme) game.getIntent().getParcelableExtra("theme")).getId());
        Activity completed = Host.follow(game);
        assertTrue(completed instanceof CampaignCompletedActivity);
        // the campaign's reward, 50
        assertEquals(coins + 50, PlayerManager.getCoins());
        assertTrue(Host.texts(completed).contains("+50"));
        assertEquals(1, servers.hits("GET", "/tracking/campaign/950001/finish").size());

        completed.findViewById(R.id.tv_campaign_cta).performClick();
        Host.settle();
        Intent offer = shadowOf(completed).getNextStartedActivity();
        assertEquals("https://www.example.com/picnic-offer", offer.getDataString());
        // The call to action opens the offer and makes the action tracking call once.
        assertEquals(1, servers.hits("GET", "/tracking/campaign/950001/action").size());

        // back home, a finished campaign is no longer offered
        completed.finish();
        game.finish();
        // Both screens are finished and RESULT_OK is handed to home; settling lets home refresh
        // before the bonus anchor is checked.
        shadowOf(main).receiveResult(game.getIntent(), Activity.RESULT_OK, null);
        Host.settle();
        assertEquals(View.GONE, main.findViewById(R.id.ll_anchor_bonus_level).getVisibility());
    }

    @Test
    public void anExpiredCampaignIsNotOffered() throws Exception {
        Servers.newInstall();
        // Serves a copy of the data whose empty start and finish fields are filled with times in
        // the past, so the campaign has already ended.
        GameServersStandIn servers = Servers.standInWith("bonus_level/data.json", Servers.data("bonus_level/data.json")
                .replace("\"s\": \"\"", "\"s\": \"2020-01-01 00:00\"").replace("\"f\": \"\"", "\"f\": \"2020-02-01 00:00\""));
        try {
            Activity main = Servers.home().get();
            assertEquals(1, servers.hits("GET", "/bonus_level/data.json").size());
            // Both the bonus anchor and the bonus layout stay hidden.
            assertEquals(View.GONE, main.findViewById(R.id.ll_anchor_bonus_level).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.rl_bonus_level).getVisibility());
        } finally {
            servers.stop();
        }
    }
}
