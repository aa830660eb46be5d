/*
 * Primary answer, holding its percent score (JSON key p), whether it has been found, joker state,
 * and display settings for its grid cell: weight, size and colors. compareTo orders answers by
 * percent. isCorrectForJokerLetter checks whether the text can be cut at a space into two parts of
 * at most 20 characters each. Parcels carry the type int first, then the base id and text, then
 * these fields, and getFromParcel reads them back in the same order.
 */
package com.lanrevio.ninetyfour.percent.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.gardenor.util.primitives.PrimitiveUtil;

public class AnswerPrimary extends Answer implements Comparable<AnswerPrimary> {

    public @interface CellWeight {
        int S = 0;
        int M = 1;
        int L = 2;
        int XL = 3;
        int NONE = -1;
    }

    /**
     * Columns come first both in the constructor and in component1, so TwoByOne spans 2 columns
     * and 1 line.
     */
    public enum CellSize {
        OneByOne(1, 1),
        TwoByOne(2, 1),
        TwoByTwo(2, 2),
        ThreeByTwo(3, 2);

        private int mColumns;
        private int mLines;

        public int getLines() {
            return mLines;
        }

        public int getColumns() {
            return mColumns;
        }

        CellSize(int columns, int lines) {
            mColumns = columns;
            mLines = lines;
        }

        public int component1() {
            return mColumns;
        }

        public int component2() {
            return mLines;
        }
    }

    @SerializedName("p")
    private int mPercent;
    private boolean mFind;

    /**
     * The way we will display the Answer/cell
     */
    @CellWeight
    private int mCellWeight = CellWeight.NONE;
    /**
     * Stays null until setCellSize is called; parcels store it by its enum name.
     */
    private CellSize mCellSize;

    /**
     * For display value
     */
    private int mCellColor;
    private int mThemeColor;

    private boolean mDisplayFind;
    private boolean mFindWithJoker;
    private boolean mUsedJoker;
    private String mJsonJoker;

    /**
     * We set what to display here. And we can display synonymous
     */
    private String mSynonymousToDisplay;

    /**
     * Cell weight starts as CellWeight.NONE, while cell size, colors and display flags stay unset
     * until their setters are called.
     */
    public AnswerPrimary(long id, String answer, int percent, boolean find, boolean usedJoker, String jsonAnswerJoker) {
        super(id, TYPE_PRIMARY, answer);
        mPercent = percent;
        mFind = find;
        mUsedJoker = usedJoker;
        mJsonJoker = jsonAnswerJoker;
    }

    public AnswerPrimary(Parcel in, int type) {
        super(in, type);
        getFromParcel(in);
    }

    /**
     * mAnswer must be non-null. The text passes only if it is at most 40 characters, every
     * space-separated word is at most 20, and any cut needed after 20 characters leaves a
     * remainder of at most 20.
     */
    public boolean isCorrectForJokerLetter() {
        if (mAnswer.length() > 40) {
            return false;
        }

        // A single word over 20 characters fails immediately, because no cut at a space can
        // shorten it.
        String[] splitAnswer = mAnswer.split(" ");
        for (String word : splitAnswer) {
            if (word.length() > 20)
                return false;
        }

        // If the character at index 20 is not a space, a cut there would split a word. So whole
        // words are counted, each plus one separator, until the running total passes 20.
        if (mAnswer.length() > 20 && mAnswer.charAt(20) != ' ') {
            int acc = 0; //nb lettres parcours.
            int txtCompletePossible = 0; //on va rechercher le premier mot pas complet.
            for (String word : splitAnswer) {

                acc += word.length() + 1; // on ajout un pour les espaces

                if (acc > 20) {
                    break;
                }

                txtCompletePossible++;
            }

            // Example: "hello wonderful world wide web" has 30 characters and index 20 is d. acc
            // reaches 6, then 16, then 22, and the loop stops with txtCompletePossible at 2.
            // substring(22-5-1 = 16), trimmed, is "world wide web", 14 characters, so the result
            // is true.
            String wordSplitAnswer = mAnswer.substring(acc - splitAnswer[txtCompletePossible].length() - 1).trim();
            return wordSplitAnswer.length() <= 20;
        }
        return true;
    }

    public void clearJsonJoker() {
        mJsonJoker = null;
    }

