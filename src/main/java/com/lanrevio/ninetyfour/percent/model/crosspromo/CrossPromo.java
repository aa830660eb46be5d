package com.lanrevio.ninetyfour.percent.model.crosspromo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrevio.ninetyfour.percent.appcontroller.AppController;
import com.lanrevio.ninetyfour.percent.appcontroller.AppPrefs;
import com.lanrevio.ninetyfour.percent.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cross-promoted app from the tags (tag "3"): its picture, shown once in a popup on the way back
 * home, and the store page it leads to. Keys: "i" identifier, "a" package name, "img" picture URL.
 */
public class CrossPromo implements Parcelable {

    private static final String PREF_DISPLAYED_FORMAT = "cross_promo_displayed_%s";

    private final String mIdentifier;
    private final String mPackageName;
    private final String mUrlImage;

    private CrossPromo(String identifier, String packageName, String urlImage) {
        mIdentifier = identifier;
        mPackageName = packageName;
        mUrlImage = urlImage;
    }

    /**
     * Null when the entry lacks a key. While no entry has been kept yet (isFirstCandidate), an
     * entry already displayed, or whose app is installed, is passed over too.
     */
    public static CrossPromo parseCrossPromo(JSONObject json, boolean isFirstCandidate) throws JSONException {
        if (!json.has("i") || !json.has("a") || !json.has("img")) {
            return null;
        }
        CrossPromo crossPromo = new CrossPromo(json.getString("i"), json.getString("a"), json.getString("img"));
        if (isFirstCandidate && (crossPromo.isDisplayed()
                || AppUtils.isAppInstalled(AppController.getInstance(), crossPromo.mPackageName))) {
            return null;
        }
        return crossPromo;
    }

    private String prefKey() {
        return String.format(PREF_DISPLAYED_FORMAT, mIdentifier);
    }

    public boolean isDisplayed() {
        return AppPrefs.getPrefsTags() != null && AppPrefs.getPrefsTags().getBoolean(prefKey(), false);
    }

    public void setDisplayed() {
        if (AppPrefs.getEditorTags() != null) {
            AppPrefs.getEditorTags().putBoolean(prefKey(), true).apply();
        }
    }

    public String getUrlImage() {
        return mUrlImage;
    }

    /**
     * Opens the app's store page, in the store app or else on the web.
     */
    public void downloadApp(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mPackageName)));
        }
    }

    protected CrossPromo(Parcel in) {
        mIdentifier = in.readString();
        mPackageName = in.readString();
        mUrlImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIdentifier);
        dest.writeString(mPackageName);
        dest.writeString(mUrlImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CrossPromo> CREATOR = new Creator<CrossPromo>() {
        @Override
        public CrossPromo createFromParcel(Parcel in) {
            return new CrossPromo(in);
        }

        @Override
        public CrossPromo[] newArray(int size) {
            return new CrossPromo[size];
        }
    };
}
