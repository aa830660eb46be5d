/*
 * Base type for rewardable offers: it parses an offer from JSON into the subclass for its type,
 * and keeps per-offer progress (clicked, completed, rewarded, times used) in the native-action
 * preferences from AppPrefs. The expected order is makeAction to store the click, then a subclass
 * or checkIfActionIsCompleted to store completion, then reward. reward credits coins once and
 * calls addUsed, which counts the use and resets the flags for another round when the lifetime
 * allows. isAvailable reads the same keys to decide whether the offer is still open, and compareTo
 * orders offers by coin quantity.
 */
package com.lanrevio.ninetyfour.percent.model.nativeaction;

import android.content.Context;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.manager.NativeActionManager;
import com.lanrevio.ninetyfour.percent.manager.PlayerManager;
import com.lanrevio.ninetyfour.percent.manager.TagsManager;
import com.lanrevio.ninetyfour.percent.utils.AppLog;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NativeAction implements Comparable<NativeAction> {
    public static final int TYPE_REWARD_COINS = 1;
    public static final int TYPE_APP = 2;
    protected static final int TYPE_OFFERWALL = 3;
    public static final int TYPE_VIDEO = 4;
    protected static final int TYPE_TWITTER = 5;
    protected static final int TYPE_SHARE = 7;

    /**
     * Shares the value 1 with TYPE_REWARD_COINS, so parseNativeAction builds a UrlNativeAction for
     * type 1.
     */
    protected static final int TYPE_URL = 1;

    /**
     * An mLifetime of 1 allows a single reward, -1 never runs out, and a larger value n allows n
     * rewards; see getCountTimesAction.
     */
    protected static final int LIFECYCLE_UNIQUE = 1;

    protected static final int LIFECYCLE_PERMANENT = -1;

    private static final String PREF_INCENTIVE_CLICKED = "incentive_clicked_id_%s";
    /**
     * Versioned keys append the app version name. For example, id abc under version name V gives
     * incentive_clicked_id_abc_version_V, so each version name has its own separate state for that
     * offer.
     */
    private static final String PREF_INCENTIVE_CLICKED_VERSIONED = PREF_INCENTIVE_CLICKED + "_version_%s";
    private static final String PREF_INCENTIVE_REWARDED = "incentive_rewarded_id_%s";
    private static final String PREF_INCENTIVE_REWARDED_VERSIONED = PREF_INCENTIVE_REWARDED + "_version_%s";
    private static final String PREF_INCENTIVE_COMPLETED = "incentive_completed_id_%s";
    private static final String PREF_INCENTIVE_COMPLETED_VERSIONED = PREF_INCENTIVE_COMPLETED + "_version_%s";
    private static final String PREF_INCENTIVE_COUNT_USED = "incentive_count_used_id_%s";
    private static final String PREF_INCENTIVE_COUNT_USED_VERSIONED = PREF_INCENTIVE_COUNT_USED + "_version_%s";

    protected String mIdentifier;
    protected int mType;
    protected String mName;
    protected int mLifetime;
    protected boolean mVersioned;
    protected String mDescription;
    protected int mReward;
    protected int mQuantity;
    protected String mVerb;
    protected String mIcon;
    protected String mOptions;

    /**
     * Receives click hand-offs from subclasses and reward notifications; it may be null, in which
     * case reward still credits coins but notifies nothing.
     */
    protected NativeActionCallback mNativeActionCallback;

    public NativeAction(String identifier, int type, String name, int lifetime, boolean versioned, String description, int reward,
                        int quantity, String verb, String icon, String options, NativeActionCallback nativeActionCallback) {
        mIdentifier = identifier;
        mType = type;
        mName = name;
        mLifetime = lifetime;
        mVersioned = versioned;
        mDescription = description;
        mReward = reward;
        mQuantity = quantity;
        mVerb = verb;
        mIcon = icon;
        mOptions = options;
        mNativeActionCallback = nativeActionCallback;
    }

    public static NativeAction parseNativeAction(JSONObject jsonObject, NativeActionCallback nativeActionCallback) {
        NativeAction nativeAction = null;

        if (jsonObject != null) {
            try {
                // Missing keys default to null, 0 or false; the options value is kept as a raw
                // string and parsed by each subclass.
                String identifier = jsonObject.has("i") ? jsonObject.getString("i") : null;
                int type = jsonObject.has("t") ? jsonObject.getInt("t") : 0;
                String name = jsonObject.has("n") ? jsonObject.getString("n") : null;
                int lifetime = jsonObject.has("l") ? jsonObject.getInt("l") : 0;
                boolean versioned = jsonObject.has("v") && jsonObject.getBoolean("v");
                String description = jsonObject.has("d") ? jsonObject.getString("d") : null;
                int reward = jsonObject.has("r") ? jsonObject.getInt("r") : 0;
                int quantity = jsonObject.has("q") ? jsonObject.getInt("q") : 0;
                String verb = jsonObject.has("a") ? jsonObject.getString("a") : null;
                String icon = jsonObject.has("c") ? jsonObject.getString("c") : null;
                String options = jsonObject.has("o") ? jsonObject.getString("o") : null;

                // Only types 1, 2, 3, 4 and 7 map to a class. Any other type, including 0 from a
                // missing t key and TYPE_TWITTER, leaves the result null, as does a JSONException.
                switch (type) {
                    case TYPE_APP:
                        nativeAction = new AppNativeAction(identifier, type, name, lifetime, versioned, description, reward, quantity, verb, icon, options, nativeActionCallback);
                        break;
                    case TYPE_URL:
                        nativeAction = new UrlNativeAction(identifier, type, name, lifetime, versioned, description, reward, quantity, verb, icon, options, nativeActionCallback);
                        break;
                    case TYPE_SHARE:
                        nativeAction = new ShareNativeAction(identifier, type, name, lifetime, versioned, description, reward, quantity, verb, icon, options, nativeActionCallback);
                        break;
                    case TYPE_VIDEO:
                        nativeAction = new VideoNativeAction(identifier, type, name, lifetime, versioned, description, reward, quantity, verb, icon, options, nativeActionCallback);
                        break;
                    case TYPE_OFFERWALL:
                        nativeAction = new OfferwallNativeAction(identifier, type, name, lifetime, versioned, description, reward, quantity, verb, icon, options, nativeActionCallback);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return nativeAction;
    }

    public boolean makeAction(Context context) {
        // A click is stored only while the current round is unrewarded; subclasses call this first
        // and skip their own work when it returns false.
        if (!isRewarded()) {
            setClicked();

            return true;
        } else {
            return false;
        }
    }

    public boolean reward() {
        AppLog.d("[NATIVE_ACTION] reward - id : %s - " + isClicked() + " - " + isCompleted() + " - " + isRewarded(), mIdentifier);

        // All three conditions must hold, so a round credits coins at most once. The amount
        // credited is mQuantity, not mReward, and the rewarded flag is stored before addUsed may
        // clear it for the next round.
        if (isClicked() && isCompleted() && !isRewarded()) {
            PlayerManager.creditCoins(mQuantity);
            setRewarded();

            addUsed();

            // The user is marked as an incentive user only when a callback exists.
            if (mNativeActionCallback != null) {
                NativeActionManager.setIncentiveUser();

                mNativeActionCallback.onNativeActionRewarded(this);
            }

            return true;
        }

        return false;
    }

    public boolean checkIfActionIsCompleted() {
        // The base class only reports that completion is still pending (clicked but not
        // completed); subclasses add their own proof and then call setCompleted.
        if (isClicked() && !isCompleted()) {
            return true;
        }

        return false;
    }
	/*
	 * Getter/Setter for clicked, completed and rewarded
	 */

    private String getPrefIncentiveClicked() {
        if (isVersionedAction()) {
            return String.format(PREF_INCENTIVE_CLICKED_VERSIONED, mIdentifier, AppUtils.getVersionNameApp(AppController.getInstance()));
        } else {
            return String.format(PREF_INCENTIVE_CLICKED, mIdentifier);
        }
    }

    private String getPrefIncentiveRewarded() {
        if (isVersionedAction()) {
            return String.format(PREF_INCENTIVE_REWARDED_VERSIONED, mIdentifier, AppUtils.getVersionNameApp(AppController.getInstance()));
        } else {
            return String.format(PREF_INCENTIVE_REWARDED, mIdentifier);
        }
    }

    private String getPrefIncentiveCompleted() {
        if (isVersionedAction()) {
            return String.format(PREF_INCENTIVE_COMPLETED_VERSIONED, mIdentifier, AppUtils.getVersionNameApp(AppController.getInstance()));
        } else {
            return String.format(PREF_INCENTIVE_COMPLETED, mIdentifier);
        }
    }

    private String getPrefIncentiveCountUsed() {
        if (isVersionedAction()) {
            return String.format(PREF_INCENTIVE_COUNT_USED_VERSIONED, mIdentifier, AppUtils.getVersionNameApp(AppController.getInstance()));
        } else {
            return String.format(PREF_INCENTIVE_COUNT_USED, mIdentifier);
        }
    }

    public boolean isAvailable() {
        AppLog.d("getCountUsed(): " + getCountUsed() + " - getCountTimesAction(): " + getCountTimesAction());

        // Available unless the current round is both clicked and completed and the use count has
        // reached the limit. For example, lifetime 3 with 3 recorded uses and the flags still set
        // returns false; with 2 uses it returns true.
        if (!isClicked() || !isCompleted() || (getCountUsed() < getCountTimesAction())) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean isClicked() {
        return AppPrefs.getPrefsNativeAction().getBoolean(getPrefIncentiveClicked(), false);
    }

    protected void setClicked() {
        AppPrefs.getEditorNativeAction().putBoolean(getPrefIncentiveClicked(), true).commit();
    }

    protected boolean isRewarded() {
        return AppPrefs.getPrefsNativeAction().getBoolean(getPrefIncentiveRewarded(), false);
    }

    protected void setRewarded() {
        AppPrefs.getEditorNativeAction().putBoolean(getPrefIncentiveRewarded(), true).commit();
    }

    protected boolean isCompleted() {
        return AppPrefs.getPrefsNativeAction().getBoolean(getPrefIncentiveCompleted(), false);
    }

    public void setCompleted() {
        AppPrefs.getEditorNativeAction().putBoolean(getPrefIncentiveCompleted(), true).commit();
    }

    protected boolean isPermanentAction() {
        return mLifetime == LIFECYCLE_PERMANENT;
    }

    protected boolean isVersionedAction(){
        return mVersioned;
    }

    protected boolean isUniqueAction() {
        return mLifetime == LIFECYCLE_UNIQUE;
    }

    protected int getCountTimesAction() {
        // Lifetimes of 1 or less, including 0 and the permanent -1, give a limit of 1; lifetime 5
        // gives 5.
        if (mLifetime > LIFECYCLE_UNIQUE) {
            return mLifetime;
        } else {
            return LIFECYCLE_UNIQUE;
        }
    }

    protected int getCountUsed() {
        return AppPrefs.getPrefsNativeAction().getInt(getPrefIncentiveCountUsed(), 0);
    }

    protected void addUsed() {
        // Permanent actions never increment the counter, so their stored count does not change.
        if (!isPermanentAction()) {
            AppPrefs.getEditorNativeAction().putInt(getPrefIncentiveCountUsed(), getCountUsed() + 1).commit();
        }

        // When more uses remain, or the action is permanent, the clicked, rewarded and completed
        // keys are removed so the offer can be done again. For example, lifetime 1 after its first
        // reward has count 1, which is not below 1, so the flags stay and makeAction refuses
        // further clicks.
        if (getCountUsed() < getCountTimesAction() || isPermanentAction()) {
            AppPrefs.getEditorNativeAction().remove(getPrefIncentiveClicked());
            AppPrefs.getEditorNativeAction().remove(getPrefIncentiveRewarded());
            AppPrefs.getEditorNativeAction().remove(getPrefIncentiveCompleted());
        }

        AppPrefs.getEditorNativeAction().commit();
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public int getLifetime() {
        return mLifetime;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getReward() {
        return mReward;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public String getVerb() {
        return mVerb;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getUrlIcon() {
        return TagsManager.getUrlImgRes(mIcon);
    }

    public String getOptions() {
        return mOptions;
    }

    @Override
    public int compareTo(NativeAction nativeAction) {
        // Sorts by descending quantity: an offer worth 50 coins comes before one worth 20, and
        // equal quantities compare as 0.
        if (mQuantity == nativeAction.getQuantity()) {
            return 0;
        } else {
            if (mQuantity > nativeAction.getQuantity()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * onNativeActionClicked is called by the offerwall, share and video subclasses to hand the
     * work over; onNativeActionRewarded is called from reward after coins are credited.
     */
    public interface NativeActionCallback {
        void onNativeActionClicked(NativeAction nativeAction);

        void onNativeActionRewarded(NativeAction nativeAction);
    }
}
