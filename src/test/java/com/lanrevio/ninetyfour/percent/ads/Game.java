package com.lanrevio.ninetyfour.percent.ads;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrevio.ninetyfour.percent.LevelActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.game.GameActivity;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.main.MainActivity;
import com.lanrevio.ninetyfour.percent.settings.Player;

import org.robolectric.android.controller.ActivityController;

/**
 * What a player does in a level: taps it on the home grid, taps a theme, types words.
 */
public final class Game {

    /** The answers of the kitchen theme (101, the first of level 1 in English): 94% together. */
    public static final String[] KITCHEN = {"Fridge", "Oven", "Sink", "Knife", "Microwave", "Kettle", "Table", "Toaster", "Spoon"};

    private Game() {
    }

    /** A tap on a level of the home grid; the level screen it opens. */
    public static ActivityController<? extends Activity> openLevel(MainActivity main, int number) {
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (grid.getChildViewHolder(cell).getClass().getSimpleName().equals("LevelViewHolder")
                    && Host.texts(cell).contains(String.format("%02d", number))) {
                cell.performClick();
                Host.settle();
                return Player.startedForResult(main, LevelActivity.class);
            }
        }
        fail("No level " + number + " on the home grid");
        return null;
    }

    /** A tap on a theme (0 to 2) of the level screen; the game it opens. */
    public static ActivityController<? extends Activity> openTheme(Activity level, int index) {
        int[] views = {R.id.level_view_1, R.id.level_view_2, R.id.level_view_3};
        level.findViewById(views[index]).performClick();
        Host.settle();
        return Player.startedForResult(level, GameActivity.class);
    }

    /** Words typed in the game, each sent with the add button. */
    public static void type(Activity game, String... words) {
        for (String word : words) {
            ((EditText) game.findViewById(R.id.addWordEditText)).setText(word);
            game.findViewById(R.id.addWordImageButton).performClick();
            Host.settle();
        }
    }
}
