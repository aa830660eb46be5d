/*
 * Keeps the player's coin balance, completed-theme count, and ad and premium flags in the player
 * SharedPreferences. Until the balance is first written, it defaults to ProfileManager's initial
 * coin count. Debit and credit derive the new value from getCoins, so that default also applies to
 * the first change. isPremium combines a stored flag with PremiumManager.
 */
package com.lanrevio.ninetyfour.percent.manager;

import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.premium.PremiumManager;

public class PlayerManager {

    public static int getCoins() {
        SharedPreferences prefs = AppPrefs.getPrefsPlayer();
        return prefs.getInt("coins_player", ProfileManager.getInitCoinsCount());
    }

    public static void setCoins(int newNumberCoins) {
        SharedPreferences.Editor editor = AppPrefs.getEditorPlayer();
        // Uses apply, an asynchronous write, whereas the debit and credit paths use commit, which
        // writes synchronously.
        editor.putInt("coins_player", newNumberCoins).apply();
    }

    public static boolean canDebitCoins(int coinsToDebit) {
        return getCoins() >= coinsToDebit;
    }

    /**
     * Leaves the balance unchanged and returns false when the balance is below the amount; an
     * equal balance is allowed and drops to zero. For example, 30 coins with a debit of 30 stores
     * 0 and returns true, while a debit of 31 returns false.
     */
    public static boolean debitCoins(int coinsToDebit) {
        if (canDebitCoins(coinsToDebit)) {
            SharedPreferences.Editor editor = AppPrefs.getEditorPlayer();
            editor.putInt("coins_player", PlayerManager.getCoins() - coinsToDebit).commit();
            return true;
        }
        return false;
    }

    /**
     * Plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative value. Any exception
     * is recorded to Crashlytics and not rethrown, so the caller gets no failure signal.
     */
    public static void creditCoins(int coinsToCredit) {
        try {
            SharedPreferences.Editor editor = AppPrefs.getEditorPlayer();
            editor.putInt("coins_player", PlayerManager.getCoins() + coinsToCredit).commit();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().log("Purchase failed : Where, Credit coins");
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    public static boolean isPremium() {
        SharedPreferences prefs = AppPrefs.getPrefsPlayer();
        // True if either the stored flag or PremiumManager reports premium, so a stored false
        // cannot turn premium off.
        return prefs.getBoolean("player_is_premium", false) || PremiumManager.INSTANCE.isPremium();
    }

    public static void addThemeCompleted() {
        SharedPreferences.Editor editor = AppPrefs.getEditorPlayer();
        // A read-then-write increment that counts from 0, so the first call stores 1.
        editor.putInt("theme_completed", getCountThemeCompleted() + 1).commit();
    }


    public static int getCountThemeCompleted() {
        SharedPreferences prefs = AppPrefs.getPrefsPlayer();
        return prefs.getInt("theme_completed", 0);
    }

    public static void setNoAdPlayer(boolean state) {
        SharedPreferences.Editor editor = AppPrefs.getEditorPlayer();
        editor.putBoolean("no_ad_player", state).commit();
    }

    public static boolean isNoAdPlayer() {
        SharedPreferences prefs = AppPrefs.getPrefsPlayer();
        return prefs.getBoolean("no_ad_player", false);
    }
}
