/*
 * Saves and looks up per-chat notification settings in the t_msgNotifySetting table.
 * updateMsgNotifySetting writes a whole MsgNotifySetting through an INSERT OR REPLACE adapter, so
 * it both creates and overwrites rows, and getMsgNotifySetting reads one back by chaterId. The
 * boxed numeric fields keep NULL in both directions, so an unset value survives a round trip.
 */
package com.zenvatro.kschat.socket.orm.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting;

@SuppressWarnings("unchecked")
public final class MsgNotifySettingDao_Impl implements MsgNotifySettingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MsgNotifySetting> __insertionAdapterOfMsgNotifySetting;

  public MsgNotifySettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMsgNotifySetting = new EntityInsertionAdapter<MsgNotifySetting>(__db) {
      @Override
      public String createQuery() {
        // A row conflicting on a unique or primary-key column is replaced by the new one instead
        // of causing an error.
        return "INSERT OR REPLACE INTO `t_msgNotifySetting` (`setTopTime`,`disturb`,`chaterId`,`userId`,`groupDisable`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MsgNotifySetting value) {
        // Boxed numbers are checked for null first, because unboxing a null into bindLong would
        // throw NullPointerException.
        if (value.getSetTopTime() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getSetTopTime());
        }
        if (value.getDisturb() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getDisturb());
        }
        if (value.getChaterId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChaterId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getGroupDisable() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getGroupDisable());
        }
      }
    };
  }

  /**
   * Inserts when no conflicting row exists and replaces it when one does, in its own transaction
   * that rolls back if insert throws.
   */
  @Override
  public void updateMsgNotifySetting(MsgNotifySetting set) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMsgNotifySetting.insert(set);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MsgNotifySetting getMsgNotifySetting(String chaterid) {
    // Filters by chaterId alone; userId takes no part in the lookup.
    final String _sql = "select * from t_msgNotifySetting where chaterId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null chaterid binds NULL, which equals nothing in SQL, so the method then returns null.
    if (chaterid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chaterid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSetTopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "setTopTime");
      final int _cursorIndexOfDisturb = CursorUtil.getColumnIndexOrThrow(_cursor, "disturb");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfGroupDisable = CursorUtil.getColumnIndexOrThrow(_cursor, "groupDisable");
      final MsgNotifySetting _result;
      // Only the first row is read. Any further rows with the same chaterId are ignored, and with
      // no ORDER BY which one comes first is left to SQLite. No matching row gives null, so
      // callers must handle a missing setting.
      if(_cursor.moveToFirst()) {
        final Long _tmpSetTopTime;
        // isNull is checked before getLong so that a stored NULL becomes null rather than a
        // number.
        if (_cursor.isNull(_cursorIndexOfSetTopTime)) {
          _tmpSetTopTime = null;
        } else {
          _tmpSetTopTime = _cursor.getLong(_cursorIndexOfSetTopTime);
        }
        final Integer _tmpDisturb;
        if (_cursor.isNull(_cursorIndexOfDisturb)) {
          _tmpDisturb = null;
        } else {
          _tmpDisturb = _cursor.getInt(_cursorIndexOfDisturb);
        }
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final Integer _tmpGroupDisable;
        if (_cursor.isNull(_cursorIndexOfGroupDisable)) {
          _tmpGroupDisable = null;
        } else {
          _tmpGroupDisable = _cursor.getInt(_cursorIndexOfGroupDisable);
        }
        _result = new MsgNotifySetting(_tmpSetTopTime,_tmpDisturb,_tmpChaterId,_tmpUserId,_tmpGroupDisable);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when reading the row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
