/*
 * Holds the content URI root and SQL FROM-clause fragments that join game tables to their
 * per-language localization and progression tables. Fragments with %d or %1$d must go through
 * String.format with a localization id before use. An INNER JOIN on a localization table keeps
 * only entities available in that language. A LEFT OUTER JOIN on a progression table keeps
 * entities with no progress, whose progression columns come back null. Fragments that interpolate
 * EntityLocalizationDB properties are @JvmField val rather than const, since enum properties are
 * not compile-time constants.
 */
package com.lanrevio.ninetyfour.percent.database

import android.net.Uri
import com.lanrevio.ninetyfour.percent.database.model.EntityLocalizationDB

object NFPercentContract {
    /**
     * EntityLocalizationDB.insertList appends a table path to this root to build its insert URI.
     */
    @JvmField val BASE_CONTENT_URI = Uri.parse("content://com.lanrevio.ninetyfour.percent.app")

    /**
     * Takes one format argument, the localization id.
     */
    const val LEVEL_JOIN_LEVEL_PROGRESSION =
        "LEVEL L " +
        "LEFT OUTER JOIN LEVEL_PROGRESSION LP " +
        "ON L._id = LP.LEVEL_ID AND LP.LOCALIZATION_ID = %d"


    /**
     * The positional %1$d appears twice, so a single format argument fills both the localization
     * and the progression filters.
     */
    @JvmField val THEME_LEVEL_JOIN_THEME_LEVEL_LOCALIZATION_THEME_LEVEL_PROGRESSION =
        "THEME_LEVEL THL " +
        "INNER JOIN ${EntityLocalizationDB.THEME_LEVEL.localizationTableName} ${EntityLocalizationDB.THEME_LEVEL.alias} " +
        "ON THL._id = ${EntityLocalizationDB.THEME_LEVEL.alias}.${EntityLocalizationDB.THEME_LEVEL.entityIdColumn} AND ${EntityLocalizationDB.THEME_LEVEL.alias}.LOCALIZATION_ID = %1\$d " + //Limit THEME_LEVEL to the selected language
        "LEFT OUTER JOIN THEME_LEVEL_PROGRESSION THLP " +
        "ON THL._id = THLP.THEME_LEVEL_ID AND THLP.LOCALIZATION_ID = %1\$d"

    @JvmField val TUTORIAL_LEVEL_JOIN_TUTORIAL_LEVEL_LOCALIZATION_TUTORIAL_LEVEL_PROGRESSION =
        "TUTORIAL_LEVEL TUL " +
        "INNER JOIN ${EntityLocalizationDB.TUTORIAL_LEVEL.localizationTableName} ${EntityLocalizationDB.TUTORIAL_LEVEL.alias} " +
        "ON TUL._id = ${EntityLocalizationDB.TUTORIAL_LEVEL.alias}.${EntityLocalizationDB.TUTORIAL_LEVEL.entityIdColumn} AND ${EntityLocalizationDB.TUTORIAL_LEVEL.alias}.LOCALIZATION_ID = %1\$d " + //Limit TUTORIAL_LEVEL to the selected language
        "LEFT OUTER JOIN TUTORIAL_LEVEL_PROGRESSION TULP " +
        "ON TUL._id = TULP.TUTORIAL_LEVEL_ID AND TULP.LOCALIZATION_ID = %1\$d"

    /**
     * Has no placeholder, so positions are not filtered by language, and palettes without a
     * position row get null PP columns.
     */
    const val PALETTE_JOIN_PALETTE_POSITION =
        "PALETTE P " +
        "LEFT OUTER JOIN PALETTE_POSITION PP " +
        "ON P._id = PP.PALETTE_ID"

    /**
     * Uses two plain %d, so the caller must pass the localization id twice; passing it once makes
     * String.format throw MissingFormatArgumentException.
     */
    @JvmField val THEME_JOIN_THEME_LOCALIZATION_AND_THEME_PROGRESSION =
        "THEME T " +
        "INNER JOIN ${EntityLocalizationDB.THEME.localizationTableName} ${EntityLocalizationDB.THEME.alias} " +
        "ON T._id = ${EntityLocalizationDB.THEME.alias}.${EntityLocalizationDB.THEME.entityIdColumn} AND ${EntityLocalizationDB.THEME.alias}.LOCALIZATION_ID = %d " + //Limit THEME to the selected language
        "LEFT OUTER JOIN THEME_PROGRESSION TP " +
        "ON T._id = TP.THEME_ID AND TP.LOCALIZATION_ID = %d"

    const val ANSWER_JOIN_ANSWER_PROGRESSION =
        "ANSWER A " +
        "LEFT OUTER JOIN ANSWER_PROGRESSION AP " +
        "ON A._id = AP.ANSWER_ID AND AP.LOCALIZATION_ID = %d"

    @JvmField val CAMPAIGN_JOIN_CAMPAIGN_LOCALIZATION_CAMPAIGN_PROGRESSION =
        "CAMPAIGN C " +
        "INNER JOIN ${EntityLocalizationDB.CAMPAIGN.localizationTableName} ${EntityLocalizationDB.CAMPAIGN.alias} " +
        "ON C._id = ${EntityLocalizationDB.CAMPAIGN.alias}.${EntityLocalizationDB.CAMPAIGN.entityIdColumn} AND ${EntityLocalizationDB.CAMPAIGN.alias}.LOCALIZATION_ID = %1\$d " + //Limit CAMPAIGN to the selected language
        "LEFT OUTER JOIN CAMPAIGN_PROGRESSION CP " +
        "ON C._id = CP.CAMPAIGN_ID AND CP.LOCALIZATION_ID = %1\$d"
    
    /**
     * Campaign answers take their progress from ANSWER_PROGRESSION_CAMPAIGN, filtered by one
     * localization id.
     */
    const val ANSWER_CAMPAIGN_JOIN_ANSWER_CAMPAIGN_PROGRESSION =
        "ANSWER_CAMPAIGN AC " +
        "LEFT OUTER JOIN ANSWER_PROGRESSION_CAMPAIGN APC " +
        "ON AC._id = APC.ANSWER_ID AND APC.LOCALIZATION_ID = %d"

    /**
     * Has no localization filter, so an answer appears once for each matching THEME_PROGRESSION
     * row, and answers whose theme has no progression row are dropped.
     */
    const val ANSWER_JOIN_THEME_PROGRESSION =
        "ANSWER A " +
        "INNER JOIN THEME_PROGRESSION TP " +
        "ON A.THEME_ID = TP.THEME_ID"

    //Select every level played
    @JvmField val LEVEL_PLAYED = "LEVEL_SAVE L " +
            "LEFT OUTER JOIN THEME_SAVE T ON T.LEVEL_ID = L._id " +
            "LEFT OUTER JOIN ANSWER_SAVE A ON A.THEME_ID = T._id " +
            "LEFT OUTER JOIN ANSWER_PROGRESSION AP ON A._id = AP.ANSWER_ID " +
            "WHERE AP.FIND = 1"

    /**
     * Every join is INNER and none is filtered by language, so each answer yields one row for each
     * localization its theme has.
     */
    @JvmField val LEVEL_THEME_ANSWER_LOCALIZATION = "LEVEL L " +
            "INNER JOIN THEME T ON L._id = T.LEVEL_ID " +
            "INNER JOIN ANSWER A ON A.THEME_ID = T._id " +
            "INNER JOIN ${EntityLocalizationDB.THEME.localizationTableName} ${EntityLocalizationDB.THEME.alias} ON ${EntityLocalizationDB.THEME.alias}.${EntityLocalizationDB.THEME.entityIdColumn} = T._id"
}
