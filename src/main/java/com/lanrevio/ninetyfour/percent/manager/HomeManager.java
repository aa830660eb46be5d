/*
 * Keeps the home screen's level data and builds its menus. A caller first passes the levels to
 * setLevelList, then calls initLevelVariables to compute star totals and find the last unlocked
 * level. The getters return those cached results until init runs again. Level lookups by number
 * scan the stored list. The two menu builders assemble MenuItem and DebugMenuItem lists from
 * connection flags, settings and string and drawable resources reached through the AppController
 * singleton.
 */
package com.lanrevio.ninetyfour.percent.manager;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.debug.model.DebugMenuItem;
import com.lanrevio.ninetyfour.percent.debug.model.DebugMenuItem.TypeDebutMenuItem;
import com.lanrevio.ninetyfour.percent.model.Level;
import com.lanrevio.ninetyfour.percent.model.ui.Event;
import com.lanrevio.ninetyfour.percent.model.ui.MenuItem;
import com.lanrevio.ninetyfour.percent.model.ui.MenuItem.TypeMenuItem;
import com.lanrevio.ninetyfour.percent.service.LocalNotificationService;

import java.util.ArrayList;
import java.util.Iterator;

public class HomeManager {

    /**
     * Own copy of the levels, filled by setLevelList. initLevelVariables and both lookup methods
     * read it, so it must be set before they are called.
     */
    private ArrayList<Level> mLevelList;

    /**
     * Replaced by a new list on every getDebugMenuItemList call.
     */
    private ArrayList<DebugMenuItem> mDebugMenuItemList;

    ///menu list
    private ArrayList<MenuItem> mMenuItemList;

    /**
     * Cached results of initLevelVariables. If the level list changes, they keep their old values
     * until initLevelVariables is called again.
     */
    private int mTotalStarsUnlocked;
    private int mTotalStars;
    private Level mLastLevelUnlocked;

    /**
     * Copies the given levels into the held list instead of keeping the caller's list, so later
     * changes to the argument do not show here. The list object is created once and afterwards
     * cleared and refilled, so a reference taken from getLevelList sees the new contents.
     */
    public void setLevelList(ArrayList<Level> levelList) {
        if (mLevelList == null) {
            mLevelList = new ArrayList<Level>(levelList.size());
        } else {
            mLevelList.clear();
        }
        mLevelList.addAll(levelList);
    }

    public void initLevelVariables() {
        // Only the unlocked count is reset every time. With a null or empty list, the star total
        // and the last unlocked level keep whatever they held before.
        mTotalStarsUnlocked = 0;
        if (mLevelList != null && mLevelList.size() > 0) {
            for (Level level : mLevelList) {
                // The loop never breaks, so if more than one level is flagged, the one latest in
                // list order wins.
                if (level.isLastUnlocked()) {
                    mLastLevelUnlocked = level;
                }
                mTotalStarsUnlocked += level.getTotalStarsUnlocked();
            }
            // Three stars per level, so a list of 12 levels gives 36 possible stars.
            mTotalStars = mLevelList.size() * 3; //maxStarsPerLevel multiply by the levels size
        }
    }

    /**
     * Linear search for the level numbered one above the argument, such as level 6 for
     * currentNumLevel 5. It returns the first match, or null when none exists, and does not depend
     * on list order.
     */
    public Level getNextLevel(int currentNumLevel) {
        Level nextLevel = null;
        Level level;
        Iterator<Level> i = mLevelList.iterator();
        while (i.hasNext()) {
            level = i.next();
            if (level.getNumLevel() == currentNumLevel + 1) {
                nextLevel = level;
                break;
            }
        }
        return nextLevel;
    }

    /**
     * Mirrors getNextLevel but looks for the number one below. Asking from level 1 returns null
     * unless a level numbered 0 exists.
     */
    public Level getPreviousLevel(int currentNumLevel) {
        Level nextLevel = null;
        Level level;
        Iterator<Level> i = mLevelList.iterator();
        while (i.hasNext()) {
            level = i.next();
            if (level.getNumLevel() == currentNumLevel - 1) {
                nextLevel = level;
                break;
            }
        }
        return nextLevel;
    }

    /**
     * During the Christmas event, the event color overrides every level's own color. Otherwise the
     * level's color is used, and a null level yields -1.
     */
    public int getBackgroundColorOfLevel(Level currentLevel) {
        if (Event.getCurrent() == Event.CHRISTMAS) {
            return AppController.getInstance().getResources().getColor(R.color.red_christmas);
        } else {
            if (currentLevel != null) {
                return currentLevel.getBackgroundColor();
            } else {
                return -1;
            }
        }
    }

