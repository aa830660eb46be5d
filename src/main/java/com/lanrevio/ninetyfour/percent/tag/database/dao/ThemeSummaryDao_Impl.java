/*
 * Stores and reads ThemeSummary rows in the `themeSummary` table of a RoomDatabase. The
 * constructor builds one insert statement and one update statement, and both bind the same 22
 * fields in the same order. insert and update run their statement inside a transaction.
 * getThemeSummary selects by themeId and maps the first row back into a ThemeSummary, or returns
 * null when no row matches. The three boolean fields are stored as integers, written as 1 or 0 and
 * read back as true for any nonzero value.
 */
package com.lanrevio.ninetyfour.percent.tag.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanrevio.ninetyfour.percent.tag.database.model.ThemeSummary;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ThemeSummaryDao_Impl implements ThemeSummaryDao {
  // Database shared by both adapters and all three DAO methods; each method calls
  // assertNotSuspendingTransaction on it before doing any work.
  private final RoomDatabase __db;

  // Compiles createQuery once against __db and binds one ThemeSummary per insert call; insert() is
  // its only user here.
  private final EntityInsertionAdapter<ThemeSummary> __insertionAdapterOfThemeSummary;

  // Compiles the UPDATE statement below; update() calls handle on it with a single entity.
  private final EntityDeletionOrUpdateAdapter<ThemeSummary> __updateAdapterOfThemeSummary;

  public ThemeSummaryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapters capture __db, so the database passed in must be the one that owns the
    // `themeSummary` table.
    this.__insertionAdapterOfThemeSummary = new EntityInsertionAdapter<ThemeSummary>(__db) {
      @Override
      public String createQuery() {
        // Column order fixes the bind indices: themeId is 1 and coinsSpent is 22. A conflicting
        // row aborts the insert.
        return "INSERT OR ABORT INTO `themeSummary`(`themeId`,`campaign`,`thematic`,`name`,`themeNumber`,`levelNumber`,`levelCode`,`coinsAtStart`,`percentage`,`nbWords`,`nbWrongAnswers`,`nbRightAnswers`,`nbRemoveJokers`,`nbHintJokers`,`nbAddJokers`,`nbRevealJokers`,`nbLetterJokers`,`didShare`,`nbHelpDisplayed`,`timeSpent`,`nbAttempts`,`coinsSpent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeSummary value) {
        stmt.bindLong(1, value.getThemeId());
        final int _tmp;
        // Booleans go in as 1 or 0. getThemeSummary maps any nonzero integer back to true, so true
        // becomes 1 and reads back as true, and false becomes 0 and reads back as false.
        _tmp = value.getCampaign() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getThematic() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        // Nullable string columns (name, levelNumber, levelCode) are bound as SQL NULL explicitly,
        // and getString reads NULL back as null.
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        stmt.bindLong(5, value.getThemeNumber());
        if (value.getLevelNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLevelNumber());
        }
        if (value.getLevelCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLevelCode());
        }
        stmt.bindLong(8, value.getCoinsAtStart());
        stmt.bindLong(9, value.getPercentage());
        stmt.bindLong(10, value.getNbWords());
        stmt.bindLong(11, value.getNbWrongAnswers());
        stmt.bindLong(12, value.getNbRightAnswers());
        stmt.bindLong(13, value.getNbRemoveJokers());
        stmt.bindLong(14, value.getNbHintJokers());
        stmt.bindLong(15, value.getNbAddJokers());
        stmt.bindLong(16, value.getNbRevealJokers());
        stmt.bindLong(17, value.getNbLetterJokers());
        final int _tmp_2;
        _tmp_2 = value.getDidShare() ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        stmt.bindLong(19, value.getNbHelpDisplayed());
        // timeSpent is bound as a long and read back with getLong. The other counters are read
        // back with getInt, so values outside the int range would not round-trip.
        stmt.bindLong(20, value.getTimeSpent());
        stmt.bindLong(21, value.getNbAttempts());
        stmt.bindLong(22, value.getCoinsSpent());
      }
    };
    this.__updateAdapterOfThemeSummary = new EntityDeletionOrUpdateAdapter<ThemeSummary>(__db) {
      @Override
      public String createQuery() {
        // Every column, themeId included, is overwritten on the row whose themeId matches. With OR
        // REPLACE, if the new values break a uniqueness constraint, SQLite deletes the conflicting
        // other row instead of failing.
        return "UPDATE OR REPLACE `themeSummary` SET `themeId` = ?,`campaign` = ?,`thematic` = ?,`name` = ?,`themeNumber` = ?,`levelNumber` = ?,`levelCode` = ?,`coinsAtStart` = ?,`percentage` = ?,`nbWords` = ?,`nbWrongAnswers` = ?,`nbRightAnswers` = ?,`nbRemoveJokers` = ?,`nbHintJokers` = ?,`nbAddJokers` = ?,`nbRevealJokers` = ?,`nbLetterJokers` = ?,`didShare` = ?,`nbHelpDisplayed` = ?,`timeSpent` = ?,`nbAttempts` = ?,`coinsSpent` = ? WHERE `themeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThemeSummary value) {
        // Indices 1 to 22 follow exactly the same field order as the insert binding, so a column
        // added to one statement must be added to the other at the same position.
        stmt.bindLong(1, value.getThemeId());
        final int _tmp;
        _tmp = value.getCampaign() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getThematic() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        stmt.bindLong(5, value.getThemeNumber());
        if (value.getLevelNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLevelNumber());
        }
        if (value.getLevelCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLevelCode());
        }
        stmt.bindLong(8, value.getCoinsAtStart());
        stmt.bindLong(9, value.getPercentage());
        stmt.bindLong(10, value.getNbWords());
        stmt.bindLong(11, value.getNbWrongAnswers());
        stmt.bindLong(12, value.getNbRightAnswers());
        stmt.bindLong(13, value.getNbRemoveJokers());
        stmt.bindLong(14, value.getNbHintJokers());
        stmt.bindLong(15, value.getNbAddJokers());
        stmt.bindLong(16, value.getNbRevealJokers());
        stmt.bindLong(17, value.getNbLetterJokers());
        final int _tmp_2;
        _tmp_2 = value.getDidShare() ? 1 : 0;
        stmt.bindLong(18, _tmp_2);
        stmt.bindLong(19, value.getNbHelpDisplayed());
        stmt.bindLong(20, value.getTimeSpent());
        stmt.bindLong(21, value.getNbAttempts());
        stmt.bindLong(22, value.getCoinsSpent());
        // Index 23 fills the WHERE clause with the same themeId as index 1, so the row keeps its
        // key. If no row has that themeId, the update changes nothing and raises no error.
        stmt.bindLong(23, value.getThemeId());
      }
    };
  }

  @Override
  public void insert(final ThemeSummary theme) {
    // The assertion comes before beginTransaction, so a misuse is reported before any transaction
    // is opened.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the insert does not throw. endTransaction in
    // finally then commits, or rolls back when an exception such as an ABORT conflict on an
    // existing themeId escaped.
    __db.beginTransaction();
    try {
      __insertionAdapterOfThemeSummary.insert(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ThemeSummary theme) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE with this single object. Being in the same try/finally pattern as insert,
      // a failure rolls the change back.
      __updateAdapterOfThemeSummary.handle(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ThemeSummary getThemeSummary(final long themeId) {
    final String _sql = "SELECT * FROM themeSummary WHERE themeId = ?";
    // The query is acquired with one argument slot for themeId and is handed back by release() in
    // the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, themeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indices are resolved by name once, before the row is read. A missing column throws
      // here instead of returning a partly filled object.
      final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "themeId");
      final int _cursorIndexOfCampaign = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign");
      final int _cursorIndexOfThematic = CursorUtil.getColumnIndexOrThrow(_cursor, "thematic");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfThemeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "themeNumber");
      final int _cursorIndexOfLevelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "levelNumber");
      final int _cursorIndexOfLevelCode = CursorUtil.getColumnIndexOrThrow(_cursor, "levelCode");
      final int _cursorIndexOfCoinsAtStart = CursorUtil.getColumnIndexOrThrow(_cursor, "coinsAtStart");
      final int _cursorIndexOfPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "percentage");
      final int _cursorIndexOfNbWords = CursorUtil.getColumnIndexOrThrow(_cursor, "nbWords");
      final int _cursorIndexOfNbWrongAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "nbWrongAnswers");
      final int _cursorIndexOfNbRightAnswers = CursorUtil.getColumnIndexOrThrow(_cursor, "nbRightAnswers");
      final int _cursorIndexOfNbRemoveJokers = CursorUtil.getColumnIndexOrThrow(_cursor, "nbRemoveJokers");
      final int _cursorIndexOfNbHintJokers = CursorUtil.getColumnIndexOrThrow(_cursor, "nbHintJokers");
      final int _cursorIndexOfNbAddJokers = CursorUtil.getColumnIndexOrThrow(_cursor, "nbAddJokers");
      final int _cursorIndexOfNbRevealJokers = CursorUtil.getColumnIndexOrThrow(_cursor, "nbRevealJokers");
      final int _cursorIndexOfNbLetterJokers = CursorUtil.getColumnIndexOrThrow(_cursor, "nbLetterJokers");
      final int _cursorIndexOfDidShare = CursorUtil.getColumnIndexOrThrow(_cursor, "didShare");
      final int _cursorIndexOfNbHelpDisplayed = CursorUtil.getColumnIndexOrThrow(_cursor, "nbHelpDisplayed");
      final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSpent");
      final int _cursorIndexOfNbAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "nbAttempts");
      final int _cursorIndexOfCoinsSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "coinsSpent");
      final ThemeSummary _result;
      // Only the first row is mapped; any further rows the cursor holds are ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpThemeId;
        _tmpThemeId = _cursor.getLong(_cursorIndexOfThemeId);
        final boolean _tmpCampaign;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCampaign);
        // Any nonzero stored value means true, for example 1 → true and 0 → false.
        _tmpCampaign = _tmp != 0;
        final boolean _tmpThematic;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfThematic);
        _tmpThematic = _tmp_1 != 0;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpThemeNumber;
        _tmpThemeNumber = _cursor.getInt(_cursorIndexOfThemeNumber);
        final String _tmpLevelNumber;
        _tmpLevelNumber = _cursor.getString(_cursorIndexOfLevelNumber);
        final String _tmpLevelCode;
        _tmpLevelCode = _cursor.getString(_cursorIndexOfLevelCode);
        final int _tmpCoinsAtStart;
        _tmpCoinsAtStart = _cursor.getInt(_cursorIndexOfCoinsAtStart);
        final int _tmpPercentage;
        _tmpPercentage = _cursor.getInt(_cursorIndexOfPercentage);
        final int _tmpNbWords;
        _tmpNbWords = _cursor.getInt(_cursorIndexOfNbWords);
        final int _tmpNbWrongAnswers;
        _tmpNbWrongAnswers = _cursor.getInt(_cursorIndexOfNbWrongAnswers);
        final int _tmpNbRightAnswers;
        _tmpNbRightAnswers = _cursor.getInt(_cursorIndexOfNbRightAnswers);
        final int _tmpNbRemoveJokers;
        _tmpNbRemoveJokers = _cursor.getInt(_cursorIndexOfNbRemoveJokers);
        final int _tmpNbHintJokers;
        _tmpNbHintJokers = _cursor.getInt(_cursorIndexOfNbHintJokers);
        final int _tmpNbAddJokers;
        _tmpNbAddJokers = _cursor.getInt(_cursorIndexOfNbAddJokers);
        final int _tmpNbRevealJokers;
        _tmpNbRevealJokers = _cursor.getInt(_cursorIndexOfNbRevealJokers);
        final int _tmpNbLetterJokers;
        _tmpNbLetterJokers = _cursor.getInt(_cursorIndexOfNbLetterJokers);
        final boolean _tmpDidShare;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDidShare);
        _tmpDidShare = _tmp_2 != 0;
        final int _tmpNbHelpDisplayed;
        _tmpNbHelpDisplayed = _cursor.getInt(_cursorIndexOfNbHelpDisplayed);
        final long _tmpTimeSpent;
        _tmpTimeSpent = _cursor.getLong(_cursorIndexOfTimeSpent);
        final int _tmpNbAttempts;
        _tmpNbAttempts = _cursor.getInt(_cursorIndexOfNbAttempts);
        final int _tmpCoinsSpent;
        _tmpCoinsSpent = _cursor.getInt(_cursorIndexOfCoinsSpent);
        // Constructor arguments follow the same 22-field order as the binds, from themeId through
        // coinsSpent.
        _result = new ThemeSummary(_tmpThemeId,_tmpCampaign,_tmpThematic,_tmpName,_tmpThemeNumber,_tmpLevelNumber,_tmpLevelCode,_tmpCoinsAtStart,_tmpPercentage,_tmpNbWords,_tmpNbWrongAnswers,_tmpNbRightAnswers,_tmpNbRemoveJokers,_tmpNbHintJokers,_tmpNbAddJokers,_tmpNbRevealJokers,_tmpNbLetterJokers,_tmpDidShare,_tmpNbHelpDisplayed,_tmpTimeSpent,_tmpNbAttempts,_tmpCoinsSpent);
      } else {
        // No row for this themeId gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
