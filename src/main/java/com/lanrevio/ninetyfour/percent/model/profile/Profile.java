/*
 * Holds one profile's game tuning values, mostly coin amounts and prices, alongside a name and a
 * percent. parseProfile builds a Profile from a JSON object with short keys. It takes each number
 * from the object when present and otherwise from an app integer resource. Plain getters and
 * setters then read and change each value independently, with no checks on range or sign.
 */
package com.lanrevio.ninetyfour.percent.model.profile;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile {

    private String mName;
    private int mPercent;
    private int mInitCoinsCount;
    private int mCoinsCountThemeFinished;
    private int mCoinsCountLevelFinished;
    private int mPriceJokerLetters;
    private int mPriceClue;
    private int mPriceJokerRemoveLetters;
    /**
     * Holds the price read from key pjal, even though its name lacks the price prefix the other
     * joker fields use.
     */
    private int mJokerAddLetter;
    private int mLevelDisplayIncentive;
    private int mDailyReward;

    /**
     * Positional constructor. Ten of its arguments are ints, so swapping two of them still
     * compiles, and callers must follow this order exactly.
     */
    public Profile(String mName, int mPercent, int mInitCoinsCount, int mCoinsCountThemeFinished,
                   int mCoinsCountLevelFinished, int mPriceJokerLetters, int mPriceClue, int mPriceJokerRemoveLetters,
                   int mJokerAddLetter, int mLevelDisplayIncentive, int mDailyReward) {
        this.mName = mName;
        this.mPercent = mPercent;
        this.mInitCoinsCount = mInitCoinsCount;
        this.mCoinsCountThemeFinished = mCoinsCountThemeFinished;
        this.mCoinsCountLevelFinished = mCoinsCountLevelFinished;
        this.mPriceJokerLetters = mPriceJokerLetters;
        this.mPriceClue = mPriceClue;
        this.mPriceJokerRemoveLetters = mPriceJokerRemoveLetters;
        this.mJokerAddLetter = mJokerAddLetter;
        this.mLevelDisplayIncentive = mLevelDisplayIncentive;
        this.mDailyReward = mDailyReward;
    }

    /**
     * Returns null for a null object, and also when a JSONException is thrown, for example when a
     * key is present but its value cannot be read as a number. The exception is only printed.
     * Because the Profile is built after every read, a half-filled profile is never returned.
     */
    public static Profile parseProfile(JSONObject jsonObject) {
        Profile profile = null;
        try {
            if (jsonObject != null) {
                // A missing name becomes an empty string and a missing percent becomes 0. Neither
                // falls back to a resource.
                String name = "";
                int percent = 0;
                if (jsonObject.has("n")) {
                    name = jsonObject.getString("n");
                }
                if (jsonObject.has("p")) {
                    percent = jsonObject.getInt("p");
                }
                // Each number from here down follows one pattern: the key's value when present,
                // otherwise an integer resource read through the AppController singleton. That
                // singleton must therefore be available whenever a key is absent.
                int initCoinsCount;
                if (jsonObject.has("ic")) {
                    initCoinsCount = jsonObject.getInt("ic");
                } else {
                    initCoinsCount = AppController.getInstance().getResources().getInteger(R.integer.default_coins_init);
                }

                int coinsCountThemeFinished;
                if (jsonObject.has("ctc")) {
                    coinsCountThemeFinished = jsonObject.getInt("ctc");
                } else {
                    coinsCountThemeFinished = AppController.getInstance().getResources().getInteger(R.integer.coins_win_per_theme_completed);
                }

                int coinsCountLevelFinished;
                if (jsonObject.has("clc")) {
                    coinsCountLevelFinished = jsonObject.getInt("clc");
                } else {
                    coinsCountLevelFinished = AppController.getInstance().getResources().getInteger(R.integer.coins_win_per_level_completed);
                }

                int priceJokerLetters;
                if (jsonObject.has("pjl")) {
                    priceJokerLetters = jsonObject.getInt("pjl");
                } else {
                    priceJokerLetters = AppController.getInstance().getResources().getInteger(R.integer.price_joker);
                }

                int priceClue;
                // The clue price comes from key cp, not from a pj-prefixed key like the joker
                // prices around it.
                if (jsonObject.has("cp")) {
                    priceClue = jsonObject.getInt("cp");
                } else {
                    priceClue = AppController.getInstance().getResources().getInteger(R.integer.price_clue);
                }

                int priceJokerRemoveLetters;
                if (jsonObject.has("pjrl")) {
                    priceJokerRemoveLetters = jsonObject.getInt("pjrl");
                } else {
                    priceJokerRemoveLetters = AppController.getInstance().getResources().getInteger(R.integer.price_joker_remove_letter);
                }

                int priceJokerAddLetter;
                // The pjal value ends up in the field returned by getJokerAddLetter.
                if (jsonObject.has("pjal")) {
                    priceJokerAddLetter = jsonObject.getInt("pjal");
                } else {
                    priceJokerAddLetter = AppController.getInstance().getResources().getInteger(R.integer.price_joker_add_letter);
                }


                int levelDisplayIncentive;
                // Unlike the other numbers, a missing ldi falls back to the literal 15 instead of
                // a resource.
                if (jsonObject.has("ldi")) {
                    levelDisplayIncentive = jsonObject.getInt("ldi");
                } else {
                    levelDisplayIncentive = 15;
                }

                // A local variable despite its field-style name. It is passed to the constructor
                // like the other locals.
                int mDailyReward;
                if (jsonObject.has("dr")) {
                    mDailyReward = jsonObject.getInt("dr");
                } else {
                    mDailyReward = AppController.getInstance().getResources().getInteger(R.integer.coins_win_daily_reward);
                }


                // The argument order must match the constructor. The pjal value goes into the
                // ninth slot, which is stored as mJokerAddLetter, and the ldi value goes into the
                // tenth.
                profile = new Profile(name, percent, initCoinsCount, coinsCountThemeFinished, coinsCountLevelFinished, priceJokerLetters,
                        priceClue, priceJokerRemoveLetters, priceJokerAddLetter, levelDisplayIncentive, mDailyReward);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profile;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getPercent() {
        return mPercent;
    }

    public void setPercent(int percent) {
        this.mPercent = percent;
    }

    public int getInitCoinsCount() {
        return mInitCoinsCount;
    }

    public void setInitCoinsCount(int initCoinsCount) {
        this.mInitCoinsCount = initCoinsCount;
    }

    public int getCoinsCountThemeFinished() {
        return mCoinsCountThemeFinished;
    }

    public void setCoinsCountThemeFinished(int coinsCountThemeFinished) {
        this.mCoinsCountThemeFinished = coinsCountThemeFinished;
    }

    public int getCoinsCountLevelFinished() {
        return mCoinsCountLevelFinished;
    }

    public void setCoinsCountLevelFinished(int coinsCountLevelFinished) {
        this.mCoinsCountLevelFinished = coinsCountLevelFinished;
    }

    public int getPriceJokerLetters() {
        return mPriceJokerLetters;
    }

    public void setPriceJokerLetters(int priceJokerLetters) {
        this.mPriceJokerLetters = priceJokerLetters;
    }

    public int getPriceClue() {
        return mPriceClue;
    }

    public void setPriceClue(int priceClue) {
        this.mPriceClue = priceClue;
    }

    public int getPriceJokerRemoveLetters() {
        return mPriceJokerRemoveLetters;
    }

    public void setPriceJokerRemoveLetters(int priceJokerRemoveLetters) {
        this.mPriceJokerRemoveLetters = priceJokerRemoveLetters;
    }

    /**
     * Returns the add-letter joker price, taken from key pjal or the price_joker_add_letter
     * resource when parsed.
     */
    public int getJokerAddLetter() {
        return mJokerAddLetter;
    }

    public void setJokerAddLetter(int jokerAddLetter) {
        this.mJokerAddLetter = jokerAddLetter;
    }

    /**
     * Returns the value from key ldi, or 15 when parseProfile found no such key.
     */
    public int getLevelDisplayIncentive() {
        return mLevelDisplayIncentive;
    }

    /**
     * The parameter shares the field's name, so the this qualifier is what makes the assignment
     * reach the field.
     */
    public void setLevelDisplayIncentive(int mLevelDisplayIncentive) {
        this.mLevelDisplayIncentive = mLevelDisplayIncentive;
    }

    /**
     * Daily reward amount, taken from key dr or the coins_win_daily_reward resource when parsed.
     */
    public int getDailyReward() {
        return mDailyReward;
    }

    public void setDailyReward(int mDailyReward) {
        this.mDailyReward = mDailyReward;
    }
}
