/*
 * Stores and reads friend-request records in the t_friendRegist table of a Room database. The
 * constructor builds one insertion adapter and four reusable update and delete statements over the
 * shared RoomDatabase. Each write borrows one of them, binds its arguments, runs it in its own
 * transaction and hands it back. Reads build a pooled query, walk the cursor and turn each row
 * into a FriendRegist, newest rectime first. Records are addressed by the pair userid and
 * friendUid, except in updateAllRead, which has no filter.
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

import com.zenvatro.kschat.socket.orm.entity.FriendRegist;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method runs synchronously on the caller's thread and returns only once its statement has
 * finished and its transaction has ended.
 */
@SuppressWarnings("unchecked")
public final class FriendRegistDao_Impl implements FriendRegistDao {
  /**
   * Shared database handle; every transaction, statement and query below goes through it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole FriendRegist row; the one adapter is reused by every addFriendRegist call.
   */
  private final EntityInsertionAdapter<FriendRegist> __insertionAdapterOfFriendRegist;

  /**
   * Each SharedSQLiteStatement holds one fixed SQL text whose compiled form is shared between
   * calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFriendRegistRead;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFriendRegistReply;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllRead;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFriendRegist;

  public FriendRegistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFriendRegist = new EntityInsertionAdapter<FriendRegist>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary-key column is removed and
        // this one takes its place, so adding the same request twice overwrites it instead of
        // failing. The ten placeholders are filled by position in bind below, so the column order
        // here and the index order there must stay in step.
        return "INSERT OR REPLACE INTO `t_friendRegist` (`userid`,`friendUid`,`friendName`,`friendPic`,`sendRemark`,`replyRemark`,`rectime`,`isReceive`,`isRead`,`operatState`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FriendRegist value) {
        // Nullable text fields are bound as SQL NULL rather than passed to bindString.
        if (value.getUserid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserid());
        }
        if (value.getFriendUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFriendUid());
        }
        if (value.getFriendName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFriendName());
        }
        if (value.getFriendPic() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFriendPic());
        }
        if (value.getSendRemark() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSendRemark());
        }
        if (value.getReplyRemark() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReplyRemark());
        }
        if (value.getRectime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRectime());
        }
        final int _tmp;
        // isReceive is stored as an integer, true as 1 and false as 0, which the != 0 test in the
        // readers turns back into a boolean.
        _tmp = value.isReceive() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // isRead and operatState are plain ints and are stored unchanged.
        stmt.bindLong(9, value.isRead());
        stmt.bindLong(10, value.getOperatState());
      }
    };
    this.__preparedStmtOfUpdateFriendRegistRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null userid or friendUid binds NULL, and since NULL = NULL is not true in SQL, no row
        // is updated in that case.
        final String _query = "update t_friendRegist set isRead = 1 where userid = ? and friendUid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFriendRegistReply = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is replyRemark, isRead, operatState, friendUid, userid, which differs
        // from the method's parameter order; the binding in updateFriendRegistReply follows this
        // SQL order.
        final String _query = "update t_friendRegist set replyRemark = ?,isRead = ?,operatState = ? where friendUid = ? and userid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is marked read whatever its userid.
        final String _query = "update t_friendRegist set isRead = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFriendRegist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from t_friendRegist where userid = ? and  friendUid = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one record; if insert throws, setTransactionSuccessful is skipped and
   * endTransaction in finally rolls the write back.
   */
  @Override
  public void addFriendRegist(FriendRegist regist) {
    // Room check that throws if called from a coroutine context inherited from a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFriendRegist.insert(regist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFriendRegistRead(String userid, String friendUid) {
    __db.assertNotSuspendingTransaction();
    // The borrowed statement must go back through release, which the finally below does whether or
    // not the update succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFriendRegistRead.acquire();
    int _argIndex = 1;
    if (userid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userid);
    }
    _argIndex = 2;
    if (friendUid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, friendUid);
    }
    __db.beginTransaction();
    try {
      // The changed-row count is ignored, so matching zero rows is not reported as an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFriendRegistRead.release(_stmt);
    }
  }

  /**
   * Example: updateFriendRegistReply("f1", "u1", "ok", 2, 1) binds "ok", 1, 2, "f1", "u1" in that
   * order and updates the row with friendUid f1 and userid u1.
   */
  @Override
  public void updateFriendRegistReply(String friendUid, String userId, String replyRemark,
      int operatState, int isRead) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFriendRegistReply.acquire();
    int _argIndex = 1;
    if (replyRemark == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, replyRemark);
    }
    _argIndex = 2;
    // isRead is bound as given; any value other than 0 keeps the row out of getUnReadFriendRegist.
    _stmt.bindLong(_argIndex, isRead);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, operatState);
    _argIndex = 4;
    if (friendUid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, friendUid);
    }
    _argIndex = 5;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs before release, so the statement is handed back only after the commit
      // or rollback.
      __db.endTransaction();
      __preparedStmtOfUpdateFriendRegistReply.release(_stmt);
    }
  }

  @Override
  public void updateAllRead() {
    __db.assertNotSuspendingTransaction();
    // Binds nothing, so the acquired statement can run as is.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllRead.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllRead.release(_stmt);
    }
  }

  /**
   * Arguments arrive as (friendId, uid) but are bound uid first to match userid = ? and friendUid
   * = ?; swapping them at a call site deletes nothing or a different row.
   */
  @Override
  public void deleteFriendRegist(String friendId, String uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFriendRegist.acquire();
    int _argIndex = 1;
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    if (friendId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, friendId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFriendRegist.release(_stmt);
    }
  }

  /**
   * Returns every request for one user, ordered by rectime descending, and an empty list rather
   * than null when there are none. rectime is compared as text, so the order is chronological only
   * if all values share one fixed-width format; for example "9" sorts above "10".
   */
  @Override
  public List<FriendRegist> getFriendRegist(String userid) {
    final String _sql = "select * from t_friendRegist where userid = ? order by rectime desc";
    // Pooled query object with one argument slot; it is returned to the pool in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop; a column missing from the result
      // makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfFriendUid = CursorUtil.getColumnIndexOrThrow(_cursor, "friendUid");
      final int _cursorIndexOfFriendName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendName");
      final int _cursorIndexOfFriendPic = CursorUtil.getColumnIndexOrThrow(_cursor, "friendPic");
      final int _cursorIndexOfSendRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "sendRemark");
      final int _cursorIndexOfReplyRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "replyRemark");
      final int _cursorIndexOfRectime = CursorUtil.getColumnIndexOrThrow(_cursor, "rectime");
      final int _cursorIndexOfIsReceive = CursorUtil.getColumnIndexOrThrow(_cursor, "isReceive");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfOperatState = CursorUtil.getColumnIndexOrThrow(_cursor, "operatState");
      // getCount sizes the list up front, so it does not need to grow while rows are added.
      final List<FriendRegist> _result = new ArrayList<FriendRegist>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FriendRegist _item;
        final String _tmpUserid;
        _tmpUserid = _cursor.getString(_cursorIndexOfUserid);
        final String _tmpFriendUid;
        _tmpFriendUid = _cursor.getString(_cursorIndexOfFriendUid);
        final String _tmpFriendName;
        _tmpFriendName = _cursor.getString(_cursorIndexOfFriendName);
        final String _tmpFriendPic;
        _tmpFriendPic = _cursor.getString(_cursorIndexOfFriendPic);
        final String _tmpSendRemark;
        _tmpSendRemark = _cursor.getString(_cursorIndexOfSendRemark);
        final String _tmpReplyRemark;
        _tmpReplyRemark = _cursor.getString(_cursorIndexOfReplyRemark);
        final String _tmpRectime;
        _tmpRectime = _cursor.getString(_cursorIndexOfRectime);
        final boolean _tmpIsReceive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReceive);
        // Any non-zero stored value reads back as true, for example both 1 and 2.
        _tmpIsReceive = _tmp != 0;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        final int _tmpOperatState;
        _tmpOperatState = _cursor.getInt(_cursorIndexOfOperatState);
        _item = new FriendRegist(_tmpUserid,_tmpFriendUid,_tmpFriendName,_tmpFriendPic,_tmpSendRemark,_tmpReplyRemark,_tmpRectime,_tmpIsReceive,_tmpIsRead,_tmpOperatState);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, also when reading a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as getFriendRegist but keeps only rows whose isRead is exactly 0; a row set to 1 by
   * updateFriendRegistRead or updateAllRead, or to any non-zero value by updateFriendRegistReply,
   * is left out.
   */
  @Override
  public List<FriendRegist> getUnReadFriendRegist(String userid) {
    final String _sql = "select * from t_friendRegist where userid = ? and isRead = 0 order by rectime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfFriendUid = CursorUtil.getColumnIndexOrThrow(_cursor, "friendUid");
      final int _cursorIndexOfFriendName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendName");
      final int _cursorIndexOfFriendPic = CursorUtil.getColumnIndexOrThrow(_cursor, "friendPic");
      final int _cursorIndexOfSendRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "sendRemark");
      final int _cursorIndexOfReplyRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "replyRemark");
      final int _cursorIndexOfRectime = CursorUtil.getColumnIndexOrThrow(_cursor, "rectime");
      final int _cursorIndexOfIsReceive = CursorUtil.getColumnIndexOrThrow(_cursor, "isReceive");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfOperatState = CursorUtil.getColumnIndexOrThrow(_cursor, "operatState");
      final List<FriendRegist> _result = new ArrayList<FriendRegist>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FriendRegist _item;
        final String _tmpUserid;
        _tmpUserid = _cursor.getString(_cursorIndexOfUserid);
        final String _tmpFriendUid;
        _tmpFriendUid = _cursor.getString(_cursorIndexOfFriendUid);
        final String _tmpFriendName;
        _tmpFriendName = _cursor.getString(_cursorIndexOfFriendName);
        final String _tmpFriendPic;
        _tmpFriendPic = _cursor.getString(_cursorIndexOfFriendPic);
        final String _tmpSendRemark;
        _tmpSendRemark = _cursor.getString(_cursorIndexOfSendRemark);
        final String _tmpReplyRemark;
        _tmpReplyRemark = _cursor.getString(_cursorIndexOfReplyRemark);
        final String _tmpRectime;
        _tmpRectime = _cursor.getString(_cursorIndexOfRectime);
        final boolean _tmpIsReceive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsReceive);
        _tmpIsReceive = _tmp != 0;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        final int _tmpOperatState;
        _tmpOperatState = _cursor.getInt(_cursorIndexOfOperatState);
        // Rows map exactly as in getFriendRegist, so a change to the FriendRegist constructor or
        // columns must be made in both loops.
        _item = new FriendRegist(_tmpUserid,_tmpFriendUid,_tmpFriendName,_tmpFriendPic,_tmpSendRemark,_tmpReplyRemark,_tmpRectime,_tmpIsReceive,_tmpIsRead,_tmpOperatState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
