/*
 * Holds the CREATE TABLE statement for TUTORIAL_LEVEL_STATE, keyed by _id with an optional TITLE.
 */
package com.lanrevio.ninetyfour.percent.database.model

object TutorialLevelStateDB {
    @JvmField val SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS 'TUTORIAL_LEVEL_STATE' " +
            "('_id' INTEGER NOT NULL, 'TITLE' TEXT, " +
            "PRIMARY KEY (_id)) "
}
