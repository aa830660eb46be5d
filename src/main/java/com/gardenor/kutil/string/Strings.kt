/*
 * Counts substring occurrences and strips diacritics from text.
 */
package com.gardenor.kutil.string

import java.text.Normalizer

fun String.countOccurence(other: String) : Int {
    val text : String = this
    if(text.isNotEmpty() && other.isNotEmpty()) {
        val replaced = text.replace(other, "")
        // Each removed occurrence shortens the text by other.length, e.g. "abab" without "ab"
        // leaves "", so (4 - 0) / 2 = 2.
        return (text.length - replaced.length) / other.length
    }
    return 0
}

var DIACRITIC_PATTERN = "\\p{InCombiningDiacriticalMarks}+".toRegex()
fun String.deemphasize(): String {
    // NFD splits accented letters into a base letter plus combining marks, which the pattern then
    // removes.
    return Normalizer.normalize(this, Normalizer.Form.NFD).replace(DIACRITIC_PATTERN, "")
}
