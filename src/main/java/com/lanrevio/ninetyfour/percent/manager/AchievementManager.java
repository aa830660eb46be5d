/*
 * Tracks Google Play Games achievements through SharedPreferences so progress is kept while the
 * games client is missing or disconnected. Each achievement has four stored values keyed by the
 * text of its string resource: a done flag, a pending count not yet sent, a running total that is
 * never reset, and a posted flag. The public entry points first update the stored values, then, if
 * the client is connected, unlock or increment on Play Games, clear the pending count and set the
 * posted flag once the total reaches the target. publishAllAchievement later sends whatever stayed
 * pending or unlocked-but-unposted while offline.
 */
package com.lanrevio.ninetyfour.percent.manager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;

/**
 * Every key is built from getString(resID), so changing the text of an achievement string resource
 * points the code at new keys and the stored progress for it is no longer read.
 */
public class AchievementManager {
    
    /**
     * Marks a one-shot achievement as earned locally; publishAllAchievement unlocks any
     * achievement that has this flag but not the posted flag.
     */
    private static void setAchievementDone(int resID) {
        AppPrefs.getEditorApp().putBoolean(String.format("achievement_done_%s", AppController.getInstance().getString(resID)), true).commit();
    }
    
    /**
     * Reads false when the key was never written.
     */
    private static boolean getAchievementDone(int resID) {
        return AppPrefs.getPrefsApp().getBoolean(String.format("achievement_done_%s", AppController.getInstance().getString(resID)), false);
    }

    /**
     * Adds one to both the pending count and the running total, each committed separately; the
     * pending count is cleared after every send while the total keeps growing, so the total is all
     * progress ever recorded.
     */
    private static void addAchievementIncrementation(int resID) {
        AppPrefs.getEditorApp().putInt(String.format("achievement_incrementation_%s", AppController.getInstance().getString(resID)), getAchievementIncrementation(resID) + 1).commit();
        AppPrefs.getEditorApp().putInt(String.format("achievement_total_incrementation_%s", AppController.getInstance().getString(resID)), getAchievementTotalIncrementation(resID) + 1).commit();
    }

    /**
     * Same as the single-step version but adds increment as given, with no check on its sign or
     * size; rewardedCoins250Achievement rejects values of zero or less before calling it.
     */
    private static void addAchievementIncrementation(int resID, int increment) {
        AppPrefs.getEditorApp().putInt(String.format("achievement_incrementation_%s", AppController.getInstance().getString(resID)), getAchievementIncrementation(resID) + increment).commit();
        AppPrefs.getEditorApp().putInt(String.format("achievement_total_incrementation_%s", AppController.getInstance().getString(resID)), getAchievementTotalIncrementation(resID) + increment).commit();
    }

    /**
     * Clears only the pending count; the running total is left unchanged, so checks against the
     * target still see all earlier progress.
     */
    private static void resetAchievementIncrementation(int resID) {
        AppPrefs.getEditorApp().putInt(String.format("achievement_incrementation_%s", AppController.getInstance().getString(resID)), 0).commit();
    }

    /**
     * Pending count not yet sent to Play Games, 0 when never stored.
     */
    private static int getAchievementIncrementation(int resID) {
        return AppPrefs.getPrefsApp().getInt(String.format("achievement_incrementation_%s", AppController.getInstance().getString(resID)), 0);
    }

    /**
     * Running total used for the target checks, 0 when never stored.
     */
    private static int getAchievementTotalIncrementation(int resID) {
        return AppPrefs.getPrefsApp().getInt(String.format("achievement_total_incrementation_%s", AppController.getInstance().getString(resID)), 0);
    }
    
    /**
     * Once this flag is set, the entry points for that id return early and publishAllAchievement
     * skips it, so nothing is sent for it again.
     */
    private static void setAchievementPost(int resID) {
        AppPrefs.getEditorApp().putBoolean(String.format("achievement_post_%s", AppController.getInstance().getString(resID)), true).commit();
    }

    private static boolean getAchievementPost(int resID) {
        return AppPrefs.getPrefsApp().getBoolean(String.format("achievement_post_%s", AppController.getInstance().getString(resID)), false);
    }

