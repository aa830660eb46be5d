/*
 * Describes the link tables that pair an entity id with a LOCALIZATION id, one constant per entity
 * kind. NFPercentContract reads the table name, id column and alias to build its join fragments.
 * Each constant can also emit its CREATE TABLE statement and bulk insert rows through the content
 * resolver.
 */
package com.lanrevio.ninetyfour.percent.database.model

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import com.lanrevio.ninetyfour.percent.database.NFPercentContract
import com.lanrevio.ninetyfour.percent.model.db.EntityLocalization

enum class EntityLocalizationDB(
    val localizationTableName: String,
    val entityIdColumn: String,
    val entityTableName: String,
    private val localizationTablePath: String,
    val alias: String) {

    THEME_LEVEL("THEME_LEVEL_LOCALIZATION", "THEME_LEVEL_ID_COLUMN", "THEME_LEVEL", "theme_level_localization_table", "THLL"),
    TUTORIAL_LEVEL("TUTORIAL_LEVEL_LOCALIZATION", "TUTORIAL_LEVEL_ID_COLUMN", "TUTORIAL_LEVEL", "tutorial_level_localization_table", "TULL"),
    THEME("THEME_LOCALIZATION", "THEME_ID", "THEME", "theme_localization", "TL"),
    CAMPAIGN("CAMPAIGN_LOCALIZATION", "CAMPAIGN_ID", "CAMPAIGN", "campaign_localization_table", "TL");

    /**
     * Turns each item into a two-column row and bulk inserts all rows into
     * BASE_CONTENT_URI/localizationTablePath, returning the count the provider reports.
     */
    fun insertList(context: Context, entityLocalizations: List<EntityLocalization>): Int {
        val listOfContentValues = entityLocalizations.map { entityLocalization ->
            val values = ContentValues(2)
            values.put(entityIdColumn, entityLocalization.entityID)
            values.put("LOCALIZATION_ID", entityLocalization.localizationId)
            values
        }.toTypedArray()

        return context.contentResolver.bulkInsert(Uri.parse("${NFPercentContract.BASE_CONTENT_URI}/$localizationTablePath"), listOfContentValues)
    }

    /**
     * Built once per constant on first access. The composite primary key allows each
     * entity/language pair to appear only once.
     */
    val sqlCreateTableRequest by lazy {
        "CREATE TABLE IF NOT EXISTS '$localizationTableName' " +
                "('$entityIdColumn' INTEGER NOT NULL, " +
                "'LOCALIZATION_ID' INTEGER NOT NULL, " +
                "PRIMARY KEY ($entityIdColumn, LOCALIZATION_ID) " +
                "FOREIGN KEY ($entityIdColumn) REFERENCES $entityTableName (_id), " +
                "FOREIGN KEY (LOCALIZATION_ID) REFERENCES LOCALIZATION (_id))"
    }

}
