/*
 * Room database holding theme summaries and answer joker states, created lazily as one shared
 * instance through SingletonHolder from a Context. fallbackToDestructiveMigration means that after
 * a version change without a migration, the tables are dropped and recreated, losing stored rows
 * instead of failing to open.
 */
package com.lanrevio.ninetyfour.percent.tag.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.lanrevio.ninetyfour.percent.tag.database.dao.AnswerJokerStateDao
import com.lanrevio.ninetyfour.percent.tag.database.dao.ThemeSummaryDao
import com.lanrevio.ninetyfour.percent.tag.database.model.AnswerJokerState
import com.lanrevio.ninetyfour.percent.tag.database.model.ThemeSummary
import com.lanrevio.ninetyfour.percent.utils.extension.SingletonHolder

@Database(
    version = 2,
    entities = [
        ThemeSummary::class,
        AnswerJokerState::class
    ],
    exportSchema = false
)
abstract class TaggingDatabase : RoomDatabase() {

    abstract fun themeSummaryDao(): ThemeSummaryDao
    abstract fun jokerStateDao(): AnswerJokerStateDao

    companion object : SingletonHolder<TaggingDatabase, Context>({ context ->
        Room.databaseBuilder(context.applicationContext, TaggingDatabase::class.java, TaggingDatabase.DB_NAME)
            .fallbackToDestructiveMigration()
            .build()
    }) {
        // File name of the database on disk, used by the builder in the companion.
        internal const val DB_NAME = "tagging.db"
    }
}
