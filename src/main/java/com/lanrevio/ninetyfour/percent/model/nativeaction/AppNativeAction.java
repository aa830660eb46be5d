/*
 * Turns a promoted-app offer into an action: when the app is installed it opens the app through
 * its URL scheme, and otherwise it opens the store page, counting installation as completion. The
 * constructor reads the offer details from the options JSON string. getName, isAvailable,
 * makeAction and checkIfActionIsCompleted each combine the stored click and completion state from
 * the base class with an installed-package check on mPackageName. The highlight fields, rating and
 * icons are only exposed through getters, with icon names turned into URLs by TagsManager.
 */
package com.lanrevio.ninetyfour.percent.model.nativeaction;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.manager.TagsManager;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNativeAction extends NativeAction {

    private String mUrlScheme;
    private String mPackageName;
    private String mUrlStore;
    private String mAlternativeName;
    private boolean mDismissAppIfIsInstalled;
    private boolean mIsHighlight;
    private String mHighlightAppName;
    private String mHighlightUrlAppIcon;
    private String mHighlightTitle;
    private float mRating;
    private String mAppIcon;

    public AppNativeAction(String identifier, int type, String name, int lifetime, boolean versioned, String description, int reward, int quantity,
                           String verb, String icon, String options, NativeActionCallback nativeActionCallback) {
        super(identifier, type, name, lifetime, versioned, description, reward, quantity, verb, icon, options, nativeActionCallback);

        try {
            // A null options string is treated as an empty object, so every field keeps its
            // default. Keys are read in order, so a wrongly typed key stops parsing there: fields
            // read before it keep their values, and later ones stay null, false or 0.
            JSONObject jsonOptions = new JSONObject(options != null ? options : "{}");
            mUrlScheme = jsonOptions.has("s") ? jsonOptions.getString("s") : null;
            mPackageName = jsonOptions.has("a") ? jsonOptions.getString("a") : null;
            mUrlStore = jsonOptions.has("u") ? jsonOptions.getString("u") : null;
            mAlternativeName = jsonOptions.has("an") ? jsonOptions.getString("an") : null;
            mDismissAppIfIsInstalled = jsonOptions.has("d") ? jsonOptions.getBoolean("d") : false;
            mIsHighlight = jsonOptions.has("h") ? jsonOptions.getBoolean("h") : false;
            mHighlightAppName = jsonOptions.has("han") ? jsonOptions.getString("han") : null;
            mHighlightUrlAppIcon = jsonOptions.has("huai") ? jsonOptions.getString("huai") : null;
            mHighlightTitle = jsonOptions.has("ht") ? jsonOptions.getString("ht") : null;

            if (jsonOptions.has("r")) {
                // BigDecimal.valueOf goes through the double's string form before the value is
                // narrowed to float; when r is absent, mRating stays 0.
                BigDecimal bigdecimal = BigDecimal.valueOf(jsonOptions.getDouble("r"));
                mRating = bigdecimal.floatValue();
            }

            mAppIcon = jsonOptions.has("ac") ? jsonOptions.getString("ac") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // The alternative name is used only when the package is installed and the name is
        // non-empty; otherwise the name given to the base class is returned.
        if (AppUtils.isAppInstalled(AppController.getInstance(), mPackageName) && mAlternativeName != null && !mAlternativeName.isEmpty()) {
            return mAlternativeName;
        } else {
            return super.getName();
        }
    }

    @Override
    public boolean isAvailable() {
        // The dismiss flag hides the action once the app is installed, whatever the click or usage counters say.
        if (mDismissAppIfIsInstalled && AppUtils.isAppInstalled(AppController.getInstance(), mPackageName)) {
            return false;
        } else {
            return super.isAvailable();
        }
    }

    @Override
    public boolean makeAction(Context context) {
        // The base call stores the click and returns false once the current round has been
        // rewarded, in which case nothing is launched.
        if (super.makeAction(context)) {
            // Without a URL scheme nothing is opened and the method returns false, although the
            // base call has already stored the click.
            if (!TextUtils.isEmpty(mUrlScheme)) {
                // When the app is installed, opening the scheme counts as completion at once; if
                // no activity handles the scheme, the exception is logged and completion is not
                // stored.
                if (AppUtils.isAppInstalled(context, mPackageName)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlScheme));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        setCompleted();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // mUrlStore is used as the id query parameter of the store link. The
                        // market: URI is tried first, and the web store URL is the fallback when
                        // nothing handles it. Completion is left to checkIfActionIsCompleted,
                        // which notices the installation later.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", mUrlStore)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://play.google.com/store/apps/details?id=%s", mUrlStore)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

                // True is returned on both branches, including when the scheme launch threw and
                // completion was not stored.
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean checkIfActionIsCompleted() {
        // The base check is true only for a clicked action that is not yet completed. Adding the
        // install check means, for example, that a user who clicked the store link and then
        // installed the app is marked completed here.
        if (super.checkIfActionIsCompleted() && AppUtils.isAppInstalled(AppController.getInstance(), mPackageName)) {
            setCompleted();
            return true;
        }

        return false;
    }

    public boolean isHighlight() {
        return mIsHighlight;
    }

    public String getHighlightAppName() {
        return mHighlightAppName;
    }

    public String getHighlightTitle() {
        return mHighlightTitle;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getHighlightUrlAppIcon() {
        return TagsManager.getUrlImgRes(mHighlightUrlAppIcon);
    }

    public float getRating() {
        return mRating;
    }

    public String getAppIcon() {
        return TagsManager.getUrlImgRes(mAppIcon);
    }
}
