/*
 * Synonym answer linked to a primary answer, either as an object or by the parent id from JSON key
 * a, with a displayable flag from JSON key d. It parcels the base id and text, then the nested
 * primary answer, the parent id and the flag, and reads them back in that order.
 */
package com.lanrevio.ninetyfour.percent.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class AnswerSynonymous extends Answer {

    private AnswerPrimary mAnswerPrimary;
    @SerializedName("a")
    private long answerParentId;
    @SerializedName("d")
    private boolean mIsDisplayable;

    /**
     * Builds from the primary answer object; answerParentId keeps its default of 0.
     */
    public AnswerSynonymous(long id, String answer, AnswerPrimary answerPrimary, boolean isDisplayable) {
        super(id, TYPE_SYNONYMOUS, answer);
        mAnswerPrimary = answerPrimary;
        mIsDisplayable = isDisplayable;
    }

    /**
     * Builds from the parent id. mAnswerPrimary stays null, and writeParcelable and readParcelable
     * carry that null through a parcel.
     */
    public AnswerSynonymous(long id, String answer, long answerParentId, boolean isDisplayable) {
        super(id, TYPE_SYNONYMOUS, answer);
        this.answerParentId = answerParentId;
        this.mIsDisplayable = isDisplayable;
    }

    public long getAnswerParentId() {
        return answerParentId;
    }

    public AnswerPrimary getAnswerPrimary() {
        return mAnswerPrimary;
    }

    public boolean isDisplayable() {
        return mIsDisplayable;
    }

    public AnswerSynonymous(Parcel in, int type) {
        super(in, type);
        getFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(TYPE_SYNONYMOUS);
        super.writeToParcel(dest, flags);
        // The nested primary answer writes its own type int inside, which its CREATOR expects.
        // answerParentId and mIsDisplayable follow the primary answer.
        dest.writeParcelable(mAnswerPrimary, flags);
        dest.writeLong(answerParentId);
        dest.writeByte((byte) (mIsDisplayable ? 1 : 0));
    }

    @Override
    public void getFromParcel(Parcel source) {
        super.getFromParcel(source);
        // readParcelable reads the class name that writeParcelable stored, then hands off to
        // AnswerPrimary.CREATOR, which consumes the inner type int.
        mAnswerPrimary = source.readParcelable(getClass().getClassLoader());
        answerParentId = source.readLong();
        // Any nonzero byte counts as true here, while AnswerPrimary accepts only 1; both read the
        // 0 or 1 that writeToParcel writes.
        mIsDisplayable = source.readByte() != 0;
    }

    public static final Creator CREATOR = new Creator<AnswerSynonymous>() {
        @Override
        public AnswerSynonymous createFromParcel(Parcel in) {
            // The type int is consumed before the constructor runs, so getFromParcel starts at the
            // id.
            int type = in.readInt();
            return new AnswerSynonymous(in, type);
        }

        @Override
        public AnswerSynonymous[] newArray(int size) {
            return new AnswerSynonymous[size];
        }
    };
}
