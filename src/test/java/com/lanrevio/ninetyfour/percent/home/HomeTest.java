package com.lanrevio.ninetyfour.percent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.main.fragments.levels.LevelsFragment;
import com.lanrevio.ninetyfour.percent.main.fragments.levels.PremiumHomeViewHolder;
import com.lanrevio.ninetyfour.percent.main.fragments.polls.PollsFragment;
import com.lanrevio.ninetyfour.percent.main.fragments.shop.ShopFragment;
import com.lanrevio.ninetyfour.percent.main.fragments.themelevels.ThemeLevelsFragment;
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialGameActivity;

import io.didomi.sdk.Didomi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home screen on a first start: the splash while the bundled data loads, the consent notice,
 * the tutorial that waits for it, then the levels grid with the stars and the bottom bar's tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    @Test
    @Config(qualifiers = "ar-w360dp-h640dp-xhdpi")
    public void aDeviceWritingOtherDigitsLoadsTheBundledLevelsToo() {
        Home.firstLaunch();
        assertEquals(6, HomeLevelManager.INSTANCE.getLevelList().size());
    }

    @Test
    public void theLauncherOpensTheHomeWithTheLevelsOfTheBundledData() {
        MainActivity main = Home.firstLaunch();

        // the splash: the header fills the screen while the notice asks for consent; the bundled
        // levels and the tutorial's themes are loaded, and the tutorial waits for the answer
        View header = main.findViewById(R.id.rl_action_bar);
        View root = main.findViewById(R.id.fl_root_fragment);
        assertEquals(root.getHeight(), header.getHeight());
        assertTrue(Didomi.getInstance().isNoticeVisible());
        assertEquals(6, HomeLevelManager.INSTANCE.getLevelList().size());
        assertEquals("A color", HomeLevelManager.INSTANCE.getTutorialLevel().getThemes().get(0).getDescription());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        // consent given, the tutorial opens; the player leaves it
        Home.agree();
        Activity tutorial = Home.next(main, TutorialGameActivity.class, 11);
        assertTrue(Host.texts(tutorial).contains("A color"));
        Home.back(main, tutorial);

        // the grid: the tutorial's cell over the six levels, the header at half height with the
        // stars and the coins, the bottom bar in place
        assertEquals(root.getHeight() / 2, header.getHeight());
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        assertEquals(7, grid.getAdapter().getItemCount());
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("Tutorial", "A", "B", "C", "01", "02", "0/21")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_count_stars).getVisibility());
        assertEquals(String.valueOf(PlayerManager.getCoins()), ((TextView) main.findViewById(R.id.tv_count_coins)).getText().toString());
        assertEquals(0f, main.findViewById(R.id.iv_bg_splash).getAlpha(), 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btv_bottom_bar).getVisibility());
        assertEquals(0f, main.findViewById(R.id.btv_bottom_bar).getTranslationY(), 0f);

        // the tabs; the themes stay locked while the tutorial is not done
        Home.select(main, R.id.btn_shop);
        assertTrue(Home.tab(main) instanceof ShopFragment);
        Home.select(main, R.id.btn_themes);
        assertTrue(Home.tab(main) instanceof ShopFragment);
        Home.select(main, R.id.btn_polls);
        assertTrue(Home.tab(main) instanceof PollsFragment);
        Home.select(main, R.id.btn_levels);
        assertTrue(Home.tab(main) instanceof LevelsFragment);
        assertTrue(Host.texts(main).containsAll(List.of("Tutorial", "01", "0/21")));
    }

    @Test
    @Config(qualifiers = "tr-rTR-w360dp-h640dp-xhdpi")
    public void whereTheLocaleOffersNoTutorialTheGridShowsAtOnceAndTheThemesAreOpen() {
        MainActivity main = Home.firstLaunch();

        assertTrue(Didomi.getInstance().isNoticeVisible());
        View root = main.findViewById(R.id.fl_root_fragment);
        assertEquals(root.getHeight() / 2, main.findViewById(R.id.rl_action_bar).getHeight());
        // the premium offer's card takes the grid's head row that the tutorial would have had
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        assertEquals(7, grid.getAdapter().getItemCount());
        assertTrue(grid.findViewHolderForAdapterPosition(0) instanceof PremiumHomeViewHolder);
        assertTrue(Host.texts(main).containsAll(List.of("01", "02", "0/18")));

        Home.agree();
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        Home.select(main, R.id.btn_themes);
        assertTrue(Home.tab(main) instanceof ThemeLevelsFragment);
        assertFalse(Host.texts(main).contains("Tutorial"));
    }
}
