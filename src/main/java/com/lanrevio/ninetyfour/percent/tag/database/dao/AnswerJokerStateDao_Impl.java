/*
 * Maps AnswerJokerState objects to and from rows of the jokerState table, storing each boolean as
 * 1 or 0. The constructor builds two statement adapters once. insert and update each run one
 * adapter inside a transaction on the shared database, and getJokerState reads a single row back
 * by its composite key of id, themeId and isCampaign.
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

import com.lanrevio.ninetyfour.percent.tag.database.model.AnswerJokerState;

public final class AnswerJokerStateDao_Impl implements AnswerJokerStateDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAnswerJokerState;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAnswerJokerState;

  public AnswerJokerStateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnswerJokerState = new EntityInsertionAdapter<AnswerJokerState>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes insert fail when a row with the same id, themeId and isCampaign already
        // exists.
        return "INSERT OR ABORT INTO `jokerState`(`id`,`themeId`,`isCampaign`,`add`,`remove`,`show`,`hint`,`found`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnswerJokerState value) {
        // Parameters follow the column list, so getRevealUsed lands in the show column even though
        // the names differ.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getThemeId());
        final int _tmp;
        _tmp = value.isCampaign() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getAddUsed() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getRemoveUsed() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getRevealUsed() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getHintUsed() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getFound() ? 1 : 0;
        stmt.bindLong(8, _tmp_5);
      }
    };
    this.__updateAdapterOfAnswerJokerState = new EntityDeletionOrUpdateAdapter<AnswerJokerState>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `jokerState` SET `id` = ?,`themeId` = ?,`isCampaign` = ?,`add` = ?,`remove` = ?,`show` = ?,`hint` = ?,`found` = ? WHERE `id` = ? AND `themeId` = ? AND `isCampaign` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnswerJokerState value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getThemeId());
        final int _tmp;
        _tmp = value.isCampaign() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getAddUsed() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getRemoveUsed() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getRevealUsed() ? 1 : 0;
        stmt.bindLong(6, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getHintUsed() ? 1 : 0;
        stmt.bindLong(7, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getFound() ? 1 : 0;
        stmt.bindLong(8, _tmp_5);
        // Parameters 9 to 11 bind the WHERE key from the same object as the SET values, so an
        // update rewrites the row with that key and never moves it to another key; when no row
        // matches, nothing changes.
        stmt.bindLong(9, value.getId());
        stmt.bindLong(10, value.getThemeId());
        final int _tmp_6;
        _tmp_6 = value.isCampaign() ? 1 : 0;
        stmt.bindLong(11, _tmp_6);
      }
    };
  }

  @Override
  public void insert(AnswerJokerState jokerState) {
    // Room's check that this blocking call is not made inside a suspending transaction; the write
    // then commits only if setTransactionSuccessful is reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A duplicate key aborts the statement, and the exception passes through finally, where
      // endTransaction rolls back.
      __insertionAdapterOfAnswerJokerState.insert(jokerState);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AnswerJokerState jokerState) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is discarded here.
      __updateAdapterOfAnswerJokerState.handle(jokerState);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AnswerJokerState getJokerState(long themeId, long questionId, boolean isCampaign) {
    // The binding order differs from the parameter order: questionId binds to id first, then
    // themeId. For example, getJokerState(3, 17, true) queries id = 17, themeId = 3, isCampaign =
    // 1.
    final String _sql = "SELECT * FROM jokerState WHERE id = ? AND themeId = ? AND isCampaign = ?";
    // acquire takes a pooled query sized for 3 arguments, which must be released after use; the
    // finally block below does this.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, questionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, themeId);
    _argIndex = 3;
    final int _tmp;
    _tmp = isCampaign ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Throws IllegalArgumentException when the result lacks the column, rather than returning
      // -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "themeId");
      final int _cursorIndexOfIsCampaign = CursorUtil.getColumnIndexOrThrow(_cursor, "isCampaign");
      final int _cursorIndexOfAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "add");
      final int _cursorIndexOfRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "remove");
      final int _cursorIndexOfShow = CursorUtil.getColumnIndexOrThrow(_cursor, "show");
      final int _cursorIndexOfHint = CursorUtil.getColumnIndexOrThrow(_cursor, "hint");
      final int _cursorIndexOfFound = CursorUtil.getColumnIndexOrThrow(_cursor, "found");
      final AnswerJokerState _result;
      // The composite key allows at most one match; when there is no row the method returns null,
      // which callers must handle.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpThemeId;
        _tmpThemeId = _cursor.getLong(_cursorIndexOfThemeId);
        final boolean _tmpIsCampaign;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCampaign);
        // Any nonzero stored value reads as true, so 1 and 2 both give true and only 0 gives
        // false.
        _tmpIsCampaign = _tmp_1 != 0;
        final boolean _tmpAdd;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAdd);
        _tmpAdd = _tmp_2 != 0;
        final boolean _tmpRemove;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRemove);
        _tmpRemove = _tmp_3 != 0;
        final boolean _tmpShow;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShow);
        _tmpShow = _tmp_4 != 0;
        final boolean _tmpHint;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHint);
        _tmpHint = _tmp_5 != 0;
        final boolean _tmpFound;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfFound);
        _tmpFound = _tmp_6 != 0;
        _result = new AnswerJokerState(_tmpId,_tmpThemeId,_tmpIsCampaign,_tmpAdd,_tmpRemove,_tmpShow,_tmpHint,_tmpFound);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement run even when reading throws, which returns
      // the query to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
