/*
 * Tutorial level model holding up to three themes, a palette and a star bitmask, and it can be
 * written to a Parcel. addStar ORs stars into bitMaskStar and the unlock checks read them back bit
 * by bit. The parcel constructor reads exactly the fields writeToParcel writes, in the same order.
 */
package com.lanrevio.ninetyfour.percent.model.tutorial

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef

import com.lanrevio.ninetyfour.percent.model.Palette
import com.lanrevio.ninetyfour.percent.model.Theme
import com.lanrevio.ninetyfour.percent.utils.AppLog

@SuppressLint("ParcelCreator")
class TutorialLevel : Parcelable {

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<TutorialLevel> = object : Parcelable.Creator<TutorialLevel> {
            override fun createFromParcel(source: Parcel): TutorialLevel {
                return TutorialLevel(source)
            }

            override fun newArray(size: Int): Array<TutorialLevel?> {
                return arrayOfNulls(size)
            }
        }
        const val TUTORIAL_TITLE = "Tutorial level"
        const val MAX_THEME_PER_LEVEL = 3
        /**
         * Three fixed palettes; the theme-list constructor always picks the first.
         */
        @JvmField val TUTORIAL_LEVEL_PALETTES = arrayOf(
                Palette(0, "3045B0", "1DD7FC", "1DD7FC", "1DAEED", "1983E9"),
                Palette(0, "E86551", "FF8A6B", "FFAF6B", "FFC36B", "FFDF6B"),
                Palette(0, "1F7D74", "49D855", "49D88D", "49D8B5", "49D8D0")
        )

        const val TUTORIAL_LEVEL_ID = 0L
        /**
         * Each star owns one bit, so any set of stars fits in bitMaskStar; all three set gives
         * 0x7.
         */
        const val FIRST_STAR_BITMASK = 0x1
        const val SECOND_STAR_BITMASK = 0x2
        const val THIRD_STAR_BITMASK = 0x4

        @IntDef(FIRST_STAR_BITMASK, SECOND_STAR_BITMASK, THIRD_STAR_BITMASK)
        @Retention(AnnotationRetention.RUNTIME)
        annotation class StarPosition
    }

    var localeId: Long = 0L
    var title = TUTORIAL_TITLE
    var themes = ArrayList<Theme>(MAX_THEME_PER_LEVEL)
    var tutorialLevelId: Long = 0L
    var bitMaskStar: Int = 0
    var palette: Palette? = null
    var themeIdList: List<Long>? = null

    constructor()

    /**
     * Reads title, stars, themes and palette in writeToParcel's order; reordering either side
     * misreads everything after. Unwritten fields such as tutorialLevelId and localeId keep their
     * defaults.
     */
    constructor(parcel: Parcel) {
        // A null title read back becomes an empty string, not the default title.
        title = parcel.readString() ?: ""
        bitMaskStar = parcel.readInt()

        val themeList = ArrayList<Theme>()
        parcel.readList(themeList, Theme::class.java.classLoader)
        themes = themeList

        palette = parcel.readParcelable(Palette::class.java.classLoader)
    }

    constructor(tutorialLevelId: Long) {
        this.tutorialLevelId = tutorialLevelId
    }

    constructor(tutorialLevelId: Long, themeIdList: List<Long>) : this(tutorialLevelId) {
        this.themeIdList = themeIdList
    }

    constructor(tutorialLevelId: Long, bitMaskStar: Int) : this(tutorialLevelId) {
        this.bitMaskStar = bitMaskStar
    }

    /**
     * Themes beyond MAX_THEME_PER_LEVEL are dropped with a warning; from a list of five, only the
     * first three are kept.
     */
    constructor(tutorialLevelId: Long, themeList: ArrayList<Theme>) : this(tutorialLevelId) {
        themes.clear()

        // Add each theme through the addTheme method so the per-level limit applies
        for (theme in themeList) {
            addTheme(theme)
        }

        palette = TUTORIAL_LEVEL_PALETTES[0]
    }


    private fun addTheme(theme: Theme) {
        if (themes.size < MAX_THEME_PER_LEVEL) {
            themes.add(theme)
        } else {
            AppLog.w("There are already %d themes in this level!", MAX_THEME_PER_LEVEL)
        }
    }

    fun addStar(@StarPosition star: Int) {
        // OR makes repeated adds harmless: 0x1 then addStar(0x4) gives 0x5, and adding 0x4 again
        // leaves 0x5.
        bitMaskStar = bitMaskStar or star
    }

    fun firstStarUnlock(): Boolean {
        // With bitMaskStar 0x5, 0x5 and 0x1 is 0x1, so true; the second-star check on 0x5 yields 0
        // and false.
        return bitMaskStar and 0x1 == 0x1
    }

    fun secondStarUnlock(): Boolean {
        return bitMaskStar and 0x2 == 0x2
    }

    fun thirdStarUnlock(): Boolean {
        return bitMaskStar and 0x4 == 0x4
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(bitMaskStar)
        dest.writeList(themes)

        dest.writeParcelable(palette, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

}
