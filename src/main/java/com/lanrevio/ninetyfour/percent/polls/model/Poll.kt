/*
 * Models one poll, decoded by Gson from single-letter JSON keys and passed between Android
 * components as a Parcelable.
 */
package com.lanrevio.ninetyfour.percent.polls.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Poll(
        @SerializedName("i") val id: Long?,
        @SerializedName("c") val copyright: String?,
        @SerializedName("t") val type: Int?,
        @SerializedName("n") val name: String?
) : Parcelable {
    
    /**
     * Reads fields in the order writeToParcel writes them: long, string, int, string; a null
     * parcel gives a poll with every field null.
     */
    constructor(parcel: Parcel?) : this(
            parcel?.readLong(),
            parcel?.readString(),
            parcel?.readInt(),
            parcel?.readString()
    )
    
    /**
     * A null id is written as 0 and a null type as 2, so they read back as those values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel?.writeLong(id ?: 0L)
        parcel?.writeString(copyright)
        parcel?.writeInt(type ?: 2)
        parcel?.writeString(name)
    }
    
    override fun describeContents(): Int = 0
    
    /**
     * Only type 2 gives TEXT; any other value, null included, gives IMAGE.
     */
    fun getType(): PollContentType {
        return when {
            type != 2 -> PollContentType.IMAGE
            else -> PollContentType.TEXT
        }
    }
    
    companion object CREATOR : Parcelable.Creator<Poll> {
        override fun createFromParcel(parcel: Parcel): Poll {
            return Poll(parcel)
        }
        
        override fun newArray(size: Int): Array<Poll?> {
            return arrayOfNulls(size)
        }
    }
}
