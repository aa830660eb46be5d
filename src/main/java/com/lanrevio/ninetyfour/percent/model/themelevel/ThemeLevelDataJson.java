/*
 * Gson target for a data payload that holds answers under key "a", theme levels under "c" and
 * themes under "t"; the fields have no setters, so only deserialization fills them, and a key
 * absent from the JSON leaves its list null.
 */
package com.lanrevio.ninetyfour.percent.model.themelevel;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.ninetyfour.percent.model.Answer;
import com.lanrevio.ninetyfour.percent.model.Theme;

import java.util.List;

public class ThemeLevelDataJson {

    @SerializedName("a")
    List<Answer> answersList;

    @SerializedName("c")
    List<ThemeLevel> themeLevelsList;

    @SerializedName("t")
    List<Theme> themesList;

    //region Getter
    public List<Answer> getAnswersList() {
        return answersList;
    }

    public List<ThemeLevel> getThemeLevelsList() {
        return themeLevelsList;
    }

    public List<Theme> getThemesList() {
        return themesList;
    }
    //endregion
}
