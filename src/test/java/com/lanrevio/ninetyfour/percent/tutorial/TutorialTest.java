package com.lanrevio.ninetyfour.percent.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrevio.ninetyfour.percent.JokerLettersActivity;
import com.lanrevio.ninetyfour.percent.PremiumAskActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.home.Home;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.main.fragments.levels.LevelsFragment;
import com.lanrevio.ninetyfour.percent.main.fragments.themelevels.ThemeLevelsFragment;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialGameActivity;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tutorial of the first start: its three themes played from the home screen, the joker it
 * makes the player use, and the themes tab that opens at its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TutorialTest {

    @Test
    public void theTutorialIsPlayedThroughAndUnlocksTheThemesTab() {
        MainActivity main = Home.firstLaunch();
        Home.agree();

        // theme A opens under the welcome overlay; answers typed as people type them (a synonym,
        // a near miss) fill it
        Activity a = Home.next(main, TutorialGameActivity.class, 11);
        assertTrue(Host.texts(a).contains("Welcome to 94%!"));
        a.findViewById(R.id.on_boarding_start_button).performClick();
        Host.settle();
        Home.type(a, "red", "Navy", "green", "yelow", "black");
        Home.finished(main, a);

        assertEquals(0, TutorialHelperKt.getLastTutorialThemeDone());
        assertTrue(Host.texts(main).contains("1/21"));
        Home.select(main, R.id.btn_themes);
        assertTrue(Home.tab(main) instanceof LevelsFragment);

        // theme B: only the joker can be used until it has given an answer
        main.findViewById(R.id.tutorial_B).performClick();
        Host.settle();
        Activity b = Home.next(main, TutorialGameActivity.class, 11);
        assertTrue(Host.texts(b).contains("Something you drink in the morning"));
        assertFalse(b.findViewById(R.id.addWordEditText).isEnabled());
        b.findViewById(R.id.ib_joker_button).performClick();
        Host.settle();
        Activity joker = Home.next(b, JokerLettersActivity.class, 3);
        joker.findViewById(R.id.joker_reveal).performClick();
        Host.settle();
        Home.returned(b, joker);
        assertNotNull(((FragmentActivity) b).getSupportFragmentManager().findFragmentByTag("tag_dialog_explain_joker_free"));
        assertTrue(b.findViewById(R.id.addWordEditText).isEnabled());
        Home.type(b, "espresso", "tea", "juice", "water");
        Home.finished(main, b);
        assertEquals(1, TutorialHelperKt.getLastTutorialThemeDone());

        // theme C, then the tutorial's cell goes, the levels and the themes tab open
        main.findViewById(R.id.tutorial_C).performClick();
        Host.settle();
        Activity c = Home.next(main, TutorialGameActivity.class, 11);
        Home.type(c, "sun", "moon", "clouds", "stars", "birds", "airplane");
        Home.finished(main, c);

        assertTrue(TutorialHelperKt.isTutorialDoneOrNotNeeded());
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        assertEquals(6, grid.getAdapter().getItemCount());
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("3/21") && !texts.contains("Tutorial"));
        assertNotNull(Home.tab(main).getChildFragmentManager().findFragmentByTag("finish_on_boarding"));
        assertTrue(Host.started().contains(PremiumAskActivity.class.getName()));
        Home.select(main, R.id.btn_themes);
        assertTrue(Home.tab(main) instanceof ThemeLevelsFragment);
    }
}