    /**
     * One-shot unlock: the done flag is always written, but the unlock and the posted flag only
     * happen with a connected client; offline, publishAllAchievement performs the unlock later.
     */
    public static void unlockLevel2Achievement(GoogleApiClient googleApiClient) {
        
        if (getAchievementPost(R.string.achievement_play_first_level)) {
            return;
        }
        
        setAchievementDone(R.string.achievement_play_first_level);
        
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // The posted flag is set only after the unlock call is made, so a disconnected client
            // leaves the achievement marked done but not posted.
            Games.Achievements.unlock(googleApiClient, AppController.getInstance().getString(R.string.achievement_play_first_level));
            
            setAchievementPost(R.string.achievement_play_first_level);
        }
    }

    /**
     * Goes through incrementCompatAchievement with achievement_played_themes_10 as the id actually
     * advanced, so this version updates a different stored counter from the count overload below,
     * which works on achievement_completed_themes_10.
     */
    public static void completedThemes10Achievement(GoogleApiClient googleApiClient) {
        incrementCompatAchievement(googleApiClient, 10, R.string.achievement_completed_themes_10, R.string.achievement_played_themes_10, 1);
    }
    
    /**
     * Adds count single steps before sending; count 3 adds 3 to both pending and total, while a
     * count of zero or less adds nothing but the pending count already stored is still sent.
     */
    public static void completedThemes10Achievement(GoogleApiClient googleApiClient, int count) {

        // Stops once the target is reached or posted; with a total of 10 and the client offline,
        // later calls return here and the pending count waits for publishAllAchievement.
        if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_10) >= 10 || getAchievementPost(R.string.achievement_completed_themes_10)) {
            return;
        }

        for (int i = 0; i < count; i++) {
            addAchievementIncrementation(R.string.achievement_completed_themes_10);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {

            // Sends the whole pending count, which may include steps stored while offline, not
            // just the steps added by this call.
            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_themes_10), getAchievementIncrementation(R.string.achievement_completed_themes_10));

            // Clearing pending right after sending keeps publishAllAchievement from sending the
            // same steps a second time.
            resetAchievementIncrementation(R.string.achievement_completed_themes_10);

            // The total can pass the target in one call; total 8 plus count 5 gives 13, which is
            // at least 10, so the achievement is marked posted.
            if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_10) >= 10) {
                setAchievementPost(R.string.achievement_completed_themes_10);
            }
        }
    }
    
    /**
     * Single-step version for the 50-theme achievement: each call adds one, sends the pending
     * count if connected, then marks posted once the total reaches 50.
     */
    public static void completedThemes50Achievement(GoogleApiClient googleApiClient) {

        if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_50) >= 50 || getAchievementPost(R.string.achievement_completed_themes_50)) {
            return;
        }

        // Recorded before the connection check so the step is kept in preferences even when
        // nothing can be sent now.
        addAchievementIncrementation(R.string.achievement_completed_themes_50);

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_themes_50), getAchievementIncrementation(R.string.achievement_completed_themes_50));

            resetAchievementIncrementation(R.string.achievement_completed_themes_50);

            if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_50) >= 50) {
                setAchievementPost(R.string.achievement_completed_themes_50);
            }
        }
    }

    /**
     * Count overload for the 50-theme achievement; works like the 10-theme count overload, adding
     * count steps before a single send.
     */
    public static void completedThemes50Achievement(GoogleApiClient googleApiClient, int count) {

        if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_50) >= 50 || getAchievementPost(R.string.achievement_completed_themes_50)) {
            return;
        }

        for (int i = 0; i < count; i++) {
            addAchievementIncrementation(R.string.achievement_completed_themes_50);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_themes_50), getAchievementIncrementation(R.string.achievement_completed_themes_50));

            resetAchievementIncrementation(R.string.achievement_completed_themes_50);

            if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_50) >= 50) {
                setAchievementPost(R.string.achievement_completed_themes_50);
            }
        }
    }
    
    /**
     * Single-step version for the 200-theme achievement; the running total must reach 200 before
     * it is marked posted.
     */
    public static void completedThemes200Achievement(GoogleApiClient googleApiClient) {

        if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_200) >= 200 || getAchievementPost(R.string.achievement_completed_themes_200)) {
            return;
        }

        addAchievementIncrementation(R.string.achievement_completed_themes_200);

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_themes_200), getAchievementIncrementation(R.string.achievement_completed_themes_200));

            resetAchievementIncrementation(R.string.achievement_completed_themes_200);

            if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_200) >= 200) {
                setAchievementPost(R.string.achievement_completed_themes_200);
            }
        }
    }

    /**
     * Count overload for the 200-theme achievement; for example total 195 and count 10 gives 205,
     * which sets the posted flag after sending.
     */
    public static void completedThemes200Achievement(GoogleApiClient googleApiClient, int count) {

        if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_200) >= 200 || getAchievementPost(R.string.achievement_completed_themes_200)) {
            return;
        }

        for (int i = 0; i < count; i++) {
            addAchievementIncrementation(R.string.achievement_completed_themes_200);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_themes_200), getAchievementIncrementation(R.string.achievement_completed_themes_200));

            resetAchievementIncrementation(R.string.achievement_completed_themes_200);

            if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_200) >= 200) {
                setAchievementPost(R.string.achievement_completed_themes_200);
            }
        }
    }
    
    /**
     * Single-step version for the 50-level achievement.
     */
    public static void completedLevels50Achievement(GoogleApiClient googleApiClient) {

        if (getAchievementTotalIncrementation(R.string.achievement_completed_levels_50) >= 50 || getAchievementPost(R.string.achievement_completed_levels_50)) {
            return;
        }

        addAchievementIncrementation(R.string.achievement_completed_levels_50);

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_levels_50), getAchievementIncrementation(R.string.achievement_completed_levels_50));

            resetAchievementIncrementation(R.string.achievement_completed_levels_50);

            if (getAchievementTotalIncrementation(R.string.achievement_completed_levels_50) >= 50) {
                setAchievementPost(R.string.achievement_completed_levels_50);
            }
        }
    }

    /**
     * Count overload for the 50-level achievement; the guard only compares the total from before
     * this call, so a large count can still push the total above 50.
     */
    public static void completedLevels50Achievement(GoogleApiClient googleApiClient, int count) {

        if (getAchievementTotalIncrementation(R.string.achievement_completed_levels_50) >= 50 || getAchievementPost(R.string.achievement_completed_levels_50)) {
            return;
        }

        for (int i = 0; i < count; i++) {
            addAchievementIncrementation(R.string.achievement_completed_levels_50);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_levels_50), getAchievementIncrementation(R.string.achievement_completed_levels_50));

            resetAchievementIncrementation(R.string.achievement_completed_levels_50);

            if (getAchievementTotalIncrementation(R.string.achievement_completed_levels_50) >= 50) {
                setAchievementPost(R.string.achievement_completed_levels_50);
            }
        }
    }

    /**
     * Single-step version for the 100-level achievement.
     */
    public static void completedLevels100Achievement(GoogleApiClient googleApiClient) {

        if (getAchievementTotalIncrementation(R.string.achievement_completed_levels_100) >= 100 || getAchievementPost(R.string.achievement_completed_levels_100)) {
            return;
        }

        addAchievementIncrementation(R.string.achievement_completed_levels_100);

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_levels_100), getAchievementIncrementation(R.string.achievement_completed_levels_100));

            resetAchievementIncrementation(R.string.achievement_completed_levels_100);

            if (getAchievementTotalIncrementation(R.string.achievement_completed_levels_100) >= 100) {
                setAchievementPost(R.string.achievement_completed_levels_100);
            }
        }
    }

    /**
     * Count overload for the 100-level achievement, same sequence: guard, add count steps, send
     * pending, clear pending, check total against 100.
     */
    public static void completedLevels100Achievement(GoogleApiClient googleApiClient, int count) {

        if (getAchievementTotalIncrementation(R.string.achievement_completed_levels_100) >= 100 || getAchievementPost(R.string.achievement_completed_levels_100)) {
            return;
        }

        for (int i = 0; i < count; i++) {
            addAchievementIncrementation(R.string.achievement_completed_levels_100);
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_levels_100), getAchievementIncrementation(R.string.achievement_completed_levels_100));

            resetAchievementIncrementation(R.string.achievement_completed_levels_100);

            if (getAchievementTotalIncrementation(R.string.achievement_completed_levels_100) >= 100) {
                setAchievementPost(R.string.achievement_completed_levels_100);
            }
        }
    }
    
    /**
     * Adds one use toward the 25-use achievement; with the client offline the pending count keeps
     * growing until a connected call or publishAllAchievement sends it.
     */
    public static void usedJoker25Achievement(GoogleApiClient googleApiClient) {

        if (getAchievementTotalIncrementation(R.string.achievement_used_joker_25) >= 25 || getAchievementPost(R.string.achievement_used_joker_25)) {
            return;
        }

        addAchievementIncrementation(R.string.achievement_used_joker_25);

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_used_joker_25), getAchievementIncrementation(R.string.achievement_used_joker_25));

            resetAchievementIncrementation(R.string.achievement_used_joker_25);

            if (getAchievementTotalIncrementation(R.string.achievement_used_joker_25) >= 25) {
                setAchievementPost(R.string.achievement_used_joker_25);
            }
        }
    }
    
    /**
     * Adds one use toward the 50-use achievement, kept separately from the 25-use counters, so one
     * use has to be reported to both methods.
     */
    public static void usedJoker50Achievement(GoogleApiClient googleApiClient) {

        if (getAchievementTotalIncrementation(R.string.achievement_used_joker_50) >= 50 || getAchievementPost(R.string.achievement_used_joker_50)) {
            return;
        }

        addAchievementIncrementation(R.string.achievement_used_joker_50);

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_used_joker_50), getAchievementIncrementation(R.string.achievement_used_joker_50));

            resetAchievementIncrementation(R.string.achievement_used_joker_50);

            if (getAchievementTotalIncrementation(R.string.achievement_used_joker_50) >= 50) {
                setAchievementPost(R.string.achievement_used_joker_50);
            }
        }
    }
    
    /**
     * Adds the earned amount in one step; for example total 240 plus 30 earned gives 270, which
     * meets 250 after sending and sets the posted flag.
     */
    public static void rewardedCoins250Achievement(GoogleApiClient googleApiClient, int earnedCoins) {

        // Amounts of zero or less are ignored, so this path never lowers the pending count or the
        // total.
        if (earnedCoins <= 0) {
            return;
        }
        
        if (getAchievementTotalIncrementation(R.string.achievement_rewarded_coins_250) >= 250 || getAchievementPost(R.string.achievement_rewarded_coins_250)) {
            return;
        }

        addAchievementIncrementation(R.string.achievement_rewarded_coins_250, earnedCoins);

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_rewarded_coins_250), getAchievementIncrementation(R.string.achievement_rewarded_coins_250));

            resetAchievementIncrementation(R.string.achievement_rewarded_coins_250);

            if (getAchievementTotalIncrementation(R.string.achievement_rewarded_coins_250) >= 250) {
                setAchievementPost(R.string.achievement_rewarded_coins_250);
            }
        }
    }
    
    /**
     * Progress goes to the compat id with target 500; withdrawnCoins is passed on unchanged as the
     * increment.
     */
    public static void withdrawnCoins500Achievement(GoogleApiClient googleApiClient, int withdrawnCoins) {
        incrementCompatAchievement(googleApiClient, 500, R.string.achievement_withdrawn_coins_500, R.string.achievement_withdrawn_coins_500_compat, withdrawnCoins);
    }

    /**
     * Adds one share toward the compat 5-share achievement.
     */
    public static void sharedTheme5Achievement(GoogleApiClient googleApiClient) {
        incrementCompatAchievement(googleApiClient, 5, R.string.achievement_shared_theme_5, R.string.achievement_shared_theme_5_compat, 1);
    }

    /**
     * Adds one share toward the compat 20-share achievement.
     */
    public static void sharedTheme20Achievement(GoogleApiClient googleApiClient) {
        incrementCompatAchievement(googleApiClient, 20, R.string.achievement_shared_theme_20, R.string.achievement_shared_theme_20_compat, 1);
    }

    /**
     * Advances compatAchievementId, taking over earlier progress stored under mainAchievementId
     * the first time the compat id is used. Unlike the direct methods it stops only on the compat
     * posted flag, not on reaching the target, so steps keep being added until a send marks it
     * posted.
     */
    private static void incrementCompatAchievement(GoogleApiClient googleApiClient, int targetCount, int mainAchievementId, int compatAchievementId, int incrementCount) {

        if (getAchievementPost(compatAchievementId)) {
            return;
        }

        // First use of the compat achievement: carry over the progress of the main one
        if (getAchievementTotalIncrementation(compatAchievementId) == 0 && getAchievementTotalIncrementation(mainAchievementId) != 0) {

            // Carries the whole main total into both the compat pending count and total; the main
            // achievement's own values are left as they are.
            addAchievementIncrementation(compatAchievementId, getAchievementTotalIncrementation(mainAchievementId));

            // Offline, the carried total and the new steps both stay pending; main total 3 and
            // incrementCount 1 leave the compat pending count and total at 4 for a later send.
            if (googleApiClient == null || !googleApiClient.isConnected()) {
                addAchievementIncrementation(compatAchievementId, incrementCount);
                return;
            }

            // Sends the compat total rather than the pending count; the two are equal here because
            // the pending count never exceeds the total and the total was 0 before the carry-over.
            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(compatAchievementId), getAchievementTotalIncrementation(compatAchievementId));

            resetAchievementIncrementation(compatAchievementId);

            // When the carried total already meets the target, the method ends here without adding
            // incrementCount; for example main total 12 with target 10 sends 12 and marks posted.
            if (getAchievementTotalIncrementation(compatAchievementId) >= targetCount) {
                setAchievementPost(compatAchievementId);
                return;
            }
        }

        // Normal path, also reached after a carry-over below the target: main total 3, target 10
        // and one step send 3 first, then 1 here, leaving a total of 4.
        addAchievementIncrementation(compatAchievementId, incrementCount);

        if (googleApiClient != null && googleApiClient.isConnected()) {

            Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(compatAchievementId), getAchievementIncrementation(compatAchievementId));

            resetAchievementIncrementation(compatAchievementId);

            if (getAchievementTotalIncrementation(compatAchievementId) >= targetCount) {
                setAchievementPost(compatAchievementId);
            }
        }
    }

    /**
     * Counts an unbroken run of successes: the pending count holds the current run and any failure
     * clears it, while the total counts every success ever made. Ten successes in a row mark it
     * done and unlock it when connected.
     */
    public static void followingAnswers10Achievement(GoogleApiClient googleApiClient, boolean success) {

        if (getAchievementPost(R.string.achievement_following_answers_10)) {
            return;
        }

        // A failure clears only the current run; the done flag, if already set, stays set, so a
        // later publishAllAchievement still unlocks it.
        if (!success) {
            resetAchievementIncrementation(R.string.achievement_following_answers_10);
            return;
        }

        addAchievementIncrementation(R.string.achievement_following_answers_10);

        // Uses the pending count, not the total, so scattered successes broken by failures never
        // reach 10; once at 10 or more, each further success re-enters this block until the unlock
        // is posted.
        if (getAchievementIncrementation(R.string.achievement_following_answers_10) >= 10) {

            setAchievementDone(R.string.achievement_following_answers_10);

            if (googleApiClient != null && googleApiClient.isConnected()) {

                Games.Achievements.unlock(googleApiClient, AppController.getInstance().getString(R.string.achievement_following_answers_10));

                setAchievementPost(R.string.achievement_following_answers_10);
            }
        }
    }
    
    /**
     * Same run-counting rules as the 10-answer version, with a run of 50 successes needed before
     * the done flag is set.
     */
    public static void followingAnswers50Achievement(GoogleApiClient googleApiClient, boolean success) {

        if (getAchievementPost(R.string.achievement_following_answers_50)) {
            return;
        }

        if (!success) {
            resetAchievementIncrementation(R.string.achievement_following_answers_50);
            return;
        }

        addAchievementIncrementation(R.string.achievement_following_answers_50);

        // For example 49 successes then a failure clears the run to 0, so another 50 successes in
        // a row are needed.
        if (getAchievementIncrementation(R.string.achievement_following_answers_50) >= 50) {

            setAchievementDone(R.string.achievement_following_answers_50);

            if (googleApiClient != null && googleApiClient.isConnected()) {

                Games.Achievements.unlock(googleApiClient, AppController.getInstance().getString(R.string.achievement_following_answers_50));

                setAchievementPost(R.string.achievement_following_answers_50);
            }
        }
    }
    
    /**
     * Sends everything stored while offline, so it fits best just after the client connects;
     * nothing is read or changed when it is null or disconnected.
     */
    public static void publishAllAchievement(GoogleApiClient googleApiClient) {

        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return;
        }
        
        // One-shot achievements are unlocked only when they are marked done and not yet posted,
        // and the posted flag prevents repeating the unlock.
        if (getAchievementDone(R.string.achievement_play_first_level) && !getAchievementPost(R.string.achievement_play_first_level)) {

            Games.Achievements.unlock(googleApiClient, AppController.getInstance().getString(R.string.achievement_play_first_level));
            setAchievementPost(R.string.achievement_play_first_level);
        }

        if (getAchievementDone(R.string.achievement_following_answers_350) && !getAchievementPost(R.string.achievement_following_answers_350)) {

            Games.Achievements.unlock(googleApiClient, AppController.getInstance().getString(R.string.achievement_following_answers_350));
            setAchievementPost(R.string.achievement_following_answers_350);
        }

        if (getAchievementDone(R.string.achievement_following_answers_10) && !getAchievementPost(R.string.achievement_following_answers_10)) {

            Games.Achievements.unlock(googleApiClient, AppController.getInstance().getString(R.string.achievement_following_answers_10));
            setAchievementPost(R.string.achievement_following_answers_10);
        }

        if (getAchievementDone(R.string.achievement_following_answers_50) && !getAchievementPost(R.string.achievement_following_answers_50)) {

            Games.Achievements.unlock(googleApiClient, AppController.getInstance().getString(R.string.achievement_following_answers_50));
            setAchievementPost(R.string.achievement_following_answers_50);
        }

        // Incremental achievements send only a positive pending count; a zero count makes no call
        // and leaves the posted flag as it is.
        if (!getAchievementPost(R.string.achievement_completed_themes_10)) {

            if (getAchievementIncrementation(R.string.achievement_completed_themes_10) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_themes_10), getAchievementIncrementation(R.string.achievement_completed_themes_10));

                resetAchievementIncrementation(R.string.achievement_completed_themes_10);

                if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_10) >= 10) {
                    setAchievementPost(R.string.achievement_completed_themes_10);
                }
            }
        }

        // Flushes achievement_played_themes_10, the id advanced by the single-step
        // completedThemes10Achievement.
        if (!getAchievementPost(R.string.achievement_played_themes_10)) {

            if (getAchievementIncrementation(R.string.achievement_played_themes_10) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_played_themes_10), getAchievementIncrementation(R.string.achievement_played_themes_10));

                resetAchievementIncrementation(R.string.achievement_played_themes_10);

                if (getAchievementTotalIncrementation(R.string.achievement_played_themes_10) >= 10) {
                    setAchievementPost(R.string.achievement_played_themes_10);
                }
            }
        }

        // Same flush for the 50-theme achievement: send pending, clear it, mark posted once the
        // total reaches 50.
        if (!getAchievementPost(R.string.achievement_completed_themes_50)) {

            if (getAchievementIncrementation(R.string.achievement_completed_themes_50) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_themes_50), getAchievementIncrementation(R.string.achievement_completed_themes_50));

                resetAchievementIncrementation(R.string.achievement_completed_themes_50);

                if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_50) >= 50) {
                    setAchievementPost(R.string.achievement_completed_themes_50);
                }
            }
        }

        if (!getAchievementPost(R.string.achievement_completed_themes_200)) {

            if (getAchievementIncrementation(R.string.achievement_completed_themes_200) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_themes_200), getAchievementIncrementation(R.string.achievement_completed_themes_200));

                resetAchievementIncrementation(R.string.achievement_completed_themes_200);

                if (getAchievementTotalIncrementation(R.string.achievement_completed_themes_200) >= 200) {
                    setAchievementPost(R.string.achievement_completed_themes_200);
                }
            }
        }

        // Flush for the 50-level achievement.
        if (!getAchievementPost(R.string.achievement_completed_levels_50)) {

            if (getAchievementIncrementation(R.string.achievement_completed_levels_50) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_levels_50), getAchievementIncrementation(R.string.achievement_completed_levels_50));

                resetAchievementIncrementation(R.string.achievement_completed_levels_50);

                if (getAchievementTotalIncrementation(R.string.achievement_completed_levels_50) >= 50) {
                    setAchievementPost(R.string.achievement_completed_levels_50);
                }
            }
        }

        if (!getAchievementPost(R.string.achievement_completed_levels_100)) {

            if (getAchievementIncrementation(R.string.achievement_completed_levels_100) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_completed_levels_100), getAchievementIncrementation(R.string.achievement_completed_levels_100));

                resetAchievementIncrementation(R.string.achievement_completed_levels_100);

                if (getAchievementTotalIncrementation(R.string.achievement_completed_levels_100) >= 100) {
                    setAchievementPost(R.string.achievement_completed_levels_100);
                }
            }
        }

        // Flush for the 25-use achievement, then the 50-use one below, each with its own pending
        // count.
        if (!getAchievementPost(R.string.achievement_used_joker_25)) {

            if (getAchievementIncrementation(R.string.achievement_used_joker_25) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_used_joker_25), getAchievementIncrementation(R.string.achievement_used_joker_25));

                resetAchievementIncrementation(R.string.achievement_used_joker_25);

                if (getAchievementTotalIncrementation(R.string.achievement_used_joker_25) >= 25) {
                    setAchievementPost(R.string.achievement_used_joker_25);
                }
            }
        }

        if (!getAchievementPost(R.string.achievement_used_joker_50)) {

            if (getAchievementIncrementation(R.string.achievement_used_joker_50) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_used_joker_50), getAchievementIncrementation(R.string.achievement_used_joker_50));

                resetAchievementIncrementation(R.string.achievement_used_joker_50);

                if (getAchievementTotalIncrementation(R.string.achievement_used_joker_50) >= 50) {
                    setAchievementPost(R.string.achievement_used_joker_50);
                }
            }
        }

        // Flush for the coin reward achievement; the pending count can hold several earned amounts
        // added while offline.
        if (!getAchievementPost(R.string.achievement_rewarded_coins_250)) {

            if (getAchievementIncrementation(R.string.achievement_rewarded_coins_250) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_rewarded_coins_250), getAchievementIncrementation(R.string.achievement_rewarded_coins_250));

                resetAchievementIncrementation(R.string.achievement_rewarded_coins_250);

                if (getAchievementTotalIncrementation(R.string.achievement_rewarded_coins_250) >= 250) {
                    setAchievementPost(R.string.achievement_rewarded_coins_250);
                }
            }
        }

        // Only the compat ids are flushed here, since incrementCompatAchievement writes new
        // progress only to them and never to the main ids.
        if (!getAchievementPost(R.string.achievement_withdrawn_coins_500_compat)) {

            if (getAchievementIncrementation(R.string.achievement_withdrawn_coins_500_compat) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_withdrawn_coins_500_compat), getAchievementIncrementation(R.string.achievement_withdrawn_coins_500_compat));

                resetAchievementIncrementation(R.string.achievement_withdrawn_coins_500_compat);

                if (getAchievementTotalIncrementation(R.string.achievement_withdrawn_coins_500_compat) >= 500) {
                    setAchievementPost(R.string.achievement_withdrawn_coins_500_compat);
                }
            }
        }

        // Flush for the compat 5-share achievement.
        if (!getAchievementPost(R.string.achievement_shared_theme_5_compat)) {

            if (getAchievementIncrementation(R.string.achievement_shared_theme_5_compat) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_shared_theme_5_compat), getAchievementIncrementation(R.string.achievement_shared_theme_5_compat));

                resetAchievementIncrementation(R.string.achievement_shared_theme_5_compat);

                if (getAchievementTotalIncrementation(R.string.achievement_shared_theme_5_compat) >= 5) {
                    setAchievementPost(R.string.achievement_shared_theme_5_compat);
                }
            }
        }

        // Flush for the compat 20-share achievement, posted once its total reaches 20.
        if (!getAchievementPost(R.string.achievement_shared_theme_20_compat)) {

            if (getAchievementIncrementation(R.string.achievement_shared_theme_20_compat) > 0) {

                Games.Achievements.increment(googleApiClient, AppController.getInstance().getString(R.string.achievement_shared_theme_20_compat), getAchievementIncrementation(R.string.achievement_shared_theme_20_compat));

                resetAchievementIncrementation(R.string.achievement_shared_theme_20_compat);

                if (getAchievementTotalIncrementation(R.string.achievement_shared_theme_20_compat) >= 20) {
                    setAchievementPost(R.string.achievement_shared_theme_20_compat);
                }
            }
        }
    }
}
