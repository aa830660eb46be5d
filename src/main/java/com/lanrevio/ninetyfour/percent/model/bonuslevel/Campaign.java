/*
 * Holds one bonus level as Gson builds it from the payload, plus a status the device sets
 * afterwards. The dates stay strings and are parsed again on every call of isExpired,
 * isAvailableForCurrentDate and compareTo, with the yyyy-MM-dd HH:mm pattern in the device's
 * default time zone. compareTo orders by finish date, latest first, so sorting puts the campaign
 * that ends last at the head.
 */
package com.lanrevio.ninetyfour.percent.model.bonuslevel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanrevio.ninetyfour.percent.model.Palette;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A bonus level: one sponsored theme, played for a coin reward between its start and finish dates,
 * with the offer shown when it is done. Gson reads the annotated fields by their short keys; the
 * status is the device's own (see {@link #STATUS_STARTED}).
 */
public class Campaign implements Parcelable, Comparable<Campaign> {

    /**
     * Status kept on the device: not played yet, played, finished.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_FINISHED = 2;

    /**
     * The pattern has minute precision and no zone, so strings are read in the device's default
     * time zone. A string that lacks the time part fails to parse and is treated as unreadable.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * These fields arrive under the one- and two-letter keys; a key the payload lacks leaves its
     * field at the Java default (0 or null).
     */
    @SerializedName("i")
    private long mCampaignId;

    @SerializedName("t")
    private long mThemeId;

    @SerializedName("n")
    private String mTitle;

    @SerializedName("sd")
    private String mShortDescription;

    @SerializedName("s")
    private String mStartDate;

    @SerializedName("f")
    private String mFinishDate;

    @SerializedName("r")
    private int mRewardValue;

    @SerializedName("od")
    private String mOfferDescription;

    @SerializedName("oc")
    private String mOfferCta;

    @SerializedName("uts")
    private String mUrlTrackingStart;

    @SerializedName("utf")
    private String mUrlTrackingFinish;

    @SerializedName("uta")
    private String mUrlTrackingAction;

    @SerializedName("ua")
    private String mUrlAction;

    @SerializedName("p")
    private Palette mPalette;

    @SerializedName("l")
    private List<Long> mLocaleIdList;

    /**
     * No payload key maps here; Gson uses the public no-argument constructor, so this initializer
     * gives STATUS_NEW until setStatus changes it.
     */
    private int mStatus = STATUS_NEW;

    public Campaign() {
    }

