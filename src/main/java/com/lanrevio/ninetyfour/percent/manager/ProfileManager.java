/*
 * Reads player-profile constants from the application resources through the AppController
 * singleton: a display name, the starting coins, coin rewards and joker prices. Nothing is cached,
 * so each call returns whatever the current resource configuration holds.
 */
package com.lanrevio.ninetyfour.percent.manager;

import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.appcontroller.AppController;

public class ProfileManager {

    public static String getName() {
        // Looks up the string by a raw numeric resource id rather than through R.string, so the
        // result depends on that id existing in the app's resource table.
        return AppController.getInstance().getString(2131821448);
    }

    public static int getInitCoinsCount() {
        // PlayerManager uses this value as the balance before any coins have been stored.
        return AppController.getInstance().getResources().getInteger(R.integer.initial_coins);
    }

    public static int getCoinsCountThemeFinished() {
        return AppController.getInstance().getResources().getInteger(R.integer.coins_per_theme);
    }

    public static int getCoinsCountLevelFinished() {
        return AppController.getInstance().getResources().getInteger(R.integer.coins_per_level);
    }

    public static int getCoinsCountPollfish() {
        return AppController.getInstance().getResources().getInteger(R.integer.coins_win_pollfish);
    }

    public static int getPriceJokerLetters() {
        return AppController.getInstance().getResources().getInteger(R.integer.price_joker_letters);
    }

    public static int getPriceJokerRemoveLetters() {
        return AppController.getInstance().getResources().getInteger(R.integer.price_joker_remove_letter);
    }

    public static int getPriceJokerAddLetters() {
        return AppController.getInstance().getResources().getInteger(R.integer.price_joker_add_letter);
    }

    public static int getPriceJokerShowWord() {
        return AppController.getInstance().getResources().getInteger(R.integer.price_joker_show_word);
    }

}
