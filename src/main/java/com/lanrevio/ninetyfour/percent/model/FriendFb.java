/*
 * Holds one immutable friend entry that can be passed between Android components as a Parcelable.
 * The Parcel constructor reads the four fields in the exact order writeToParcel writes them, and
 * the platform uses CREATOR to rebuild the object.
 */
package com.lanrevio.ninetyfour.percent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook friend playing the game: the score is the last level the friend reached, and isMe
 * marks the user's own row in the friend_fb table.
 */
public class FriendFb implements Parcelable {

    private final String id;
    private final String name;
    private final int score;
    private final boolean me;

    public FriendFb(String id, String name, int score) {
        // The three-argument form is for friends other than the user, so me is false.
        this(id, name, score, false);
    }

    public FriendFb(String id, String name, int score, boolean me) {
        this.id = id;
        this.name = name;
        this.score = score;
        this.me = me;
    }

    protected FriendFb(Parcel in) {
        id = in.readString();
        name = in.readString();
        score = in.readInt();
        // The boolean travels as a byte, written as 1 for true and 0 for false; any nonzero byte
        // reads back as true.
        me = in.readByte() != 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public boolean isMe() {
        return me;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(score);
        dest.writeByte((byte) (me ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendFb> CREATOR = new Creator<FriendFb>() {
        @Override
        public FriendFb createFromParcel(Parcel in) {
            return new FriendFb(in);
        }

        @Override
        public FriendFb[] newArray(int size) {
            return new FriendFb[size];
        }
    };
}
