package com.lanrevio.ninetyfour.percent.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lanrevio.ninetyfour.percent.LevelActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.ThemeCompletedActivity;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.customview.LevelView;
import com.lanrevio.ninetyfour.percent.customview.ProgressPercentView;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;
import com.lanrevio.ninetyfour.percent.save.database.GameDataDatabase;
import com.lanrevio.ninetyfour.percent.save.database.model.LocalizedProgression;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Playing a level from the levels grid: the level's screen, the game, the answers typed, the
 * theme finished, the progression kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayLevelTest {

    private static final String KITCHEN = "Something you find in a kitchen";
    private static final String PETS = "A pet people keep at home";
    private static final String FEET = "Something you wear on your feet";

    @BeforeClass
    public static void servers() throws Exception {
        Screens.servers();
    }

    @Test
    public void anUnlockedLevelOpensItsThemesAndAThemeOpensTheGame() {
        Screens screens = levelsGrid();
        assertTrue(Host.texts(screens.top()).contains("3/21"));

        // level 4 is locked: it stays on the grid
        screens.tap("04");
        assertTrue(screens.top() instanceof MainActivity);

        Activity level = screens.tap("01");
        assertTrue(level instanceof LevelActivity);
        assertTrue(Host.texts(level).containsAll(Arrays.asList("01", KITCHEN, PETS, FEET)));
        for (int view : new int[] {R.id.level_view_1, R.id.level_view_2, R.id.level_view_3}) {
            assertFalse(completed(level.findViewById(view)));
        }

        Activity game = screens.tap(KITCHEN);
        assertTrue(game instanceof GameActivity);
        TextView theme = game.findViewById(R.id.themeTextTextView);
        assertEquals(KITCHEN, theme.getText().toString());
        // on screen, above the answer field
        Rect shown = new Rect();
        assertTrue(theme.getGlobalVisibleRect(shown));
        Rect field = new Rect();
        game.findViewById(R.id.addWordEditText).getGlobalVisibleRect(field);
        assertTrue(shown.bottom <= field.top);
        assertEquals(9, ((android.view.ViewGroup) game.findViewById(R.id.answer_scroll_grid)).getChildCount());
        assertEquals(Arrays.asList(), revealed(game));
        assertEquals(0, gauge(game));
        assertEquals("100", coins(game));
    }

    @Test
    public void typedAnswersAreMatchedAsTheGameSays() {
        Screens screens = levelsGrid();
        screens.tap("01");
        Activity game = screens.tap(KITCHEN);

        // a right answer is revealed and fills the gauge by its percent
        screens.type("Oven");
        assertEquals(Arrays.asList("Oven"), revealed(game));
        assertEquals(16, gauge(game));
        assertEquals("", field(game));

        // a synonym reveals its answer, with the synonym shown
        screens.type("refrigerator");
        assertTrue(revealed(game).contains("Fridge\n(Refrigerator)"));
        assertEquals(16 + 22, gauge(game));

        // a near miss of "Microwave"
        screens.type("Mikrowave");
        assertTrue(revealed(game).contains("Microwave"));
        assertEquals(16 + 22 + 9, gauge(game));

        // a wrong word and an empty entry reveal nothing (the field is shaken, then cleared)
        screens.type("Banana");
        assertEquals("", field(game));
        screens.type("");
        assertEquals(3, revealed(game).size());
        assertEquals(16 + 22 + 9, gauge(game));
        // a third miss in a row offers the letter joker, once
        assertNull(dialog(game, "tuto_incentive_joker"));
        screens.type("Piano");
        assertNotNull(dialog(game, "tuto_incentive_joker"));

        assertEquals("100", coins(game));
        assertTrue(game == screens.top());
    }

    @Test
    public void finishingAThemeRewardsItAndUnlocksTheNextLevel() throws Exception {
        Screens screens = levelsGrid();
        // the rating prompt is due at this completion (the app draws its first due count, 5 to 14
        // completions, and keeps it)
        AppPrefs.getEditorApp().putInt("first_count_theme_for_rating", 1).commit();
        screens.tap("01");
        screens.tap(KITCHEN);
        for (String word : new String[] {"Fridge", "Oven", "Sink", "Knife", "Microwave", "Kettle", "Table", "Toaster", "Spoon"}) {
            screens.type(word);
        }

        Activity completed = screens.top();
        assertTrue(completed instanceof ThemeCompletedActivity);
        assertTrue(Host.texts(completed).containsAll(Arrays.asList("Well done!", KITCHEN, "110")));
        assertEquals(110, PlayerManager.getCoins());

        DialogFragment rate = (DialogFragment) ((FragmentActivity) completed).getSupportFragmentManager().findFragmentByTag("dialog_rate_theme");
        RatingBar stars = rate.getDialog().findViewById(R.id.rate_bar);
        for (int star = 0; star < 4; star++) {
            stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        rate.getDialog().findViewById(R.id.btn_ok).performClick();
        screens.settle();
        assertEquals(Arrays.asList("tid=101&r=4"), posted("/webservices/rate"));

        screens.tap(R.id.share_imagebutton);
        Intent chooser = screens.outside.get(screens.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(KITCHEN));

        Activity level = screens.tap(R.id.next_imagebutton);
        assertTrue(level instanceof LevelActivity);
        assertTrue(completed(level.findViewById(R.id.level_view_1)));
        assertFalse(completed(level.findViewById(R.id.level_view_2)));
        assertEquals(Arrays.asList("Level 3 unlocked!"), Host.texts(ShadowToast.getLatestToast().getView()));

        Activity home = screens.back();
        assertTrue(home instanceof MainActivity);
        assertTrue(Host.texts(home).contains("4/21"));
        assertFalse(locked(home, "03"));
        assertTrue(locked(home, "04"));
    }

    @Test
    public void theProgressionIsThereWhenTheGameStartsAgain() throws Exception {
        // a player who signed in to Play Games before: the progression is also kept for the cloud
        Screens screens = levelsGrid(true);
        screens.tap("01");
        screens.tap(PETS);
        // the last answer, "Turtle", nearly typed
        for (String word : new String[] {"Dog", "Cat", "Fish", "Hamster", "Rabbit", "Bird", "Guinea pig", "Turtles"}) {
            screens.type(word);
        }
        assertTrue(screens.top() instanceof ThemeCompletedActivity);
        // a finished text theme counts once toward the rating prompt
        assertEquals(1, AppPrefs.getPrefsApp().getInt("count_theme_text_for_rate", 0));
        screens.tap(R.id.next_imagebutton);
        Activity game = screens.tap(FEET);
        screens.type("Shoes");
        screens.type("Socks");
        assertEquals(28 + 24, gauge(game));
        screens.back();
        screens.back();
        assertEquals(new LocalizedProgression(1, 0, 1, 2, 0, 110), progression());

        // the game started again: a new process on the same install
        screens.close();
        Screens.newProcess();
        screens = new Screens();
        Activity home = screens.launch();
        assertTrue(Host.texts(home).contains("4/21"));
        assertFalse(locked(home, "03"));
        Activity level = screens.tap("01");
        assertFalse(completed(level.findViewById(R.id.level_view_1)));
        assertTrue(completed(level.findViewById(R.id.level_view_2)));
        assertEquals(52, ((ProgressPercentView) level.findViewById(R.id.level_view_3).findViewById(R.id.progress_percent_view)).getFinalPercent());
        game = screens.tap(FEET);
        assertEquals(Arrays.asList("Shoes", "Socks"), revealed(game));
        assertEquals(52, gauge(game));
        assertEquals("110", coins(game));
    }

    /** A new install started from the launcher, past the consent notice and the tutorial. */
    private static Screens levelsGrid() {
        return levelsGrid(false);
    }

    private static Screens levelsGrid(boolean signedIn) {
        Screens.newInstall();
        // the state the tutorial leaves when it is done: its onboarding was shown, its last theme
        // finished
        AppPrefs.getEditorApp().putBoolean("pref_on_boarding_shown", true).putBoolean("connected", signedIn).commit();
        TutorialHelperKt.setTutorialAsDone();
        GoogleApiClient.setSignedInForTest(signedIn);
        Host.installShareTarget();
        Screens screens = new Screens();
        screens.launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        return screens;
    }

    /** The answers shown in the game's grid. */
    private static List<String> revealed(Activity game) {
        return Host.texts(game.findViewById(R.id.answer_scroll_grid));
    }

    private static int gauge(Activity game) {
        return ((ProgressPercentView) game.findViewById(R.id.animatedPercentView)).getFinalPercent();
    }

    private static String coins(Activity game) {
        return ((TextView) game.findViewById(R.id.game_count_coins_tv)).getText().toString();
    }

    private static String field(Activity game) {
        return ((EditText) game.findViewById(R.id.addWordEditText)).getText().toString();
    }

    private static Dialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /** The theme of this card on the level's screen shows as completed (its star). */
    private static boolean completed(LevelView theme) {
        return theme.findViewById(R.id.iv_level_completed).getVisibility() == View.VISIBLE;
    }

    /** The level's tile on the grid shows its lock. */
    private static boolean locked(Activity home, String numLevel) {
        View tile = Screens.find(home.getWindow().getDecorView(), numLevel);
        while (tile.getId() != R.id.levelLayout) {
            tile = (View) tile.getParent();
        }
        return tile.findViewById(R.id.lockImg).getVisibility() == View.VISIBLE;
    }

    private static List<String> posted(String path) throws Exception {
        return Screens.posted(path);
    }

    /** The progression GameDataWorker kept in the Room database (read off the main thread, as Room requires). */
    private static LocalizedProgression progression() throws InterruptedException {
        LocalizedProgression[] progression = new LocalizedProgression[1];
        Thread reader = new Thread(() -> progression[0] = GameDataDatabase.Companion.getInstance(Host.app()).progressionDao().getProgression(1, 0));
        reader.start();
        reader.join();
        return progression[0];
    }
}
