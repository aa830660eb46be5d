/*
 * Sets up the Room database that holds the progression table. The companion passes a builder
 * lambda to SingletonHolder; the lambda takes a Context and builds the database from its
 * application context. Every open goes through the registered version 1 to 2 migration. Callers
 * reach the stored rows only through progressionDao().
 */
package com.lanrevio.ninetyfour.percent.save.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanrevio.ninetyfour.percent.save.database.model.LocalizedProgression
import com.lanrevio.ninetyfour.percent.utils.extension.SingletonHolder

@Database(entities = [LocalizedProgression::class], version = 2, exportSchema = false)
abstract class GameDataDatabase : RoomDatabase() {

    abstract fun progressionDao(): ProgressionDao

    companion object : SingletonHolder<GameDataDatabase, Context>({
        val builder = Room
                .databaseBuilder(it.applicationContext, GameDataDatabase::class.java, GameDataDatabase.DB_NAME)
        /**
         * Without this migration, Room refuses to open a file still at version 1, because no
         * destructive fallback is configured.
         */
        builder.addMigrations(GameDataDatabase.MIGRATION_1_2)
        builder.build()
    }) {
        private const val DB_NAME = "progression.db"

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // NOT NULL DEFAULT 0 gives every existing row coins = 0. This matches the entity's
                // defaultValue, so Room's schema check after migration agrees.
                database.execSQL("ALTER TABLE progression ADD COLUMN coins INTEGER NOT NULL DEFAULT 0")
            }
        }
    }
}
