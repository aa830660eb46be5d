/*
 * Base type for answers, shared by primary answers and synonyms, holding an id, text and theme id
 * read from JSON keys i, n and t. Each parcel starts with a type int written by the subclass
 * before it calls writeToParcel here. CREATOR reads that int to choose the subclass, and the
 * subclass constructor then calls getFromParcel to read the id and text in the order they were
 * written.
 */
package com.lanrevio.ninetyfour.percent.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public abstract class Answer implements Parcelable {

    /**
     * These values are stored in mType and are also the leading int of a parcel; CREATOR rejects
     * any other value.
     */
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SYNONYMOUS = 2;

    @SerializedName("i")
    protected long mId;

    /**
     * Every constructor sets mType. It is never read back from the parcel body: the parcel
     * constructor gets it from the int the CREATOR has already consumed.
     */
    protected int mType;
    @SerializedName("n")
    protected String mAnswer;

    /**
     * No constructor sets this and the parcel methods skip it, so its value comes only from JSON
     * key t.
     */
    @SerializedName("t")
    private long mThemeId;

    public Answer(int type) {
        this.mType = type;
    }

    public Answer(long id, int type) {
        this.mId = id;
        this.mType = type;
    }

    public Answer(long id, int type, String answer) {
        this.mId = id;
        this.mType = type;
        this.mAnswer = answer;
    }

    public long getId() {
        return mId;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public long getThemeId() {
        return mThemeId;
    }

    /**
     * Reads nothing itself. The subclass constructors call getFromParcel after this, once the type
     * int has been consumed.
     */
    public Answer(Parcel in, int type) {
        mType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id and then the text, with no type. Subclasses write their type int before
        // calling this, and getFromParcel must read in this same order.
        dest.writeLong(mId);
        dest.writeString(mAnswer);
    }

    public void getFromParcel(Parcel source) {
        mId = source.readLong();
        mAnswer = source.readString();
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            // A leading 2 builds an AnswerSynonymous, which reads the rest of the parcel itself.
            // Any value other than 1 or 2 throws.
            int type = in.readInt();
            switch (type) {
                case TYPE_PRIMARY:
                    return new AnswerPrimary(in, type);
                case TYPE_SYNONYMOUS:
                    return new AnswerSynonymous(in, type);
                default:
                    throw new IllegalArgumentException("Answer type unknown: " + type);
            }
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
