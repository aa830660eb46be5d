/*
 * Unit tests of GameManager and FetchLevelListService with no screens. Before each test, pets()
 * builds theme 102: eight primary answers whose percents add up to 94, plus two synonyms of Cat.
 * Each test feeds typed words to checkWord, which returns the matching primary answer or null. The
 * tests then check the answer's state, the theme's found percent, whether the theme counts as
 * finished and the player's coins. The last test gives unlockLevelsWithStars a table of star
 * counts and checks which of six levels end up unlocked.
 */
package com.lanrevio.ninetyfour.percent.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.main.background.tasks.FetchLevelListService;
import com.lanrevio.ninetyfour.percent.manager.GameManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.model.Answer;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.AnswerSynonymous;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.Palette;
import com.lanrevio.ninetyfour.percent.model.ThemeText;
import com.lanrevio.ninetyfour.percent.onboarding.TutorialHelperKt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the game rests on: how a typed word is matched against a theme's answers (synonyms,
 * near misses by answer length), what finishing a theme credits, how stars unlock levels.
 */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {

    /**
     * These fields are rebuilt by pets() before each test, and again when a test calls it
     * directly.
     */
    private GameManager game;
    private AnswerPrimary dog;
    private AnswerPrimary cat;
    private AnswerPrimary hamster;
    private AnswerPrimary guineaPig;

    /** Theme 102 of the bundled data, "A pet people keep at home", as the game screen gets it. */
    @Before
    public void pets() {
        Screens.newInstall();
        // The tutorial is marked done, so finishing the theme credits coins; the third test later
        // puts it back as due to check the other case.
        TutorialHelperKt.setTutorialAsDone();
        ThemeText theme = new ThemeText(102, "A pet people keep at home");
        theme.setPalette(new Palette(2, "C2185B", "FF9EB5", "FF7FA0", "F8608A", "EC407A"));
        // The third argument is the answer's percent: 30+26+12+8+7+5+4+2 makes 94 for the eight
        // answers.
        dog = new AnswerPrimary(10201, "Dog", 30, false, false, null);
        cat = new AnswerPrimary(10202, "Cat", 26, false, false, null);
        AnswerPrimary fish = new AnswerPrimary(10203, "Fish", 12, false, false, null);
        hamster = new AnswerPrimary(10204, "Hamster", 8, false, false, null);
        AnswerPrimary rabbit = new AnswerPrimary(10205, "Rabbit", 7, false, false, null);
        AnswerPrimary bird = new AnswerPrimary(10206, "Bird", 5, false, false, null);
        guineaPig = new AnswerPrimary(10207, "Guinea pig", 4, false, false, null);
        AnswerPrimary turtle = new AnswerPrimary(10208, "Turtle", 2, false, false, null);
        List<Answer> answers = new ArrayList<>();
        for (AnswerPrimary answer : new AnswerPrimary[] {dog, cat, fish, hamster, rabbit, bird, guineaPig, turtle}) {
            answers.add(answer);
        }
        // Both synonyms point at cat, so typing either one finds cat.
        answers.add(new AnswerSynonymous(10211, "Kitten", cat, true));
        answers.add(new AnswerSynonymous(10212, "Cats", cat, false));
        game = new GameManager();
        game.setTheme(theme);
        game.setAnswers(answers, false);
    }

    @Test
    public void nearMissesAreAllowedByTheAnswersLength() {
        // up to 3 letters: the exact word only
        assertNull(game.checkWord("Dgo", false, 10));
        // Case and surrounding spaces are ignored, so "  DOG " matches "Dog" exactly.
        assertSame(dog, game.checkWord("  DOG ", false, 10));
        // 4 to 7 letters: one edit
        assertSame(hamster, game.checkWord("Hamstr", false, 10));
        // "Hamtsre" is more than one edit from "Hamster", so at seven letters it is refused.
        assertNull(game.checkWord("Hamtsre", false, 10));
        // 8 letters and more: two edits
        assertSame(guineaPig, game.checkWord("Guinea pgi", false, 10));
        // "Guinea pgi" (last two letters swapped) passes for a ten-letter answer, but "Gunea pgi"
        // also drops a letter and goes past the allowance.
        assertNull(game.checkWord("Gunea pgi", false, 10));
        // Only the three answers found add their percents, 30+8+4; the misses add nothing.
        assertEquals(30 + 8 + 4, game.getTheme().getPercentFind());
    }

    @Test
    public void aSynonymFindsItsAnswerOnce() {
        // The synonym is matched whatever its case and returns its primary answer, cat.
        assertSame(cat, game.checkWord("kitten", false, 10));
        assertTrue(cat.isFind());
        assertEquals("Kitten", cat.getSynonymousToDisplay());
        // Once cat is found, "Cats" and "cat" still return cat, but the percent stays at cat's 26,
        // so it is counted once.
        assertSame(cat, game.checkWord("Cats", false, 10));
        assertSame(cat, game.checkWord("cat", false, 10));
        assertEquals(26, game.getTheme().getPercentFind());
        assertFalse(game.canGoToThemeCompletedActivity());
    }

    @Test
    public void aNearMissThatFinishesTheThemeCreditsLikeAnExactAnswer() {
        int coins = PlayerManager.getCoins();
        for (String word : new String[] {"Dog", "Cat", "Fish", "Hamster", "Rabbit", "Bird", "Guinea pig"}) {
            game.checkWord(word, false, 25);
        }
        // Answers before the last one credit nothing; the reward comes only when the theme is
        // finished.
        assertEquals(coins, PlayerManager.getCoins());
        // a theme level's reward (25), as the game screen passes it, for the last answer "Turtle"
        game.checkWord("Turtles", false, 25);
        assertTrue(game.getTheme().isFinished());
        assertTrue(game.canGoToThemeCompletedActivity());
        assertEquals(coins + 25, PlayerManager.getCoins());

        // while the tutorial is due, finishing a theme credits nothing
        pets();
        AppPrefs.getEditorApp().putBoolean("pref_tutorial_allowed_by_ab_test", true).putInt("pref_last_tutorial_theme_finished", 0).commit();
        coins = PlayerManager.getCoins();
        for (String word : new String[] {"Dog", "Cat", "Fish", "Hamster", "Rabbit", "Bird", "Guinea pig", "Turtles"}) {
            game.checkWord(word, false, 10);
        }
        assertTrue(game.getTheme().isFinished());
        assertEquals(coins, PlayerManager.getCoins());
    }

    @Test
    public void everyTwoStarsUnlockALevelAndOneLevelIsTheLastUnlocked() {
        AppPrefs.getEditorSettings().putInt("progressionType", 1).commit();
        // Each pair is a star count and the level expected to be the last unlocked. Every two
        // stars unlock one more level: 3 stars reach level 2, 4 and 5 reach level 3, and 17 would
        // reach level 9 but stops at 6, the last level in the list.
        for (int[] starsAndLast : new int[][] {{1, 1}, {3, 2}, {4, 3}, {5, 3}, {17, 6}}) {
            List<Level> levels = new ArrayList<>();
            for (int n = 1; n <= 6; n++) {
                levels.add(new Level(n, n, 0));
            }
            // as the level list is read: the first level is unlocked, and the last unlocked one
            levels.get(0).setIsUnlock(true);
            levels.get(0).setIsLastUnlocked(true);

            // The returned number is the last unlocked level. The loop below checks that every
            // level up to it is unlocked and that only that level is flagged as the last unlocked.
            int last = FetchLevelListService.unlockLevelsWithStars(starsAndLast[0], levels, 1);

            assertEquals(starsAndLast[1], last);
            for (Level level : levels) {
                assertEquals("level " + level.getNumLevel() + " with " + starsAndLast[0] + " stars",
                        level.getNumLevel() <= last, level.isUnlock());
                assertEquals("level " + level.getNumLevel() + " with " + starsAndLast[0] + " stars",
                        level.getNumLevel() == last, level.isLastUnlocked());
            }
        }
    }
}
