package com.lanrevio.ninetyfour.percent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.facebook.share.widget.LikeView;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager;
import com.lanrevio.ninetyfour.percent.manager.SettingsManager;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialGameActivity;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The end of the game: with every star of every level and of the tutorial won, the home shows the
 * end dialog once, with the share button, the two other games of the studio and the page's like.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EndOfAllLevelsTest {

    @Test
    public void withEveryLevelDoneTheEndDialogShowsOnce() throws Exception {
        MainActivity main = Home.firstLaunch();
        Home.agree();
        Home.back(main, Home.next(main, TutorialGameActivity.class, 11));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_end_all_themes"));

        // every level's three stars won, as the games record them, and the tutorial done
        long localization = SettingsManager.getLocalizationSelected().getId();
        for (Level level : new ArrayList<>(HomeLevelManager.INSTANCE.getLevelList())) {
            ContentValues stars = new ContentValues();
            stars.put("LEVEL_ID", level.getId());
            stars.put("LOCALIZATION_ID", localization);
            stars.put("BITMASK_STAR", 7);
            Host.app().getContentResolver().insert(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/level_progression"), stars);
        }
        TutorialHelperKt.setTutorialAsDone();

        // the device has an app that shares text
        Host.installShareTarget();

        main = Home.launchAgain();
        assertTrue(Host.texts(main).contains("21/21"));
        DialogFragment end = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_end_all_themes");
        ViewGroup like = end.requireView().findViewById(R.id.layout_facebook_like);
        assertTrue(like.getChildAt(0) instanceof LikeView);

        Host.drainStarted();
        end.requireView().findViewById(R.id.button_share).performClick();
        Host.settle();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        end.requireView().findViewById(R.id.cross_promo_94_degrees).performClick();
        Host.settle();
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("market://details?id=com.ninetyfour.degrees.app", store.getDataString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_end_all_themes"));

        // the levels tab shown again in the same session: the dialog does not come back
        Home.select(main, R.id.btn_polls);
        Home.select(main, R.id.btn_levels);
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("21/21"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_end_all_themes"));
    }
}
