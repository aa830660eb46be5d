/*
 * Creates, opens and checks the SQLite schema for two tables, jokerState and themeSummary, and
 * hands out DAO objects bound to this database. createOpenHelper wires a RoomOpenHelper delegate
 * that creates, drops and validates the tables at schema version 6, then passes it to the
 * configured open-helper factory. onOpen stores the opened handle and starts invalidation tracking
 * before user callbacks run, and createInvalidationTracker registers both tables so writes made
 * through this database can notify observers. clearAllTables empties both tables off the main
 * thread, and each DAO getter lazily creates one shared instance.
 */
package com.lanrevio.ninetyfour.percent.tag.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanrevio.ninetyfour.percent.tag.database.dao.AnswerJokerStateDao;
import com.lanrevio.ninetyfour.percent.tag.database.dao.AnswerJokerStateDao_Impl;
import com.lanrevio.ninetyfour.percent.tag.database.dao.ThemeSummaryDao;
import com.lanrevio.ninetyfour.percent.tag.database.dao.ThemeSummaryDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class TaggingDatabase_Impl extends TaggingDatabase {
  /**
   * Cached DAO instances are volatile so that a thread reading a non-null value in the
   * unsynchronized fast path sees a fully constructed object.
   */
  private volatile AnswerJokerStateDao _answerJokerStateDao;

  private volatile ThemeSummaryDao _themeSummaryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room compares version 6 with the version stored in the file to decide whether to create,
    // migrate or simply open it; the two trailing strings are identity hashes checked against
    // room_master_table on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL. jokerState uses a three-column composite key, so there is one
        // row per id, themeId and isCampaign triple, while themeSummary has one row per themeId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `jokerState` (`id` INTEGER NOT NULL, `themeId` INTEGER NOT NULL, `isCampaign` INTEGER NOT NULL, `add` INTEGER NOT NULL, `remove` INTEGER NOT NULL, `show` INTEGER NOT NULL, `hint` INTEGER NOT NULL, `found` INTEGER NOT NULL, PRIMARY KEY(`id`, `themeId`, `isCampaign`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `themeSummary` (`themeId` INTEGER NOT NULL, `campaign` INTEGER NOT NULL, `thematic` INTEGER NOT NULL, `name` TEXT NOT NULL, `themeNumber` INTEGER NOT NULL, `levelNumber` TEXT NOT NULL, `levelCode` TEXT NOT NULL, `coinsAtStart` INTEGER NOT NULL, `percentage` INTEGER NOT NULL, `nbWords` INTEGER NOT NULL, `nbWrongAnswers` INTEGER NOT NULL, `nbRightAnswers` INTEGER NOT NULL, `nbRemoveJokers` INTEGER NOT NULL, `nbHintJokers` INTEGER NOT NULL, `nbAddJokers` INTEGER NOT NULL, `nbRevealJokers` INTEGER NOT NULL, `nbLetterJokers` INTEGER NOT NULL, `didShare` INTEGER NOT NULL, `nbHelpDisplayed` INTEGER NOT NULL, `timeSpent` INTEGER NOT NULL, `nbAttempts` INTEGER NOT NULL, `coinsSpent` INTEGER NOT NULL, PRIMARY KEY(`themeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash, which must equal the first hash string passed to
        // RoomOpenHelper below, or the identity check on a later open rejects the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3d0152663f5627214a4934c0cd53f385')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped and room_master_table is left in place; Room
        // calls this when it rebuilds the schema from scratch.
        _db.execSQL("DROP TABLE IF EXISTS `jokerState`");
        _db.execSQL("DROP TABLE IF EXISTS `themeSummary`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added through the builder and is null when none were
        // added, hence the guard.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker initialised before the user onOpen
        // callbacks, so a callback that queries or observes through this database finds it ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file after a migration; any difference in columns, types, nullability or key
        // positions throws with both descriptions.
        final HashMap<String, TableInfo.Column> _columnsJokerState = new HashMap<String, TableInfo.Column>(8);
        // The last argument is the column's 1-based position in the primary key, with 0 meaning
        // not part of it: id 1, themeId 2 and isCampaign 3 match PRIMARY KEY(id, themeId,
        // isCampaign).
        _columnsJokerState.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsJokerState.put("themeId", new TableInfo.Column("themeId", "INTEGER", true, 2));
        _columnsJokerState.put("isCampaign", new TableInfo.Column("isCampaign", "INTEGER", true, 3));
        _columnsJokerState.put("add", new TableInfo.Column("add", "INTEGER", true, 0));
        _columnsJokerState.put("remove", new TableInfo.Column("remove", "INTEGER", true, 0));
        _columnsJokerState.put("show", new TableInfo.Column("show", "INTEGER", true, 0));
        _columnsJokerState.put("hint", new TableInfo.Column("hint", "INTEGER", true, 0));
        _columnsJokerState.put("found", new TableInfo.Column("found", "INTEGER", true, 0));
        // Empty sets mean the table must have no foreign keys and no indices, so an index added by
        // a migration would make equals fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysJokerState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJokerState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJokerState = new TableInfo("jokerState", _columnsJokerState, _foreignKeysJokerState, _indicesJokerState);
        final TableInfo _existingJokerState = TableInfo.read(_db, "jokerState");
        if (! _infoJokerState.equals(_existingJokerState)) {
          throw new IllegalStateException("Migration didn't properly handle jokerState(com.lanrevio.ninetyfour.percent.tag.database.model.AnswerJokerState).\n"
                  + " Expected:\n" + _infoJokerState + "\n"
                  + " Found:\n" + _existingJokerState);
        }
        // The 22 entries match the CREATE statement, and only themeId carries key position 1.
        final HashMap<String, TableInfo.Column> _columnsThemeSummary = new HashMap<String, TableInfo.Column>(22);
        _columnsThemeSummary.put("themeId", new TableInfo.Column("themeId", "INTEGER", true, 1));
        _columnsThemeSummary.put("campaign", new TableInfo.Column("campaign", "INTEGER", true, 0));
        _columnsThemeSummary.put("thematic", new TableInfo.Column("thematic", "INTEGER", true, 0));
        _columnsThemeSummary.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsThemeSummary.put("themeNumber", new TableInfo.Column("themeNumber", "INTEGER", true, 0));
        _columnsThemeSummary.put("levelNumber", new TableInfo.Column("levelNumber", "TEXT", true, 0));
        _columnsThemeSummary.put("levelCode", new TableInfo.Column("levelCode", "TEXT", true, 0));
        _columnsThemeSummary.put("coinsAtStart", new TableInfo.Column("coinsAtStart", "INTEGER", true, 0));
        _columnsThemeSummary.put("percentage", new TableInfo.Column("percentage", "INTEGER", true, 0));
        _columnsThemeSummary.put("nbWords", new TableInfo.Column("nbWords", "INTEGER", true, 0));
        _columnsThemeSummary.put("nbWrongAnswers", new TableInfo.Column("nbWrongAnswers", "INTEGER", true, 0));
        _columnsThemeSummary.put("nbRightAnswers", new TableInfo.Column("nbRightAnswers", "INTEGER", true, 0));
        _columnsThemeSummary.put("nbRemoveJokers", new TableInfo.Column("nbRemoveJokers", "INTEGER", true, 0));
        _columnsThemeSummary.put("nbHintJokers", new TableInfo.Column("nbHintJokers", "INTEGER", true, 0));
        _columnsThemeSummary.put("nbAddJokers", new TableInfo.Column("nbAddJokers", "INTEGER", true, 0));
        _columnsThemeSummary.put("nbRevealJokers", new TableInfo.Column("nbRevealJokers", "INTEGER", true, 0));
        _columnsThemeSummary.put("nbLetterJokers", new TableInfo.Column("nbLetterJokers", "INTEGER", true, 0));
        _columnsThemeSummary.put("didShare", new TableInfo.Column("didShare", "INTEGER", true, 0));
        _columnsThemeSummary.put("nbHelpDisplayed", new TableInfo.Column("nbHelpDisplayed", "INTEGER", true, 0));
        _columnsThemeSummary.put("timeSpent", new TableInfo.Column("timeSpent", "INTEGER", true, 0));
        _columnsThemeSummary.put("nbAttempts", new TableInfo.Column("nbAttempts", "INTEGER", true, 0));
        _columnsThemeSummary.put("coinsSpent", new TableInfo.Column("coinsSpent", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThemeSummary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThemeSummary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThemeSummary = new TableInfo("themeSummary", _columnsThemeSummary, _foreignKeysThemeSummary, _indicesThemeSummary);
        final TableInfo _existingThemeSummary = TableInfo.read(_db, "themeSummary");
        if (! _infoThemeSummary.equals(_existingThemeSummary)) {
          throw new IllegalStateException("Migration didn't properly handle themeSummary(com.lanrevio.ninetyfour.percent.tag.database.model.ThemeSummary).\n"
                  + " Expected:\n" + _infoThemeSummary + "\n"
                  + " Found:\n" + _existingThemeSummary);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "3d0152663f5627214a4934c0cd53f385", "ca7843a7b68ec0bb41a2467b07419683");
    // The file name comes from the builder configuration, and the factory chooses the concrete
    // SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so only writes to the two named tables trigger
    // invalidation.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "jokerState","themeSummary");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes, checkpoint and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deleting inside one transaction empties both tables together, or neither if a statement
      // throws.
      _db.execSQL("DELETE FROM `jokerState`");
      _db.execSQL("DELETE FROM `themeSummary`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs after endTransaction even on failure; the checkpoint folds write-ahead log pages
      // back into the main file before VACUUM reclaims the space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite does not allow VACUUM inside a transaction, so it is skipped when the caller still
      // holds an outer transaction around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AnswerJokerStateDao jokerStateDao() {
    // Double-checked locking: the unsynchronized read returns the cached DAO, and the second null
    // check under the lock stops two threads that both passed the first check from building two
    // instances.
    if (_answerJokerStateDao != null) {
      return _answerJokerStateDao;
    } else {
      synchronized(this) {
        if(_answerJokerStateDao == null) {
          _answerJokerStateDao = new AnswerJokerStateDao_Impl(this);
        }
        return _answerJokerStateDao;
      }
    }
  }

  @Override
  public ThemeSummaryDao themeSummaryDao() {
    // Follows the same lazy pattern as jokerStateDao and shares the lock on this.
    if (_themeSummaryDao != null) {
      return _themeSummaryDao;
    } else {
      synchronized(this) {
        if(_themeSummaryDao == null) {
          _themeSummaryDao = new ThemeSummaryDao_Impl(this);
        }
        return _themeSummaryDao;
      }
    }
  }
}
