/*
 * Keeps a JSON string per GUID key in the t_settingDetail table: addSettingDetail writes or
 * overwrites a row in its own transaction, and getSettingDetail reads it back, returning null when
 * no row matches. The JSON is stored and returned as plain text and is never parsed here.
 */
package com.zenvatro.kschat.socket.orm.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenvatro.kschat.socket.orm.entity.SettingDetail;

@SuppressWarnings("unchecked")
public final class SettingDetailDao_Impl implements SettingDetailDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SettingDetail> __insertionAdapterOfSettingDetail;

  public SettingDetailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSettingDetail = new EntityInsertionAdapter<SettingDetail>(__db) {
      @Override
      public String createQuery() {
        // A row conflicting on a unique or primary-key column is replaced, so writing the same
        // mainKeyGuid again can swap in new JSON instead of failing.
        return "INSERT OR REPLACE INTO `t_settingDetail` (`mainKeyGuid`,`detailJson`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SettingDetail value) {
        // Null strings are bound as SQL NULL rather than passed to bindString.
        if (value.getMainKeyGuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMainKeyGuid());
        }
        if (value.getDetailJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDetailJson());
        }
      }
    };
  }

  /**
   * If insert throws, the transaction is not marked successful, and endTransaction in finally
   * rolls the write back.
   */
  @Override
  public void addSettingDetail(SettingDetail detail) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSettingDetail.insert(detail);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SettingDetail getSettingDetail(String guid) {
    final String _sql = "select * from t_settingDetail where mainKeyGuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null guid binds NULL, and NULL = NULL is not true in SQL, so no row matches and the result
    // is null.
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMainKeyGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "mainKeyGuid");
      final int _cursorIndexOfDetailJson = CursorUtil.getColumnIndexOrThrow(_cursor, "detailJson");
      final SettingDetail _result;
      // Only the first matching row is used; when moveToFirst finds no row, the method returns
      // null.
      if(_cursor.moveToFirst()) {
        final String _tmpMainKeyGuid;
        _tmpMainKeyGuid = _cursor.getString(_cursorIndexOfMainKeyGuid);
        final String _tmpDetailJson;
        _tmpDetailJson = _cursor.getString(_cursorIndexOfDetailJson);
        _result = new SettingDetail(_tmpMainKeyGuid,_tmpDetailJson);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs even if reading throws: the cursor is closed before the query object goes
      // back to its pool.
      _cursor.close();
      _statement.release();
    }
  }
}