    /**
     * Builds the home menu in a fixed order: Facebook, game services, store, restore,
     * notifications, language, sound, share, rate, contact. A connected game service adds an
     * achievements entry, giving 11 items instead of 10. The same list object is cleared and
     * returned on each call, so an earlier result is overwritten.
     */
    public ArrayList<MenuItem> generateMenuItemList(boolean isFacbookConnected, boolean isGPGSConnected) {
        if (mMenuItemList == null) {
            mMenuItemList = new ArrayList<>();
        } else {
            mMenuItemList.clear();
        }

        //facebook
        MenuItem item;
        if (isFacbookConnected) {
            item = new MenuItem(TypeMenuItem.TYPE_FACEBOOK_LOGOUT, AppController.getInstance().getString(R.string.home_menu_lbl_logout), R.drawable.ic_menu_facebook);
        } else {
            item = new MenuItem(TypeMenuItem.TYPE_FACEBOOK_LOGIN, AppController.getInstance().getString(R.string.home_menu_lbl_login), R.drawable.ic_menu_facebook);
        }
        mMenuItemList.add(item);

        // Login and logout share one label resource, so only the type and icon tell them apart.
        if (isGPGSConnected) {
            item = new MenuItem(TypeMenuItem.TYPE_GPGS_LOGOUT, AppController.getInstance().getString(R.string.home_menu_lbl_logout), R.drawable.ic_menu_game_service_off);
            mMenuItemList.add(item);
            item = new MenuItem(TypeMenuItem.TYPE_GPGS_ACHIEVEMENT, AppController.getInstance().getString(R.string.home_menu_lbl_achievements), R.drawable.ic_menu_achievements);
            mMenuItemList.add(item);
        } else {
            item = new MenuItem(TypeMenuItem.TYPE_GPGS_LOGIN, AppController.getInstance().getString(R.string.home_menu_lbl_login), R.drawable.ic_menu_game_service);
            mMenuItemList.add(item);
        }

        item = new MenuItem(TypeMenuItem.TYPE_STORE, AppController.getInstance().getString(R.string.home_menu_lbl_obtain_coins), R.drawable.ic_coins_pack_1);
        mMenuItemList.add(item);

        item = new MenuItem(TypeMenuItem.TYPE_RESTORE_IN_APP_PURCHASE, AppController.getInstance().getString(R.string.home_menu_lbl_restore), R.drawable.ic_menu_restore);
        mMenuItemList.add(item);

        //push notification
        if (LocalNotificationService.isPushActivate()) {
            // Both branches use the same type and label. Only the icon shows whether push
            // notifications are on.
            item = new MenuItem(TypeMenuItem.TYPE_NOTIFICATION, AppController.getInstance().getString(R.string.settings_lbl_notification), R.drawable.ic_menu_notifications);
        } else {
            item = new MenuItem(TypeMenuItem.TYPE_NOTIFICATION, AppController.getInstance().getString(R.string.settings_lbl_notification), R.drawable.ic_menu_notifications_off);
        }
        mMenuItemList.add(item);

        //localization
        item = new MenuItem(TypeMenuItem.TYPE_LOCALIZATION, SettingsManager.getLocalizationSelectedName(), R.drawable.ic_menu_language);
        // The language entry takes its label from SettingsManager's selected language name rather
        // than from a string resource.
        mMenuItemList.add(item);

        //sound effects
        int iconResource = 0;
        // Only the icon reflects the sound-effects setting; the type and label stay the same.
        if (SettingsManager.getSoundEffectsState()) {
            iconResource = R.drawable.ic_menu_sound;
        } else {
            iconResource = R.drawable.ic_menu_sound_off;
        }
        item = new MenuItem(TypeMenuItem.TYPE_SOUND_EFFECTS, AppController.getInstance().getString(R.string.home_menu_lbl_sound_effects), iconResource);
        mMenuItemList.add(item);

        //share app
        item = new MenuItem(TypeMenuItem.TYPE_SHARE_APP, AppController.getInstance().getString(R.string.home_menu_lbl_share_app), R.drawable.ic_menu_share);
        mMenuItemList.add(item);

        //review app
        item = new MenuItem(TypeMenuItem.TYPE_RATE_APP, AppController.getInstance().getString(R.string.home_menu_lbl_rate_app), R.drawable.ic_menu_review);
        mMenuItemList.add(item);

        //contact
        item = new MenuItem(TypeMenuItem.TYPE_CONTACT, AppController.getInstance().getString(R.string.home_menu_lbl_contact), R.drawable.ic_menu_contact);
        mMenuItemList.add(item);

        return mMenuItemList;
    }

    /**
     * Builds a fresh list of four debug entries on every call and replaces the field with it. The
     * labels are fixed English text, not string resources.
     */
    public ArrayList<DebugMenuItem> getDebugMenuItemList() {
        mDebugMenuItemList = new ArrayList<>();
        DebugMenuItem item = new DebugMenuItem(TypeDebutMenuItem.TYPE_MANAGE_COINS, "Manage Coins");
        mDebugMenuItemList.add(item);

        item = new DebugMenuItem(TypeDebutMenuItem.TYPE_MANAGE_LEVELS, "Manage Levels");
        mDebugMenuItemList.add(item);

        item = new DebugMenuItem(TypeDebutMenuItem.TYPE_CHECK_DATA, "Check data");
        mDebugMenuItemList.add(item);

        item = new DebugMenuItem(TypeDebutMenuItem.TYPE_EXPORT_DATABASE, "Export Database");
        mDebugMenuItemList.add(item);

        return mDebugMenuItemList;
    }

    public int getTotalStars() {
        return mTotalStars;
    }

    public Level getLastLevelUnlocked() {
        return mLastLevelUnlocked;
    }

    public int getTotalStarsUnlocked() {
        return mTotalStarsUnlocked;
    }

    /**
     * Overrides the computed count until the next initLevelVariables call recomputes it from the
     * levels.
     */
    public void setTotalStarsUnlocked(int totalStarsUnlocked) {
        this.mTotalStarsUnlocked = totalStarsUnlocked;
    }

    public ArrayList<Level> getLevelList() {
        return mLevelList;
    }
}
