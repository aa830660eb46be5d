/*
 * Holds the letter-puzzle state for one answer: a row of player slots, one per answer character,
 * and a grid of 18 proposal slots that letters move between. init either builds a fresh puzzle or
 * restores a saved one from the answer's joker JSON, and toJson writes the same five keys back. A
 * Letter object is shared by identity between the player row, the grid, the correct-letter list
 * and the filler list, so moves and jokers find a letter with == and return it to its own grid
 * slot. Each placement checks the answer and reports through OnAnswerCorrectionListener. The
 * constructor only sizes the arrays, so init must run before any move or joker.
 */
package com.lanrevio.ninetyfour.percent.manager;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.model.joker.Letter;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.StringUtils;
import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one answer; all state lives in the fields below and is changed in place by
 * the move and joker methods.
 */
public class JokerLettersManager {

    /**
     * Receives onAnswerIsCorrect and onAnswerIsIncorrect; every call site checks it for null
     * first.
     */
    private OnAnswerCorrectionListener mOnAnswerCorrectionListener;
    private Theme mTheme;
    private AnswerPrimary mAnswerToFind;
    /**
     * One slot per character of the answer; null marks an empty slot the player still has to fill.
     */
    private Letter[] mPlayerAnswerLetters;
    /**
     * The 18 proposal slots; a slot is null while its letter sits in the player row or after a
     * joker has removed it.
     */
    private Letter[] mRandomLetters;
    /**
     * The correct letter for each answer position, held as the same objects that move between the
     * row and the grid.
     */
    private List<Letter> mAnswerLetters;
    /**
     * Filler letters added to reach 18 grid slots; stays null when a fresh puzzle needed no
     * filler.
     */
    private List<Letter> mUselessLetters;
    /**
     * Saved and restored under the key "hurl".
     */
    private boolean mHaveAlreadyUsedRemoveLetterJoker = false;
    /**
     * Used to post the delayed correct-answer callback on the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public JokerLettersManager(OnAnswerCorrectionListener listener, AnswerPrimary answerToFind, Theme theme) {
        mOnAnswerCorrectionListener = listener;
        mAnswerToFind = answerToFind;
        mTheme = theme;
        mPlayerAnswerLetters = new Letter[mAnswerToFind.getAnswer().length()];
        mAnswerLetters = new ArrayList<>(mAnswerToFind.getAnswer().length());
        mRandomLetters = new Letter[18];
    }

    public boolean themeAndAnswerIsSet() {
        return mAnswerToFind != null && mTheme != null;
    }

    public void init() {
        AppLog.d("json: %s", mAnswerToFind.getJsonJoker());
        AppLog.d("mAnswerToFind: %s", mAnswerToFind.getAnswer());
        if (mAnswerToFind.getJsonJoker() == null) {
            String answer = mAnswerToFind.getAnswer();
            String simplifiedString = StringUtils.simplifiedString(mAnswerToFind.getAnswer());
            // The first letter is always shown, plus extra ones when the answer doesn't fit in the 18 random slots
            int lettersToShowCount = 1 + (simplifiedString.length() - 1 > 18 ? simplifiedString.length() - 1 - 18 : 0);
            List<Integer> allInts = new ArrayList<>(simplifiedString.length());
            for (int i = 0; i < simplifiedString.length(); i++) {
                allInts.add(i);
            }
            List<Integer> lettersToShowPos = new ArrayList<>(lettersToShowCount);
            Random random = new Random();
            for (int i = 0; i < lettersToShowCount; i++) {
                // The first pick is index 0, so the first simplified letter is always revealed;
                // each later pick comes from the positions still left, so no position is chosen
                // twice.
                int pos = (i == 0) ? 0 : random.nextInt(allInts.size());
                lettersToShowPos.add(allInts.get(pos));
                allInts.remove(pos);
            }
            List<Letter> randomizeLetters = new ArrayList<>();
            int counter = 0;
            Letter letter;
            Letter answerLetter;
            for (int i = 0; i < answer.length(); i++) {
                // letter and answerLetter are one object, so the entry added to mAnswerLetters is
                // the very object placed in the row or the grid.
                answerLetter = letter = new Letter(answer.charAt(i));
                if (StringUtils.isSpecialChar(answer.charAt(i))) {
                    answerLetter.setIsFixedLetter(true);
                    mPlayerAnswerLetters[i] = answerLetter;
                } else {
                    letter.simplifiedLetter();
                    // counter counts only non-special characters, so it is the letter's position
                    // among those, the index the chosen positions refer to.
                    if (lettersToShowPos.contains(counter)) {
                        answerLetter.setIsFixedLetter(true);
                        mPlayerAnswerLetters[i] = answerLetter;
                    } else {
                        randomizeLetters.add(answerLetter);
                    }
                    counter++;
                }
                AppLog.d("[ANSWER] letter: " + letter);
                mAnswerLetters.add(letter);

            }

            // Filler is added only below 18 letters; otherwise mUselessLetters stays null and
            // canUseRemoveLetterJoker returns false.
            if (randomizeLetters.size() < 18) {
                String alphabet;
                if (SettingsManager.isRussian()) {
                    alphabet = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
                } else {
                    alphabet = "abcdefghijklmnopqrstuvwxyz";
                }
                // Puts both alphabets in upper case before random filler letters are drawn from
                // them.
                alphabet = alphabet.toUpperCase();
                int i = 0;
                int needed = 18 - randomizeLetters.size();
                mUselessLetters = new ArrayList<>(needed);
                while (i < needed) {
                    Letter jokerUselessLetter = new Letter(alphabet.charAt(random.nextInt(alphabet.length())));
                    randomizeLetters.add(jokerUselessLetter);
                    mUselessLetters.add(jokerUselessLetter);
                    i++;
                }
            }

            // After the shuffle each letter records its grid index, its home slot, which
            // removeLetterFromAnswer later returns it to.
            Collections.shuffle(randomizeLetters);
            for (int i = 0; i < randomizeLetters.size(); i++) {
                Letter randomLetter = randomizeLetters.get(i);
                randomLetter.setPositionInRandomLetters(i);
                mRandomLetters[i] = randomLetter;
            }

            allInts.clear();
            lettersToShowPos.clear();
            randomizeLetters.clear();
        } else {
            try {
                JSONObject jsonObj = new JSONObject(mAnswerToFind.getJsonJoker());
                // Saved state is checked before anything is restored: a length mismatch, or any
                // letter that differs from the accent-stripped answer character ignoring case,
                // clears the joker data and rebuilds by calling init again, and return skips the
                // rest.
                if (jsonObj.has("a")) {
                    JSONArray letterJson = jsonObj.getJSONArray("a");
                    boolean mustReset = letterJson.length() != mAnswerToFind.getAnswer().length();
                    if (!mustReset) {
                        for (int i = 0; i < letterJson.length(); i++) {
                            if (!letterJson.isNull(i)) {
                                Letter letter = Letter.getLetterFromJsonObj(letterJson.getJSONObject(i));
                                if (!String.valueOf(letter.getLetter()).equalsIgnoreCase(StringUtils.removeAccents(String.valueOf(mAnswerToFind.getAnswer().charAt(i))))) {
                                    mustReset = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (mustReset) {
                        mAnswerToFind.clearJsonJoker();
                        init();
                        return;
                    }
                }
                if (jsonObj.has("hurl")) {
                    mHaveAlreadyUsedRemoveLetterJoker = jsonObj.getBoolean("hurl");
                }
                // "r" and "p" must be read before "a" and "u", because those two relink to the
                // objects these arrays now hold.
                if (jsonObj.has("r")) {
                    JSONArray letterJson = jsonObj.getJSONArray("r");


                    for (int i = 0; i < letterJson.length(); i++) {
                        if (!letterJson.isNull(i)) {
                            Letter letter = Letter.getLetterFromJsonObj(letterJson.getJSONObject(i));
                            // The saved array was written from the 18-slot grid, so index i is the
                            // same slot it came from.
                            mRandomLetters[i] = letter;
                        } else {
                            mRandomLetters[i] = null;
                        }
                    }
                }
                if (jsonObj.has("p")) {
                    JSONArray letterJson = jsonObj.getJSONArray("p");
                    for (int i = 0; i < letterJson.length(); i++) {
                        if (!letterJson.isNull(i)) {
                            Letter letter = Letter.getLetterFromJsonObj(letterJson.getJSONObject(i));
                            mPlayerAnswerLetters[i] = letter;
                        } else {
                            mPlayerAnswerLetters[i] = null;
                        }
                    }
                }
                // Each parsed correct letter is replaced by the live object now in the grid or
                // row, so the identity checks in the jokers still match after a reload.
                if (jsonObj.has("a")) {
                    JSONArray letterJson = jsonObj.getJSONArray("a");
                    mAnswerLetters = new ArrayList<>(letterJson.length());
                    for (int i = 0; i < letterJson.length(); i++) {
                        if (!letterJson.isNull(i)) {
                            Letter letter = Letter.getLetterFromJsonObj(letterJson.getJSONObject(i));
                            if (letter != null) {

                                if (letter.isFixedLetter()) {
                                    // Revealed letters are kept as parsed rather than linked to
                                    // the row object.
                                    mAnswerLetters.add(letter);
                                } else if (letter.getPositionInRandomLetters() < 0 || mRandomLetters[letter.getPositionInRandomLetters()] == null) {
                                    for (Letter playerLetter : mPlayerAnswerLetters) {
                                        if (playerLetter != null && playerLetter.getPositionInRandomLetters() == letter.getPositionInRandomLetters() && playerLetter.getLetter() == letter.getLetter()) {
                                            mAnswerLetters.add(playerLetter);
                                            break;
                                        }
                                    }
                                } else {
                                    mAnswerLetters.add(mRandomLetters[letter.getPositionInRandomLetters()]);
                                }
                            }
                        } else {
                            AppLog.w("Null letter in answer letters");
                        }
                    }
                }

                if (jsonObj.has("u")) {
                    JSONArray letterJson = jsonObj.getJSONArray("u");
                    mUselessLetters = new ArrayList<>(letterJson.length());
                    for (int i = 0; i < letterJson.length(); i++) {
                        if (!letterJson.isNull(i)) {
                            Letter letter = Letter.getLetterFromJsonObj(letterJson.getJSONObject(i));
                            if (letter != null) {

                                // Filler letters are linked the same way: the object in their home
                                // grid slot, or, if that slot is empty, the row letter with the
                                // same home slot and character.
                                if (mRandomLetters[letter.getPositionInRandomLetters()] != null) {
                                    mUselessLetters.add(mRandomLetters[letter.getPositionInRandomLetters()]);
                                } else {
                                    for (Letter playerLetter : mPlayerAnswerLetters) {
                                        if (playerLetter != null && playerLetter.getPositionInRandomLetters() == letter.getPositionInRandomLetters() && playerLetter.getLetter() == letter.getLetter()) {
                                            mUselessLetters.add(playerLetter);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                AppLog.w("Null letter in useless letters");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparsable saved data is dropped and init rebuilds a fresh puzzle.
                mAnswerToFind.setJsonJoker(null);
                init();
            }
        }
    }

    /**
     * Prints the 18 slots separated by " | ", with "_" for an empty slot.
     */
    private void logRandomLetters() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mRandomLetters.length; i++) {
            if (mRandomLetters[i] != null) {
                sb.append(mRandomLetters[i].getLetter());
            } else {
                sb.append("_");
            }
            if (i < mRandomLetters.length - 1) {
                sb.append(" | ");
            }
        }
        AppLog.d("Proposal letter: " + sb.toString());
    }

    private void logAnswerPlayerLetters() {
        StringBuilder sb = new StringBuilder();
        for (Letter answerLetter : mPlayerAnswerLetters) {
            if (answerLetter != null) {
                sb.append(answerLetter.getLetter());
            } else {
                sb.append("_");
            }
        }
        AppLog.d("Answer Player letter: " + sb.toString());
    }

    /**
     * Builds a display string in which each empty slot adds " _" and a letter after an empty slot
     * gets a leading space: [A, null, B] gives "A _ B", and [null, A] gives " _ A".
     */
    public String getAnswerPlayerLettersString() {
        StringBuilder builder = new StringBuilder();
        boolean lastElmtIsNotNull = false;
        for (int i = 0; i < mPlayerAnswerLetters.length; i++) {
            if (mPlayerAnswerLetters[i] != null) {
                if (!lastElmtIsNotNull && i > 0)
                    builder.append(" ");
                builder.append(mPlayerAnswerLetters[i].getLetter());
                lastElmtIsNotNull = true;
            } else {
                lastElmtIsNotNull = false;
                builder.append(" _");
            }
        }
        return builder.toString();
    }

    /**
     * Counts empty player slots; zero means the row is full, not that it is correct.
     */
    public int countRemainingLetterToFind() {
        int remaining = 0;
        for (Letter letter : mPlayerAnswerLetters) {
            if (letter == null) {
                remaining++;
            }
        }
        return remaining;
    }

    public int removeLetterFromAnswer(int index) {
        // Only an existing slot holding an enabled letter is emptied; the letter goes back to its
        // home grid slot, whose index is returned, or -1 when nothing moved.
        if (index < mPlayerAnswerLetters.length && mPlayerAnswerLetters[index] != null && mPlayerAnswerLetters[index].isEnable()) {
            Letter letter = mPlayerAnswerLetters[index];
            mPlayerAnswerLetters[index] = null;
            mRandomLetters[letter.getPositionInRandomLetters()] = letter;
            return letter.getPositionInRandomLetters();
        }
        return -1;
    }

    public int removeLastLetterFromAnswer() {
        // Finds the highest filled slot whose letter is enabled; when there is none, nothing moves
        // and both arrays are only logged.
        int lastIndexNotNull = findLastIndexEnableLetterInAnswer();
        if (lastIndexNotNull != -1) {
            return removeLetterFromAnswer(lastIndexNotNull);
        } else {
            logAnswerPlayerLetters();
            logRandomLetters();
        }
        return -1;
    }

    private int findLastIndexEnableLetterInAnswer() {
        int lastIndexNotNull = -1;
        for (int i = 0; i < mPlayerAnswerLetters.length; i++) {
            if (mPlayerAnswerLetters[i] != null && mPlayerAnswerLetters[i].isEnable()) {
                lastIndexNotNull = i;
            }
        }
        return lastIndexNotNull;
    }

    public void addLetterToAnswer(int positionInRandomLetter) {
        // findFirstIndexLetterNullInAnswer returns -1 when the row is full, and the overload below
        // then does nothing.
        int index = findFirstIndexLetterNullInAnswer();
        addLetterToAnswer(positionInRandomLetter, index);
    }

    private void addLetterToAnswer(int positionInRandomLetter, int index) {
        // The grid slot is emptied before placement, and any letter already in the target slot is
        // sent back through removeLetterFromAnswer.
        if (positionInRandomLetter < mRandomLetters.length && index != -1) {
            Letter letter = mRandomLetters[positionInRandomLetter];
            mRandomLetters[positionInRandomLetter] = null;
            if (mPlayerAnswerLetters[index] != null) {
                removeLetterFromAnswer(index);
            }
            mPlayerAnswerLetters[index] = letter;
            // A correct row marks the answer as found with a joker and calls onAnswerIsCorrect; a
            // full but wrong row calls onAnswerIsIncorrect; a row with gaps calls neither.
            if (isCorrectAnswer()) {
                mAnswerToFind.setFindWithJoker(true);
                if (mOnAnswerCorrectionListener != null) {
                    mOnAnswerCorrectionListener.onAnswerIsCorrect();
                }
            } else if (canCorrectAnswer()) {
                if (mOnAnswerCorrectionListener != null) {
                    mOnAnswerCorrectionListener.onAnswerIsIncorrect();
                }
            }
            logAnswerPlayerLetters();
            logRandomLetters();
        }
    }

    private int findFirstIndexLetterNullInAnswer() {
        for (int i = 0; i < mPlayerAnswerLetters.length; i++) {
            if (mPlayerAnswerLetters[i] == null) {
                return i;
            }
        }

        return -1;
    }

    /**
     * True when every player slot holds a letter, the condition for judging the answer at all.
     */
    private boolean canCorrectAnswer() {
        for (Letter letter : mPlayerAnswerLetters) {
            if (letter == null) {
                return false;
            }
        }

        return true;
    }

    private boolean isCorrectAnswer() {
        if (canCorrectAnswer()) {
            StringBuilder answerPlayer = new StringBuilder();
            for (Letter letter : mPlayerAnswerLetters) {
                if (letter != null) {
                    answerPlayer.append(letter.getLetter());
                }
            }
            // Both strings go through simplifiedString and are compared ignoring case, so
            // differences removed by that simplification do not count.
            return StringsKt.equals(StringUtils.simplifiedString(mAnswerToFind.getAnswer()), StringUtils.simplifiedString(answerPlayer.toString()), true);
        }

        return false;
    }

    /**
     * True only while filler letters remain; a fresh puzzle that needed none leaves the list null.
     */
    public boolean canUseRemoveLetterJoker() {
        return mUselessLetters != null && mUselessLetters.size() > 0;
    }

    public void useRemoveLetterJoker() {
        if (canUseRemoveLetterJoker()) {
            Collections.shuffle(mUselessLetters);
            boolean found;

            if (mUselessLetters.size() <= 2) {
                mHaveAlreadyUsedRemoveLetterJoker = true;
            }

            // size is read once and index 0 is removed each turn, so one use removes every filler
            // letter and the joker cannot be used again. Each one is flagged, then cleared from
            // the grid by identity, or from the player row if it was placed there.
            for (int i = 0, size = mUselessLetters.size(); i < size; i++) {
                Letter letter = mUselessLetters.get(0);
                letter.setIsJokerRemoveLetter(true);
                mUselessLetters.remove(0);
                found = false;
                for (int t = 0; t < mRandomLetters.length; t++) {
                    if (mRandomLetters[t] != null && mRandomLetters[t] == letter) {
                        mRandomLetters[t] = null;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    for (int s = 0; s < mPlayerAnswerLetters.length; s++) {
                        if (mPlayerAnswerLetters[s] != null && mPlayerAnswerLetters[s] == letter) {
                            mPlayerAnswerLetters[s] = null;
                            break;
                        }
                    }
                }
            }

            // After any use the flag is true and is saved under "hurl" by toJson.
            if (!mHaveAlreadyUsedRemoveLetterJoker) {
                mHaveAlreadyUsedRemoveLetterJoker = true;
            }

            logAnswerPlayerLetters();
            logRandomLetters();
        }
    }

    /**
     * Allowed whenever the current row is not already correct.
     */
    public boolean canUseAddLetterJoker() {
        return !isCorrectAnswer();
    }

    public void useAddLetterJoker() {
        if (canUseAddLetterJoker()) {
            List<Integer> wrongAnswerLetterPos = new ArrayList<>();
            for (int i = 0; i < mPlayerAnswerLetters.length; i++) {
                // A position is wrong when its slot is empty or its character differs from the
                // correct letter at the same index.
                if (mPlayerAnswerLetters[i] == null || mPlayerAnswerLetters[i].getLetter() != mAnswerLetters.get(i).getLetter()) {
                    wrongAnswerLetterPos.add(i);
                }
            }

            if (wrongAnswerLetterPos.size() == 0) {
                // Can only be reached when every slot matches by character yet isCorrectAnswer
                // returned false.
                throw new IllegalStateException("No letter available from player answer.");
            }

            Collections.shuffle(wrongAnswerLetterPos);
            // After the shuffle the first wrong position is a random one, and letter is the
            // correct object for that position.
            Letter letter = mAnswerLetters.get(wrongAnswerLetterPos.get(0));
            boolean found = false;
            for (int i = 0; i < mRandomLetters.length; i++) {
                // When the correct letter is still in the grid, the target slot is cleared and
                // addLetterToAnswer places it from that slot, which also runs the correctness
                // check and listener.
                if (mRandomLetters[i] != null && mRandomLetters[i] == letter) {
                    found = true;
                    if (mPlayerAnswerLetters[wrongAnswerLetterPos.get(0)] != null) {
                        removeLetterFromAnswer(wrongAnswerLetterPos.get(0));
                    }
                    addLetterToAnswer(i, wrongAnswerLetterPos.get(0));
                    break;
                }
            }

            if (!found) {
                // Otherwise the correct letter sits in another player slot: it goes home first,
                // then is placed from its home slot into the target position.
                for (int i = 0; i < mPlayerAnswerLetters.length; i++) {
                    if (mPlayerAnswerLetters[i] != null && mPlayerAnswerLetters[i] == letter) {
                        removeLetterFromAnswer(i);
                        addLetterToAnswer(letter.getPositionInRandomLetters(), wrongAnswerLetterPos.get(0));
                        found = true;
                        break;
                    }
                }
            }

            logAnswerPlayerLetters();
            logRandomLetters();
            if (!found) {
                throw new IllegalStateException("No letter find in random or player answer letter array (word: " + mAnswerToFind.getAnswer() + ")");
            }

            // The placed letter is flagged only after a successful move.
            letter.setIsJokerAddLetter(true);
        }
    }

    /**
     * Same rule as the add joker: usable unless the row is already correct.
     */
    private boolean canUseShowWordJoker() {
        return !isCorrectAnswer();
    }

    public void useShowWordJoker() {
        if (canUseShowWordJoker()) {
            Letter letter;
            Letter answerLetter;
            try {
                for (int i = 0; i < mPlayerAnswerLetters.length; i++) {
                    letter = mPlayerAnswerLetters[i];
                    answerLetter = mAnswerLetters.get(i);

                    // Each wrong or empty slot gets its correct letter; a wrong occupant goes back
                    // to its home grid slot first.
                    if (letter == null || letter.getLetter() != answerLetter.getLetter()) {
                        if (letter != null) {
                            mPlayerAnswerLetters[i] = null;
                            mRandomLetters[letter.getPositionInRandomLetters()] = letter;
                        }
                        mPlayerAnswerLetters[i] = answerLetter;
                        // The grid slot cleared is the first one with the same character, matched
                        // by character rather than by identity.
                        for (int t = 0; t < mRandomLetters.length; t++) {
                            if (mRandomLetters[t] != null && mRandomLetters[t].getLetter() == answerLetter.getLetter()) {
                                mRandomLetters[t] = null;
                                break;
                            }
                        }

                        answerLetter.setIsJokerAddLetter(true);
                    }
                }
            }catch (IndexOutOfBoundsException exception) {
                FirebaseCrashlytics.getInstance().recordException(new JokerShowLettersException(exception, mPlayerAnswerLetters, IterUtil.toArray(mAnswerLetters, Letter.class)));
            }

            logAnswerPlayerLetters();
            logRandomLetters();
            // The answer is marked as found with a joker and onAnswerIsCorrect runs on the main
            // thread after 1000 ms.
            mAnswerToFind.setFindWithJoker(true);
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mOnAnswerCorrectionListener != null) {
                        mOnAnswerCorrectionListener.onAnswerIsCorrect();
                    }
                }
            }, 1000);
        }
    }

    public AnswerPrimary getAnswerToFind() {
        return mAnswerToFind;
    }

    public Theme getTheme() {
        return mTheme;
    }

    /**
     * Returns the player row array itself, so callers see and share the live state.
     */
    public Letter[] getAnswerLetters() {
        return mPlayerAnswerLetters;
    }

    public Letter[] getRandomLetters() {
        return mRandomLetters;
    }

    /**
     * Returns 0 when no theme is set.
     */
    public int getThemeColor() {
        if (mTheme != null) {
            return mTheme.getPalette().getBackgroundColor();
        }
        return 0;
    }

    /**
     * Writes keys "p", "r", "a", "u" and "hurl", the same ones init reads; on a JSONException the
     * keys written so far are still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray answerLetterJsonArray = new JSONArray();
            for (Letter letter : mPlayerAnswerLetters) {
                if (letter != null) {
                    answerLetterJsonArray.put(letter.toJson());
                } else {
                    // Nulls keep their places so each index still matches its slot when init reads
                    // it back.
                    answerLetterJsonArray.put(null);
                }
            }
            jsonObj.put("p", answerLetterJsonArray);

            JSONArray randomLetterJsonArray = new JSONArray();
            for (Letter letter : mRandomLetters) {
                if (letter != null) {
                    randomLetterJsonArray.put(letter.toJson());
                } else {
                    randomLetterJsonArray.put(null);
                }
            }

            jsonObj.put("r", randomLetterJsonArray);

            JSONArray correctAnswerLetterArray = new JSONArray();
            for (Letter letter : mAnswerLetters) {
                if (letter != null) {
                    correctAnswerLetterArray.put(letter.toJson());
                } else {
                    correctAnswerLetterArray.put(null);
                }
            }

            jsonObj.put("a", correctAnswerLetterArray);

            JSONArray uselessLetterArray = new JSONArray();
            // With no filler list an empty "u" array is written, which init restores as an empty
            // list, so the remove-letter joker stays unavailable.
            if (mUselessLetters != null) {
                for (Letter letter : mUselessLetters) {
                    if (letter != null) {
                        uselessLetterArray.put(letter.toJson());
                    } else {
                        uselessLetterArray.put(null);
                    }
                }
            }

            jsonObj.put("u", uselessLetterArray);
            jsonObj.put("hurl", mHaveAlreadyUsedRemoveLetterJoker);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.d("jokerJsonObj: " + jsonObj);
        return jsonObj;
    }

    /**
     * Implemented by the caller; onAnswerIsIncorrect fires only when the row is full and wrong.
     */
    public interface OnAnswerCorrectionListener {
        void onAnswerIsCorrect();

        void onAnswerIsIncorrect();
    }

    /**
     * Carries both letter arrays in its message so the recorded report shows the state that caused
     * the index error.
     */
    private class JokerShowLettersException extends Exception {

        public JokerShowLettersException(Throwable thr, Letter[] playerLetters, Letter[] correctAnswerLetters) {
            super("Player answer letters are " + Arrays.toString(playerLetters) + " and answer letters are " + Arrays.toString(correctAnswerLetters), thr);
        }
    }
}