    /**
     * Reads the same fields writeToParcel writes; mLocaleIdList is not among them, so a campaign
     * rebuilt from a Parcel has a null locale id list.
     */
    protected Campaign(Parcel in) {
        mCampaignId = in.readLong();
        mThemeId = in.readLong();
        mTitle = in.readString();
        mShortDescription = in.readString();
        mStartDate = in.readString();
        mFinishDate = in.readString();
        mRewardValue = in.readInt();
        mOfferDescription = in.readString();
        mOfferCta = in.readString();
        mUrlTrackingStart = in.readString();
        mUrlTrackingFinish = in.readString();
        mUrlTrackingAction = in.readString();
        mUrlAction = in.readString();
        // Passing Palette's class loader lets the Parcel find the nested Parcelable's class; a
        // null palette written by writeParcelable reads back as null.
        mPalette = in.readParcelable(Palette.class.getClassLoader());
        mStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field.
        dest.writeLong(mCampaignId);
        dest.writeLong(mThemeId);
        dest.writeString(mTitle);
        dest.writeString(mShortDescription);
        dest.writeString(mStartDate);
        dest.writeString(mFinishDate);
        dest.writeInt(mRewardValue);
        dest.writeString(mOfferDescription);
        dest.writeString(mOfferCta);
        dest.writeString(mUrlTrackingStart);
        dest.writeString(mUrlTrackingFinish);
        dest.writeString(mUrlTrackingAction);
        dest.writeString(mUrlAction);
        dest.writeParcelable(mPalette, flags);
        dest.writeInt(mStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            return new Campaign(in);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };

    /**
     * A campaign whose finish date cannot be read counts as expired.
     */
    public boolean isExpired() {
        Date finishDate = parse(mFinishDate);
        // before() is strict, so the campaign counts as expired only once the current time is past
        // the finish minute.
        return finishDate == null || finishDate.before(new Date());
    }

    /**
     * Playable from its start date until it expires.
     */
    public boolean isAvailableForCurrentDate() {
        // Checked first, so a campaign whose finish date cannot be read is unavailable whatever
        // its start date.
        if (isExpired()) {
            return false;
        }
        Date startDate = parse(mStartDate);
        // !after(now) makes the campaign playable from its exact start minute; a null or
        // unreadable start date makes it unavailable.
        return startDate != null && !startDate.after(new Date());
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        try {
            // A fresh formatter is built on each call, because SimpleDateFormat instances must not
            // be shared across threads. Locale.US keeps the parsing the same whatever the device
            // language.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The campaign that finishes last comes first.
     */
    @Override
    public int compareTo(Campaign other) {
        Date finishDate = parse(mFinishDate);
        Date otherFinishDate = parse(other.mFinishDate);
        // When either finish date is null or unreadable, the two campaigns compare as equal.
        if (finishDate == null || otherFinishDate == null) {
            return 0;
        }
        // The arguments are swapped so the later finish sorts first. If this campaign finishes at
        // 18:00 and the other at 12:00, other.compareTo(this) is negative and this campaign comes
        // first.
        return otherFinishDate.compareTo(finishDate);
    }

    public String getPaletteJsonString() {
        // Serializes the palette back to JSON with a new Gson on each call; a null palette gives
        // the string "null".
        return new Gson().toJson(mPalette);
    }

    public long getCampaignId() {
        return mCampaignId;
    }

    public void setCampaignId(long campaignId) {
        mCampaignId = campaignId;
    }

    public long getThemeId() {
        return mThemeId;
    }

    public void setThemeId(long themeId) {
        mThemeId = themeId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public void setShortDescription(String shortDescription) {
        mShortDescription = shortDescription;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getFinishDate() {
        return mFinishDate;
    }

    public void setFinishDate(String finishDate) {
        mFinishDate = finishDate;
    }

    public int getRewardValue() {
        return mRewardValue;
    }

    public void setRewardValue(int rewardValue) {
        mRewardValue = rewardValue;
    }

    public String getOfferDescription() {
        return mOfferDescription;
    }

    public void setOfferDescription(String offerDescription) {
        mOfferDescription = offerDescription;
    }

    public String getOfferCta() {
        return mOfferCta;
    }

    public void setOfferCta(String offerCta) {
        mOfferCta = offerCta;
    }

    public String getUrlTrackingStart() {
        return mUrlTrackingStart;
    }

    public void setUrlTrackingStart(String urlTrackingStart) {
        mUrlTrackingStart = urlTrackingStart;
    }

    public String getUrlTrackingFinish() {
        return mUrlTrackingFinish;
    }

    public void setUrlTrackingFinish(String urlTrackingFinish) {
        mUrlTrackingFinish = urlTrackingFinish;
    }

    public String getUrlTrackingAction() {
        return mUrlTrackingAction;
    }

    public void setUrlTrackingAction(String urlTrackingAction) {
        mUrlTrackingAction = urlTrackingAction;
    }

    public String getUrlAction() {
        return mUrlAction;
    }

    public void setUrlAction(String urlAction) {
        mUrlAction = urlAction;
    }

    public Palette getPalette() {
        return mPalette;
    }

    public void setPalette(Palette palette) {
        mPalette = palette;
    }

    public List<Long> getLocaleIdList() {
        return mLocaleIdList;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        // Takes any int; the only statuses defined here are STATUS_NEW, STATUS_STARTED and
        // STATUS_FINISHED.
        mStatus = status;
    }
}
