/*
 * Plays the letter joker through the real screens under Robolectric: Play.game opens the first
 * theme of level 1, PlayerManager sets the coins, and clicks on the joker button and on views of
 * the tagged price dialog drive each purchase. The board activity is started with Play.next and
 * ended with Play.close, which hands its result back to the game. The helpers read the board from
 * its TextViews through the resource arrays of answer and offer view ids, and read saved
 * progression back through the app's content provider. The three tests cover paying with coins and
 * keeping the board, being sent to the store when coins run short, and a letter paid for by a
 * video.
 */
package com.lanrevio.ninetyfour.percent.joker;

import static com.lanrevio.ninetyfour.percent.joker.Play.click;
import static com.lanrevio.ninetyfour.percent.joker.Play.in;
import static com.lanrevio.ninetyfour.percent.joker.Play.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanrevio.ninetyfour.percent.JokerLettersActivity;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.StoreActivity;
import com.lanrevio.ninetyfour.percent.database.NFPercentContract;
import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.TagsManager;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Every test runs on a 360 by 640 dp xhdpi screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JokerTest {

    @Test
    public void aJokerBoughtWithCoinsGivesLettersAndItsBoardIsKeptWithTheAnswer() {
        FragmentActivity game = Play.game();
        // 160 coins cover the whole path below: 40 for the joker, 10 for a letter, 20 for removing
        // letters and 60 for the reveal, leaving 30.
        PlayerManager.setCoins(160);

        // the joker button offers the joker for its price; paying opens the letter board
        click(game.findViewById(R.id.jokerLettersImageButton));
        assertEquals("40", text(in(game, "dialog_used_joker", R.id.tv_price)));
        // Clicking v_refuse is what pays here, as the coins going from 160 to 120 show.
        click(in(game, "dialog_used_joker", R.id.v_refuse));
        assertEquals(120, PlayerManager.getCoins());
        // The board was only asked for; Play.next starts it from the game's next started intent.
        ActivityController<? extends Activity> board = Play.next(game);
        JokerLettersActivity letters = (JokerLettersActivity) board.get();
        // The answer being played reaches the board as the "answer" parcelable extra.
        AnswerPrimary answer = letters.getIntent().getParcelableExtra("answer");
        // One letter is already in place when the board opens, before any joker is used on it.
        assertEquals(1, placed(letters, answer));

        // add a letter: offered for its own price, one more right letter in place
        click(letters.findViewById(R.id.joker_add_letter));
        assertEquals("10", text(in(letters, "dialog_used_joker", R.id.tv_price)));
        click(in(letters, "dialog_used_joker", R.id.v_refuse));
        assertEquals(110, PlayerManager.getCoins());
        assertEquals(2, placed(letters, answer));

        // remove letters: only the letters still missing from the answer stay on offer
        click(letters.findViewById(R.id.joker_remove_letters));
        // The remove joker is charged with no dialog click: 110 less 20.
        assertEquals(90, PlayerManager.getCoins());
        assertEquals(answer.getAnswer().length() - 2, proposals(letters).size());
        // Kept to compare against the board once it has been reopened.
        String boardBeforeLeaving = answerLetters(letters, answer);

        // leaving keeps the board with the answer's progression; the answer opens again unpaid
        click(letters.findViewById(R.id.joker_letters_back_button));
        // Closing hands the board's result to the game, so the saved JSON_JOKER column can be
        // checked next.
        Play.close(board, game);
        assertTrue(progression(game, answer, "JSON_JOKER").length() > 0);
        click(game.findViewById(R.id.jokerLettersImageButton));
        // No price dialog this time: the joker already paid for on this answer opens straight
        // away.
        assertNull(game.getSupportFragmentManager().findFragmentByTag("dialog_used_joker"));
        board = Play.next(game);
        letters = (JokerLettersActivity) board.get();
        assertEquals(answer.getId(), ((AnswerPrimary) letters.getIntent().getParcelableExtra("answer")).getId());
        assertEquals(boardBeforeLeaving, answerLetters(letters, answer));
        assertEquals(90, PlayerManager.getCoins());

        // a missing letter typed in, then the word revealed: the answer is found with the joker
        int missing = answerLetters(letters, answer).indexOf('_');
        for (TextView proposal : proposals(letters)) {
            if (text(proposal).equalsIgnoreCase(String.valueOf(answer.getAnswer().charAt(missing)))) {
                click(proposal);
                break;
            }
        }
        assertEquals(3, placed(letters, answer));
        click(letters.findViewById(R.id.joker_reveal));
        // The reveal costs 60, taking 90 down to 30.
        assertEquals(30, PlayerManager.getCoins());
        assertEquals(answer.getAnswer().toUpperCase(), answerLetters(letters, answer).toUpperCase());
        // A found answer finishes the board with RESULT_OK, which Play.close then delivers to the
        // game.
        assertTrue(letters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(letters).getResultCode());
        Play.close(board, game);
        assertEquals("1", progression(game, answer, "FIND"));
        assertEquals("1", progression(game, answer, "FIND_WITH_JOKER"));
    }

    @Test
    public void shortOfCoinsTheJokerLeadsToTheStore() throws Exception {
        FragmentActivity game = Play.game();
        // 10 coins are fewer than the joker's 40, so paying takes the shortfall path.
        PlayerManager.setCoins(10);

        // an app to try is highlighted (as the tags name it): its offer, or else the store
        TagsManager.saveTags(new String(Files.readAllBytes(Paths.get("stubs/server/data/tags/tags.json")), StandardCharsets.UTF_8));
        click(game.findViewById(R.id.jokerLettersImageButton));
        click(in(game, "dialog_used_joker", R.id.v_refuse));
        assertEquals("Word Party", text(in(game, "dialog_highlight_app", R.id.tv_app_name)));
        click(in(game, "dialog_highlight_app", R.id.btn_cancel));
        // Cancelling the highlight starts the store for a result with request code 4, and no coins
        // are taken.
        ShadowActivity.IntentForResult store = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(StoreActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(4, store.requestCode);
        assertEquals(10, PlayerManager.getCoins());
        // (the player does not go in)
        assertEquals(store.intent, shadowOf(game).getNextStartedActivity());

        // once that app is installed: the not-enough-coins dialog leads to the store
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.wordparty";
        // With the highlighted package installed, the next attempt shows the not-enough-coins
        // dialog instead.
        shadowOf(game.getPackageManager()).installPackage(installed);
        click(game.findViewById(R.id.jokerLettersImageButton));
        click(in(game, "dialog_used_joker", R.id.v_refuse));
        click(in(game, "dialog_not_enough_coins", R.id.button_positive));
        ActivityController<? extends Activity> shop = Play.next(game);
        assertTrue(shop.get() instanceof StoreActivity);
        // The store is told where it was opened from by the "source" extra, and shows the coins
        // still at 10.
        assertEquals("joker_view_out_of_coins", shop.get().getIntent().getStringExtra("source"));
        assertEquals("10", text(shop.get().findViewById(R.id.tv_coins_count)));
        assertEquals(10, PlayerManager.getCoins());
        // The game stays open under the store.
        assertFalse(game.isFinishing());
    }

    /** The letters placed in the player's answer. */
    @Test
    public void aWatchedVideoPaysForALetterWhenTheCoinsAreGone() {
        FragmentActivity game = Play.game();
        // 40 coins pay exactly for the joker, leaving 0 for any letter.
        PlayerManager.setCoins(40);
        click(game.findViewById(R.id.jokerLettersImageButton));
        click(in(game, "dialog_used_joker", R.id.v_refuse));
        ActivityController<? extends Activity> board = Play.next(game);
        JokerLettersActivity letters = (JokerLettersActivity) board.get();
        AnswerPrimary answer = letters.getIntent().getParcelableExtra("answer");
        assertEquals(0, PlayerManager.getCoins());

        // what the rewarded video's close calls once it has paid for the letter
        letters.onJokerDialogValidate("dialog_used_joker", false);
        Host.settle();
        // The letter is placed while the coins stay at 0, and no not-enough-coins dialog appears.
        assertEquals(2, placed(letters, answer));
        assertNull(letters.getSupportFragmentManager().findFragmentByTag("dialog_not_enough_coins"));
        assertEquals(0, PlayerManager.getCoins());
        click(letters.findViewById(R.id.joker_letters_back_button));
        Play.close(board, game);
    }

    private static int placed(Activity letters, AnswerPrimary answer) {
        // Placed letters are the answer's length less the '_' slots: a 5-letter answer showing two
        // blanks gives 3.
        return answer.getAnswer().length() - answerLetters(letters, answer).replaceAll("[^_]", "").length();
    }

    /** The player's answer on the board, "_" for an empty slot. */
    private static String answerLetters(Activity letters, AnswerPrimary answer) {
        StringBuilder shown = new StringBuilder();
        // One slot view per character of the answer, looked up by index in the
        // player_answer_letters_id array; the TypedArray is recycled once read.
        TypedArray ids = letters.getResources().obtainTypedArray(R.array.player_answer_letters_id);
        for (int i = 0; i < answer.getAnswer().length(); i++) {
            String letter = text(letters.findViewById(ids.getResourceId(i, 0)));
            shown.append(letter.isEmpty() ? "_" : letter);
        }
        ids.recycle();
        return shown.toString();
    }

    /** The letters on offer. */
    private static List<TextView> proposals(Activity letters) {
        List<TextView> shown = new ArrayList<>();
        TypedArray ids = letters.getResources().obtainTypedArray(R.array.random_letters_id);
        for (int i = 0; i < ids.length(); i++) {
            TextView letter = letters.findViewById(ids.getResourceId(i, 0));
            // Only visible, non-empty slots count, so hidden or emptied offer slots are left out.
            if (letter != null && letter.getVisibility() == View.VISIBLE && !text(letter).isEmpty()) {
                shown.add(letter);
            }
        }
        ids.recycle();
        return shown;
    }

    /** A column of the answer's saved progression, as the joker screen reads it. */
    private static String progression(Activity activity, AnswerPrimary answer, String column) {
        // Queries the provider's answer path for the single row with this id, selecting the column
        // under the AP alias; a null value comes back as an empty string.
        try (Cursor c = activity.getContentResolver().query(Uri.parse(NFPercentContract.BASE_CONTENT_URI + "/answer"),
                new String[] {"AP." + column}, "_id = ?", new String[] {String.valueOf(answer.getId())}, null)) {
            assertNotNull(c);
            assertTrue(c.moveToFirst());
            String value = c.getString(0);
            return value == null ? "" : value;
        }
    }
}
