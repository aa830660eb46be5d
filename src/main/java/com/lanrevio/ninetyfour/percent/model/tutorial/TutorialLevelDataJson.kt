/*
 * Gson target for tutorial JSON, reading answers from key "a" and themes from "t"; setters are
 * module-internal.
 */
package com.lanrevio.ninetyfour.percent.model.tutorial

import com.google.gson.annotations.SerializedName
import com.lanrevio.ninetyfour.percent.model.Answer
import com.lanrevio.ninetyfour.percent.model.Theme

class TutorialLevelDataJson {
    @SerializedName("a")
    var answersList: List<Answer>? = null
        internal set

    @SerializedName("t")
    var themesList: List<Theme>? = null
        internal set
}
