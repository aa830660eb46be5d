/*
 * Gson model of a data document whose short JSON keys hold lists of localizations, levels, themes,
 * palettes, palette positions and answers. A list missing from the JSON stays null, and each
 * getter returns the stored list itself.
 */
package com.lanrevio.ninetyfour.percent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataJson {

    @SerializedName("l")
    List<Localization> localizationList = null;
    @SerializedName("lvl")
    List<Level> levelList = null;
    @SerializedName("t")
    List<Theme> themeList = null;
    @SerializedName("p")
    List<Palette> paletteList = null;
    @SerializedName("po")
    List<Long> palettePositionList = null;
    /**
     * Answer is abstract, so Gson needs a registered deserializer such as AnswerGsonAdapter to
     * build each element as an AnswerPrimary or an AnswerSynonymous.
     */
    @SerializedName("a")
    List<Answer> answerList = null;

    public List<Localization> getLocalizationList() {
        return localizationList;
    }

    public List<Level> getLevelList() {
        return levelList;
    }

    public List<Theme> getThemeList() {
        return themeList;
    }

    public List<Palette> getPaletteList() {
        return paletteList;
    }

    public List<Long> getPalettePositionList() {
        return palettePositionList;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }
}
