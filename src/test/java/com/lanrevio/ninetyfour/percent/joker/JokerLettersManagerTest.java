/*
 * Drives JokerLettersManager directly, with no activity around it: each test builds an
 * AnswerPrimary and a board, calls init, then places letters or plays jokers and reads the board
 * back through getAnswerLetters and getRandomLetters, turned into strings by shown. An Outcome
 * listener records which of the two correction callbacks fired, so the tests can tell when the
 * answer counts as found. The first test saves a board with toJson and passes that string back as
 * a new answer's saved state. The second covers placing letters by hand, the deal for a long
 * answer, and the reveal, which is only checked after the main looper is idled for a second.
 */
package com.lanrevio.ninetyfour.percent.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrevio.ninetyfour.percent.host.Host;
import com.lanrevio.ninetyfour.percent.manager.JokerLettersManager;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.lanrevio.ninetyfour.percent.model.joker.Letter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The letter board's rules that the joker screen rests on: what is given, what the jokers do, and
 * what comes back from the state saved with the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class JokerLettersManagerTest {

    /**
     * One theme is shared by every board; the tests only pass it to the constructor.
     */
    private final Theme theme = new ThemeText(3, "Something sweet");

    @Test
    public void aSavedBoardComesBackAsItWasAndItsJokersStillWork() {
        Host.newProcess();
        Outcome outcome = new Outcome();
        // The last argument is the saved board: null here, so init deals a new one, while the
        // answer built below passes the JSON saved from this board.
        JokerLettersManager board = new JokerLettersManager(outcome, new AnswerPrimary(7, "Ice cream", 12, false, true, null), theme);
        board.init();
        // One add and one remove are used before saving, so the saved state holds an extra placed
        // letter and a spent remove joker, and the restored board must refuse a second remove.
        board.useAddLetterJoker();
        board.useRemoveLetterJoker();
        String saved = board.toJson().toString();

        AnswerPrimary answer = new AnswerPrimary(7, "Ice cream", 12, false, true, saved);
        JokerLettersManager restored = new JokerLettersManager(outcome, answer, theme);
        restored.init();
        // Rows are compared as shown strings, '_' for an empty slot, so positions must match as
        // well as letters.
        assertEquals(shown(board.getAnswerLetters()), shown(restored.getAnswerLetters()));
        assertEquals(shown(board.getRandomLetters()), shown(restored.getRandomLetters()));
        assertFalse(restored.canUseRemoveLetterJoker());
        // Eight adds are more than the letters still missing from "Ice cream", so the loop stops
        // on the correct callback, and the bound keeps a broken board from looping for ever.
        for (int i = 0; i < 8 && !outcome.correct; i++) {
            restored.useAddLetterJoker();
        }
        assertTrue(outcome.correct);
        // Finding the answer through a joker is recorded on the answer itself, not only reported
        // to the listener.
        assertTrue(answer.isFindWithJoker());
        assertEquals("ICE CREAM", shown(restored.getAnswerLetters()));

        // a board saved for another answer is not restored: a new one is dealt
        JokerLettersManager other = new JokerLettersManager(outcome, new AnswerPrimary(8, "Cake", 5, false, true, saved), theme);
        other.init();
        // C___ is just the first letter given, the same as a fresh deal for "Cake".
        assertEquals("C___", shown(other.getAnswerLetters()));
    }

    @Test
    public void onlyTheRightLettersFindTheAnswer() {
        Host.newProcess();
        Outcome outcome = new Outcome();
        AnswerPrimary answer = new AnswerPrimary(9, "Tea", 20, false, true, null);
        JokerLettersManager board = new JokerLettersManager(outcome, answer, theme);
        board.init();
        // the first letter is given and stays; 18 letters are offered, the missing ones among them
        assertEquals("T__", shown(board.getAnswerLetters()));
        // Slot 0 holds the given letter, so asking to remove it returns -1 and leaves it in place.
        assertEquals(-1, board.removeLetterFromAnswer(0));
        // Empty offer slots render as '_', so stripping them counts only the letters actually
        // offered.
        assertEquals(18, shown(board.getRandomLetters()).replace("_", "").length());
        assertTrue(board.canUseRemoveLetterJoker());

        // Placing A then E makes TAE, which fires the incorrect callback and not the correct one.
        board.addLetterToAnswer(position(board, 'A'));
        board.addLetterToAnswer(position(board, 'E'));
        assertTrue(outcome.incorrect);
        assertFalse(outcome.correct);
        // Each call takes off the last placed letter, so two calls leave the given T alone.
        board.removeLastLetterFromAnswer();
        board.removeLastLetterFromAnswer();
        assertEquals("T__", shown(board.getAnswerLetters()));
        // E then A spells TEA, which fires onAnswerIsCorrect.
        board.addLetterToAnswer(position(board, 'E'));
        board.addLetterToAnswer(position(board, 'A'));
        assertTrue(outcome.correct);
        assertTrue(answer.isFindWithJoker());

        // an answer too long for the 18 offered letters gets more letters given, none to remove
        JokerLettersManager longer = new JokerLettersManager(new Outcome(), new AnswerPrimary(10, "Chocolate chip cookies", 3, false, true, null), theme);
        longer.init();
        // "Chocolate chip cookies" has 20 letters and 2 spaces; with 2 letters given, the 18 still
        // missing fill all 18 offered slots exactly, leaving nothing for the remove joker to take
        // away.
        assertEquals(2, shown(longer.getAnswerLetters()).replaceAll("[_ ]", "").length());
        assertFalse(longer.canUseRemoveLetterJoker());

        // the word revealed is found a moment later
        Outcome revealed = new Outcome();
        AnswerPrimary word = new AnswerPrimary(11, "Honey", 8, false, true, null);
        JokerLettersManager reveal = new JokerLettersManager(revealed, word, theme);
        reveal.init();
        reveal.useShowWordJoker();
        assertEquals("HONEY", shown(reveal.getAnswerLetters()));
        // The reveal fills the board at once, but the correct callback comes through the main
        // looper, so it is only checked after a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(revealed.correct);
        assertTrue(word.isFindWithJoker());
    }

    /**
     * Returns the index of the first offered slot whose letter, upper-cased, matches, skipping
     * null slots; fails the test if the letter is not on offer, so a test never depends on where
     * the deal put it.
     */
    private static int position(JokerLettersManager board, char letter) {
        Letter[] offered = board.getRandomLetters();
        for (int i = 0; i < offered.length; i++) {
            if (offered[i] != null && Character.toUpperCase(offered[i].getLetter()) == letter) {
                return i;
            }
        }
        throw new AssertionError(letter + " not offered");
    }

    /**
     * Upper-cases each letter and writes '_' for a null slot, so boards compare as plain strings
     * such as T__.
     */
    private static String shown(Letter[] letters) {
        StringBuilder shown = new StringBuilder();
        for (Letter letter : letters) {
            shown.append(letter == null ? '_' : Character.toUpperCase(letter.getLetter()));
        }
        return shown.toString();
    }

    /**
     * The flags are set by the callbacks and never reset, so one Outcome shared by several boards
     * keeps whatever an earlier board reported.
     */
    private static final class Outcome implements JokerLettersManager.OnAnswerCorrectionListener {
        boolean correct;
        boolean incorrect;

        @Override
        public void onAnswerIsCorrect() {
            correct = true;
        }

        @Override
        public void onAnswerIsIncorrect() {
            incorrect = true;
        }
    }
}
