/*
 * Models one level that groups up to three themes under a shared color palette, with a
 * start/finish window given as "yyyy-MM-dd HH:mm" strings and a three-bit star mask. Gson fills
 * the short-keyed fields from JSON, and a level can also be rebuilt from a Parcel that writes and
 * reads its fields in one fixed order. Themes added through addTheme or setThemes receive the
 * level's palette. The date checks parse the strings on every call in the device's default time
 * zone, while the two timestamp getters parse once and cache. compareTo orders levels by finish
 * date, latest first.
 */
package com.lanrevio.ninetyfour.percent.model.themelevel;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanrevio.ninetyfour.percent.R;
import com.lanrevio.ninetyfour.percent.model.Palette;
import com.lanrevio.ninetyfour.percent.model.Theme;
import com.lanrevio.ninetyfour.percent.utils.AppLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThemeLevel implements Parcelable, Comparable<ThemeLevel> {

    /**
     * Cap enforced by addTheme; the constructors that create the theme list size it to this value.
     */
    public static final int MAX_THEME_PER_LEVEL = 3;
    /**
     * The star flags are distinct bits (1, 2, 4), so they can be OR-ed into mBitMaskStar; a mask
     * of 5 means the first and third stars.
     */
    public static final int FIRST_STAR_BITMASK = 1;
    public static final int SECOND_STAR_BITMASK = 1 << 1;
    public static final int THIRD_STAR_BITMASK = 1 << 2;

    /**
     * Source-only annotation that limits star arguments to the three bit constants during lint
     * checks; it adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FIRST_STAR_BITMASK, SECOND_STAR_BITMASK, THIRD_STAR_BITMASK})
    public @interface StarPosition {
    }

    /**
     * JSON keys are single letters given by these annotations; the same fields can also be set
     * through the setters below.
     */
    @SerializedName("i")
    private long mThemeLevelId;

    @SerializedName("n")
    private String mTitle;

    @SerializedName("t")
    private List<Long> mThemeIdList;

    @SerializedName("l")
    protected List<Long> mLocaleIdList;

    @SerializedName("s")
    private String mStartDate;

    @SerializedName("f")
    private String mFinishDate;

    /**
     * Has no short JSON key. The no-argument constructor leaves it null until getFromParcel or the
     * three-argument constructor sets it, so addTheme and setThemes need one of the other
     * constructors first.
     */
    private List<Theme> mThemes;
    /**
     * Set of unlocked stars, built from the *_STAR_BITMASK constants.
     */
    private int mBitMaskStar;
    /**
     * Default palette with id 0, replaced by the three-argument constructor, by setPalette or by
     * reading a Parcel.
     */
    private Palette mPalette = new Palette(0L, "1A2960", "5676EA", "4BCAE9", "8279EB", "A27FF4");

    /**
     * A value of -1 means not parsed yet; getStartTimestamp and getFinishTimestamp fill these
     * lazily. They are not parceled, so a level read from a Parcel parses again.
     */
    private long startTimestamp = -1;
    private long finishTimestamp = -1;

    public ThemeLevel() {

    }

    public ThemeLevel(long themeLevelId) {
        mThemeLevelId = themeLevelId;
        mThemes = new ArrayList<>(MAX_THEME_PER_LEVEL);
    }

    public ThemeLevel(long themeLevelId, int bitMaskStar) {
        mThemeLevelId = themeLevelId;
        mBitMaskStar = bitMaskStar;
        mThemes = new ArrayList<>(MAX_THEME_PER_LEVEL);
    }

    public ThemeLevel(long themeLevelId, List<Theme> themes, Palette palette) {
        this.mThemeLevelId = themeLevelId;
        this.mThemes = themes;
        this.mPalette = palette;
    }

    public ThemeLevel(Parcel in) {
        getFromParcel(in);
    }

    public long getThemeLevelId() {
        return mThemeLevelId;
    }

    public List<Long> getThemeIdList() {
        return mThemeIdList;
    }

    public List<Long> getLocaleIdList() { return mLocaleIdList; }

    public Palette getPalette() {
        return mPalette;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public List<Theme> getThemes() {
        return mThemes;
    }

    public String getFinishDate() {
        return mFinishDate;
    }

    public String getPaletteJsonString() {
        Gson gson = new Gson();
        return gson.toJson(mPalette);
    }

    /**
     * Parses the finish string and compares it with now; a string that does not match the pattern
     * counts as expired.
     */
    public boolean isExpired() {
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date finishDate = sdf.parse(mFinishDate);
            return finishDate.before(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * A level is available when it is not expired and now is later than the start minus one day.
     */
    public boolean isAvailableForCurrentDate() {
        // theme level is expired
        if (isExpired()) {
            AppLog.d("[BL] 1 - theme level is expired");
            return false;
        }

        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date startDate = sdf.parse(mStartDate);
            // Moves the start back 86,400,000 ms (one day), so a level that starts at 10:00 on
            // some day is already available from 10:00 the day before.
            startDate.setTime(startDate.getTime() - 24 * 60 * 60 * 1000);

            AppLog.d("[BL] currentDate.after(startDate): " + currentDate.after(startDate));

            return currentDate.after(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // A start string that cannot be parsed makes the level unavailable.
            return false;
        }

    }
    public void setFinishDate(String finishDate) {
        mFinishDate = finishDate;
    }

    public void setThemeIdList(List<Long> themeIdList) {
        mThemeIdList = themeIdList;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setThemeLevelId(long themeLevelId) {
        this.mThemeLevelId = themeLevelId;
    }

    public void setPalette(Palette palette) {
        this.mPalette = palette;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public void setLocaleIdList(List<Long> localeIdList) { mLocaleIdList = localeIdList; }

    /**
     * Accepts at most MAX_THEME_PER_LEVEL themes; a fourth is logged and dropped. The level
     * palette is copied into the theme only when it is not null.
     */
    public void addTheme(Theme theme) {
        if (mThemes.size() < MAX_THEME_PER_LEVEL) {
            if (mPalette != null) {
                theme.setPalette(mPalette);
            }

            mThemes.add(theme);
        } else {
            AppLog.w("There are already %d themes in this level!", MAX_THEME_PER_LEVEL);
        }
    }

    /**
     * Clears the list, then re-adds through addTheme, so only the first three themes of the
     * argument are kept. Here the palette is set even when null, while addTheme only overwrites it
     * with a non-null one.
     */
    public void setThemes(List<Theme> themes) {
        mThemes.clear();

        for (Theme theme : themes) {
            theme.setPalette(mPalette);
            addTheme(theme);
        }
    }

    /**
     * ORs the bit in, so adding the same star twice leaves the mask unchanged.
     */
    public void addStar(@StarPosition int starPosition) {
        mBitMaskStar |= starPosition;
    }

    public boolean firstStarUnlock() {
        return (mBitMaskStar & FIRST_STAR_BITMASK) == FIRST_STAR_BITMASK;
    }

    public boolean secondStarUnlock() {
        return (mBitMaskStar & SECOND_STAR_BITMASK) == SECOND_STAR_BITMASK;
    }

    public boolean thirdStarUnlock() {
        return (mBitMaskStar & THIRD_STAR_BITMASK) == THIRD_STAR_BITMASK;
    }

    /**
     * Any value other than the first or second bit falls through to the third-star check.
     */
    public boolean isStarUnlock(@StarPosition int starPosition) {
        if (starPosition == FIRST_STAR_BITMASK) {
            return firstStarUnlock();
        } else if (starPosition == SECOND_STAR_BITMASK) {
            return secondStarUnlock();
        }

        return thirdStarUnlock();
    }

    public boolean allStarsUnlocked() {
        return firstStarUnlock() && secondStarUnlock() && thirdStarUnlock();
    }

    /**
     * Falls back to white when no palette is set.
     */
    public int getCellBackgroundColor() {
        if (mPalette != null) {
            return mPalette.getSmallCellColor();
        } else {
            return Color.WHITE;
        }
    }

    public int getBackgroundColor(Context context) {
        if (mPalette != null) {
            return mPalette.getBackgroundColor();
        } else {
            return  ContextCompat.getColor(context, R.color.default_theme_level_bg);
        }
    }

    public int getBitMaskStar() {
        return mBitMaskStar;
    }

    /**
     * Counts the three star bits that are set; a mask of 6 (second and third) gives 2.
     */
    public int getTotalStarsUnlocked() {
        int total = 0;

        if (firstStarUnlock()) {
            total++;
        }
        if (secondStarUnlock()) {
            total++;
        }
        if (thirdStarUnlock()) {
            total++;
        }

        return total;
    }

    @Override
    public int compareTo(ThemeLevel other) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date finishDate = sdf.parse(mFinishDate);
            Date otherFinishDate = sdf.parse(other.getFinishDate());
            if (finishDate.after(otherFinishDate)) {
                return -1;
            }

            if (finishDate.before(otherFinishDate)) {
                return 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mThemeLevelId);
        dest.writeTypedList(mThemes);
        dest.writeParcelable(mPalette, flags);
        dest.writeList(mThemeIdList);
        dest.writeString(mStartDate);
        dest.writeString(mFinishDate);
        dest.writeString(mTitle);
        dest.writeInt(mBitMaskStar);
        dest.writeString(getPaletteJsonString());
    }

    /**
     * Reads in writeToParcel's order. The palette is read twice, first as a Parcelable and then as
     * JSON, and the JSON copy, assigned last, is the one kept.
     */
    public void getFromParcel(Parcel in) {
        mThemeLevelId = in.readLong();
        // readTypedList and readList fill the list passed in, so each list is created just before
        // its read.
        mThemes = new ArrayList<>(MAX_THEME_PER_LEVEL);
        in.readTypedList(mThemes, Theme.CREATOR);
        mPalette = in.readParcelable(Palette.class.getClassLoader());
        mThemeIdList = new ArrayList<>();
        in.readList(mThemeIdList, null);
        mStartDate = in.readString();
        mFinishDate = in.readString();
        mTitle = in.readString();
        mBitMaskStar = in.readInt();
        Gson gson = new Gson();
        String jsonPaletteString = in.readString();
        mPalette = gson.fromJson(jsonPaletteString, Palette.class);
    }
    /**
     * Used by the framework to rebuild instances through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ThemeLevel createFromParcel(Parcel in) {
            return new ThemeLevel(in);
        }

        @Override
        public ThemeLevel[] newArray(int size) {
            return new ThemeLevel[size];
        }
    };

    /**
     * Parses mStartDate once and caches the milliseconds; if parsing fails the cache stays -1 and
     * the next call tries again.
     */
    public long getStartTimestamp() {
        if (startTimestamp == -1) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                startTimestamp = sdf.parse(mStartDate).getTime();
            } catch (ParseException e) {
            }
        }

        return startTimestamp;
    }

    /**
     * Same lazy parse-and-cache as getStartTimestamp, applied to mFinishDate.
     */
    public long getFinishTimestamp() {
        if (finishTimestamp == -1) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                finishTimestamp = sdf.parse(mFinishDate).getTime();
            } catch (ParseException e) {
            }
        }

        return finishTimestamp;
    }
}
