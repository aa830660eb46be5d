/*
 * Holds one theme's play statistics as a Room row keyed by theme_id, and passes it between
 * components as a Parcelable. The first nine fields are set when the theme starts. The counters
 * after them default to zero and only grow, through the increment methods or direct assignment.
 * copyInitValues refreshes the start values of an existing row without touching its counters.
 * writeToParcel and CREATOR must write and read the fields in the same order and with the same
 * types.
 */
package com.lanrevio.ninetyfour.percent.tag.database.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

/**
 * Every column is a var, so a caller can load a row, change it in place and write it back with an
 * update.
 */
data class ThemeSummary(
        @ColumnInfo(name = "theme_id") @PrimaryKey var themeId: Long,
        @ColumnInfo(name = "is_campaign") var campaign: Boolean,
        @ColumnInfo(name = "is_thematic") var thematic: Boolean,
        @ColumnInfo(name = "theme_name") var name: String,
        @ColumnInfo(name = "theme_number") var themeNumber: Int,
        @ColumnInfo(name = "level_number") var levelNumber: String,
        @ColumnInfo(name = "level_code") var levelCode: String,
        @ColumnInfo(name = "coin_available") var coinsAtStart: Int,
        @ColumnInfo(name = "percentage_origin") var percentage: Int,
        @ColumnInfo(name = "words_to_find") var nbWords: Int = 0,
        @ColumnInfo(name = "wrong_answers") var nbWrongAnswers: Int = 0,
        @ColumnInfo(name = "right_answers") var nbRightAnswers: Int = 0,
        @ColumnInfo(name = "remove_jokers") var nbRemoveJokers: Int = 0,
        @ColumnInfo(name = "hint_jokers") var nbHintJokers: Int = 0,
        @ColumnInfo(name = "add_jokers") var nbAddJokers: Int = 0,
        @ColumnInfo(name = "reveal_jokers") var nbRevealJokers: Int = 0,
        @ColumnInfo(name = "letter_joker") var nbLetterJokers: Int = 0,
        @ColumnInfo(name = "button_share") var didShare: Boolean = false,
        @ColumnInfo(name = "help_displayed") var nbHelpDisplayed: Int = 0,
        @ColumnInfo(name = "time_spent") var timeSpent: Long = 0L,
        @ColumnInfo(name = "attempts") var nbAttempts: Int = 0,
        @ColumnInfo(name = "coins_spent") var coinsSpent: Int = 0
) : Parcelable {

    // Builds a fresh summary from start values only. A null level number or code becomes an empty
    // string, every counter, time and coin total starts at zero, and didShare starts false.
    constructor(id: Long, campaign: Boolean, thematic: Boolean, name: String, themeNumber: Int,
                levelNumber: String?, levelCode: String?, coinAvailable: Int, percentage: Int) :
            this(id, campaign, thematic, name, themeNumber,
                    levelNumber ?: "", levelCode ?: "", coinAvailable, percentage,
                    0, 0, 0, 0, 0, 0, 0, 0, false, 0, 0L, 0, 0)

    // Overwrites only the nine start fields with those of other, so a stored row keeps its answer,
    // joker, help, time, attempt and coin totals; a row with nbAttempts 2 still has 2 after this
    // call.
    fun copyInitValues(other: ThemeSummary) {
        themeId = other.themeId
        campaign = other.campaign
        thematic = other.thematic
        name = other.name
        themeNumber = other.themeNumber
        levelNumber = other.levelNumber
        levelCode = other.levelCode
        coinsAtStart = other.coinsAtStart
        percentage = other.percentage
    }

    // Each increment method adds one to its counter in memory only; the caller must persist the
    // row.
    fun incrementWrongAnswers() {
        nbWrongAnswers++
    }

    fun incrementRightAnswers() {
        nbRightAnswers++
    }

    fun incrementRemoveJokers() {
        nbRemoveJokers++
    }

    fun incrementAddJokers() {
        nbAddJokers++
    }

    fun incrementRevealJokers() {
        nbRevealJokers++
    }

    fun incrementLetterJokers() {
        nbLetterJokers++
    }

    fun incrementHelpDisplayed() {
        nbHelpDisplayed++
    }

    // Adds to the running total instead of replacing it, so calls with 300 and then 450 raise
    // timeSpent by 750.
    fun incrementTimeSpent(time: Long) {
        timeSpent += time
    }

    fun incrementAttempts() {
        nbAttempts++
    }

    // this is needed because the parameter shadows the property of the same name; the amount is
    // added, not assigned.
    fun incrementCoinsSpent(coinsSpent: Int) {
        this.coinsSpent += coinsSpent
    }

    // Writes the fields in declaration order, and createFromParcel reads them back in exactly this
    // order, so adding, removing or reordering a field means changing both.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(themeId)
        // Booleans go out as the int 1 or 0, and are read back as true only for 1.
        dest.writeInt(if (campaign) 1 else 0)
        dest.writeInt(if (thematic) 1 else 0)
        // On reading, a null string is turned into an empty one so the non-null properties stay
        // valid.
        dest.writeString(name)
        dest.writeInt(themeNumber)
        dest.writeString(levelNumber)
        dest.writeString(levelCode)
        dest.writeInt(coinsAtStart)
        dest.writeInt(percentage)
        dest.writeInt(nbWords)
        dest.writeInt(nbWrongAnswers)
        dest.writeInt(nbRightAnswers)
        dest.writeInt(nbRemoveJokers)
        dest.writeInt(nbHintJokers)
        dest.writeInt(nbAddJokers)
        dest.writeInt(nbRevealJokers)
        dest.writeInt(nbLetterJokers)
        dest.writeInt(if (didShare) 1 else 0)
        dest.writeInt(nbHelpDisplayed)
        // timeSpent is written as a long to match readLong on the other side; writing it as an int
        // would shift every later field.
        dest.writeLong(timeSpent)
        dest.writeInt(nbAttempts)
        dest.writeInt(coinsSpent)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is the name Parcel looks up when
         * rebuilding the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ThemeSummary> = object : Parcelable.Creator<ThemeSummary> {
            override fun newArray(size: Int): Array<ThemeSummary?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): ThemeSummary {
                return with(source) {
                    // Calls the primary constructor, whose 22 parameters take the 22 values
                    // written by writeToParcel, in order.
                    ThemeSummary(
                            readLong(),
                            readInt() == 1,
                            readInt() == 1,
                            readString() ?: "",
                            readInt(),
                            readString() ?: "",
                            readString() ?: "",
                            readInt(),
                            readInt(),
                            readInt(),
                            readInt(),
                            readInt(),
                            readInt(),
                            readInt(),
                            readInt(),
                            readInt(),
                            readInt(),
                            readInt() == 1,
                            readInt(),
                            readLong(),
                            readInt(),
                            readInt()
                    )
                }
            }
        }
    }
}
