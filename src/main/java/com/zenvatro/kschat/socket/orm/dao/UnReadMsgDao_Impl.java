/*
 * Implements UnReadMsgDao on a Room database. Inserts go through one EntityInsertionAdapter and
 * the delete reuses one SharedSQLiteStatement; the two queries bind a RoomSQLiteQuery and map each
 * cursor row to an UnReadMsgUser. Each write runs in its own transaction and the queries run
 * outside one; every method first asserts it is not inside a suspending transaction. Statements
 * and cursors are released in finally blocks.
 */
package com.zenvatro.kschat.socket.orm.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenvatro.kschat.socket.orm.entity.UnReadMsgUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for t_unReadMsgUser: one row per receiver who has not yet read one of my messages.
 * groupId is the chat (group uid, or the peer uid in a single chat) and userId the receiver, so a
 * read receipt fetches and then deletes the rows of one (userId, groupId) pair.
 */
@SuppressWarnings("unchecked")
public final class UnReadMsgDao_Impl implements UnReadMsgDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UnReadMsgUser> __insertionAdapterOfUnReadMsgUser;

  /**
   * Acquired and released around each delete, so the compiled statement is reused between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUnReadUser;

  public UnReadMsgDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnReadMsgUser = new EntityInsertionAdapter<UnReadMsgUser>(__db) {
      // INSERT OR ABORT fails with a constraint error on a conflicting row, and the transaction
      // around it then ends without success, so nothing is written.
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
        return "INSERT OR ABORT INTO `t_unReadMsgUser` (`id`,`msgId`,`groupId`,`userId`,`userNickName`,`userHeadUrl`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnReadMsgUser value) {
        // The id is always bound as a number: 0 becomes NULL through nullif and gets the next id,
        // while e.g. 7 is inserted as 7, or aborts if 7 exists.
        stmt.bindLong(1, value.getId());
        // Nulls are bound with bindNull because bindString rejects null; slots 2 to 6 follow the
        // column list: msgId, groupId, userId, userNickName, userHeadUrl.
        if (value.getMsgId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMsgId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGroupId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getUserNickName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserNickName());
        }
        if (value.getUserHeadUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserHeadUrl());
        }
      }
    };
    this.__preparedStmtOfDeleteUnReadUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is userId and placeholder 2 is groupId, the same filter as getUnReadUser.
        final String _query = "delete from t_unReadMsgUser where userId = ? and groupId = ?";
        return _query;
      }
    };
  }

  @Override
  public void addUnReadMsgUser(UnReadMsgUser unReadMsgUser) {
    // Throws when the calling thread is inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // endTransaction commits only when setTransactionSuccessful ran; an exception from insert
    // skips it and rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUnReadMsgUser.insert(unReadMsgUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUnReadUser(String userId, String groupUid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUnReadUser.acquire();
    // userId fills placeholder 1 and groupUid placeholder 2. A null binds NULL, and userId = NULL
    // is never true in SQL, so a null argument deletes no rows.
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (groupUid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupUid);
    }
    __db.beginTransaction();
    try {
      // Every matching row goes, e.g. three unread messages for one receiver in one chat; the
      // returned count is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and in finally, so the statement returns for reuse even when
      // the delete throws.
      __preparedStmtOfDeleteUnReadUser.release(_stmt);
    }
  }

  @Override
  public List<UnReadMsgUser> getUnReadUser(String userId, String groupUid) {
    // The rows of one receiver in one chat, i.e. the messages that a read receipt from userId
    // covers.
    final String _sql = "select * from t_unReadMsgUser where userId = ? and groupId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // As in the delete, a null argument binds NULL and then matches no rows.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (groupUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupUid);
    }
    __db.assertNotSuspendingTransaction();
    // Unlike the writes, the query runs outside a transaction.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once per query, so the order of select * doesn't matter; a
      // missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "userNickName");
      final int _cursorIndexOfUserHeadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userHeadUrl");
      // Sized to the row count; no match gives an empty list, never null.
      final List<UnReadMsgUser> _result = new ArrayList<UnReadMsgUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UnReadMsgUser _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpMsgId;
        // getString gives null for a NULL column, so nulls written by bind come back as nulls.
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpUserNickName;
        _tmpUserNickName = _cursor.getString(_cursorIndexOfUserNickName);
        final String _tmpUserHeadUrl;
        _tmpUserHeadUrl = _cursor.getString(_cursorIndexOfUserHeadUrl);
        // Arguments follow the constructor's order: id, msgId, groupId, userId, userNickName,
        // userHeadUrl.
        _item = new UnReadMsgUser(_tmpId,_tmpMsgId,_tmpGroupId,_tmpUserId,_tmpUserNickName,_tmpUserHeadUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed and released in finally, so the cursor and the pooled query go back even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UnReadMsgUser> getUnReadUserByMsgId(String msgId) {
    // Every receiver still listed for one message; e.g. a message with two receivers yet to read
    // it gives two rows.
    final String _sql = "select * from t_unReadMsgUser where msgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null msgId matches nothing, the same as in getUnReadUser.
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    __db.assertNotSuspendingTransaction();
    // The mapping below repeats getUnReadUser's, so a column change must be made in both.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "userNickName");
      final int _cursorIndexOfUserHeadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userHeadUrl");
      final List<UnReadMsgUser> _result = new ArrayList<UnReadMsgUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UnReadMsgUser _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpMsgId;
        _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpUserNickName;
        _tmpUserNickName = _cursor.getString(_cursorIndexOfUserNickName);
        final String _tmpUserHeadUrl;
        _tmpUserHeadUrl = _cursor.getString(_cursorIndexOfUserHeadUrl);
        _item = new UnReadMsgUser(_tmpId,_tmpMsgId,_tmpGroupId,_tmpUserId,_tmpUserNickName,_tmpUserHeadUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