    public int getPercent() {
        return mPercent;
    }

    public boolean isFind() {
        return mFind;
    }

    @CellWeight
    public int getCellWeight() {
        return mCellWeight;
    }

    public CellSize getCellSize() {
        return mCellSize;
    }

    public int getCellColor() {
        return mCellColor;
    }

    public int getThemeColor() {
        return mThemeColor;
    }

    public boolean isDisplayFind() {
        return mDisplayFind;
    }

    public boolean isFindWithJoker() {
        return mFindWithJoker;
    }

    public boolean isUsedJoker() {
        return mUsedJoker;
    }

    public String getJsonJoker() {
        return mJsonJoker;
    }

    public String getSynonymousToDisplay() {
        return mSynonymousToDisplay;
    }

    public void setFind(boolean find) {
        mFind = find;
    }

    public void setCellWeight(@CellWeight int nCellWeight) {
        mCellWeight = nCellWeight;
    }

    public void setCellSize(CellSize cellSize) {
        mCellSize = cellSize;
    }

    public void setCellColor(int cellColor) {
        this.mCellColor = cellColor;
    }

    public void setThemeColor(int themeColor) {
        this.mThemeColor = themeColor;
    }

    public void setDisplayFind(boolean displayFind) {
        mDisplayFind = displayFind;
    }

    public void setFindWithJoker(boolean findWithJoker) {
        mFindWithJoker = findWithJoker;
    }

    public void setUsedJoker(boolean usedJoker) {
        mUsedJoker = usedJoker;
    }

    public void setJsonJoker(String jsonJoker) {
        mJsonJoker = jsonJoker;
    }

    public void setSynonymousToDisplay(String synonymousToDisplay) {
        this.mSynonymousToDisplay = synonymousToDisplay;
    }

    /**
     * Only mPercent is compared, so the order ignores id and text.
     */
    @Override
    public int compareTo(AnswerPrimary another) {
        return PrimitiveUtil.compare(mPercent, another.mPercent);
    }

    @Override
    public String toString() {
        return "AnswerPrimary{" +
                "mId=" + mId +
                ", mPercent=" + mPercent +
                ", mCellSize=" + mCellSize +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type int goes first, ahead of the base id and text, because both Answer.CREATOR and
        // this class's CREATOR read it before anything else.
        dest.writeInt(TYPE_PRIMARY);
        super.writeToParcel(dest, flags);

        dest.writeInt(mPercent);
        // Each boolean travels as one byte, 1 for true; getFromParcel treats only 1 as true.
        dest.writeByte((byte) (mFind ? 1 : 0));
        dest.writeInt(mCellWeight);
        // A null size is written as an empty name, which matches no constant. On read,
        // CellSize.valueOf throws, and the catch restores null.
        dest.writeString(mCellSize == null ? "" : mCellSize.name());
        dest.writeInt(mCellColor);
        dest.writeInt(mThemeColor);
        dest.writeByte((byte) (mFindWithJoker ? 1 : 0));
        dest.writeByte((byte) (mUsedJoker ? 1 : 0));
        dest.writeString(mJsonJoker);
    }

    @Override
    public void getFromParcel(Parcel source) {
        super.getFromParcel(source);

        // Reads must follow writeToParcel field by field. mDisplayFind and mSynonymousToDisplay
        // appear in neither, so they come back at their defaults.
        mPercent = source.readInt();
        mFind = (source.readByte() == 1);
        mCellWeight = source.readInt();
        try {
            mCellSize = CellSize.valueOf(source.readString());
        } catch (IllegalArgumentException iae) {
            mCellSize = null;
        }
        mCellColor = source.readInt();
        mThemeColor = source.readInt();
        mFindWithJoker = (source.readByte() == 1);
        mUsedJoker = (source.readByte() == 1);
        mJsonJoker = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnswerPrimary> CREATOR = new Creator<AnswerPrimary>() {
        @Override
        public AnswerPrimary createFromParcel(Parcel in) {
            // Consumes the leading type int so that the constructor starts at the base id, and
            // passes that int on as mType.
            int type = in.readInt();
            return new AnswerPrimary(in, type);
        }

        @Override
        public AnswerPrimary[] newArray(int size) {
            return new AnswerPrimary[size];
        }
    };
}
