/*
 * Implements the chat storage interface on a RoomDatabase. Chat messages live in t_Message and
 * per-conversation summaries in t_sessionRecord, and several queries also read t_unReadMsgUser and
 * t_msgNotifySetting. The constructor builds every reusable write statement once: two insertion
 * adapters, one update adapter and nine shared update or delete statements, all tied to the same
 * database. Each write method wraps its statement in beginTransaction, setTransactionSuccessful
 * and endTransaction, so an exception before setTransactionSuccessful rolls the change back.
 * Nearly every read binds its arguments into a pooled RoomSQLiteQuery, copies each cursor row into
 * a new entity or pojo, and closes the cursor and returns the query in a finally block. Every call
 * blocks the calling thread until SQLite finishes.
 */
package com.zenvatro.kschat.socket.orm.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenvatro.kschat.socket.orm.ChatMessagePojo;
import com.zenvatro.kschat.socket.orm.SessionRecordPojo;
import com.zenvatro.kschat.socket.orm.entity.ChatMessage;
import com.zenvatro.kschat.socket.orm.entity.SessionRecord;

import java.util.ArrayList;
import java.util.List;

public final class ChatDao_Impl implements ChatDao {
  /**
   * The database that every adapter, shared statement, query and transaction in this class runs
   * on. It is supplied once by the constructor and never replaced, so all methods share its
   * connection handling and transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Writes one ChatMessage row with INSERT OR ABORT. A row that clashes with an existing unique
   * key makes the insert throw rather than overwrite, so inserting the same message twice fails on
   * the second call. Only insertMessage uses it.
   */
  private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  /**
   * Writes one SessionRecord row with INSERT OR REPLACE. When the new row's key already exists,
   * SQLite deletes the old row and stores the new one. This is what lets updateSessionRecord
   * create a record and overwrite it through the same call.
   */
  private final EntityInsertionAdapter<SessionRecord> __insertionAdapterOfSessionRecord;

  /**
   * Rewrites every column of the ChatMessage row selected by the entity's id. Only updateMessage
   * uses it, and it changes nothing when no stored row has that id.
   */
  private final EntityDeletionOrUpdateAdapter<ChatMessage> __updateAdapterOfChatMessage;

  /**
   * Shared statement behind setCharterAllMessageRead. It flips the read flag for a whole chater in
   * one statement instead of updating messages one by one.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetCharterAllMessageRead;

  /**
   * Shared statement behind updateChatMessageFtpName. It changes only the ftpName column of one
   * message and leaves every other column as stored.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateChatMessageFtpName;

  /**
   * Shared statement behind setMessageSuccess. It only ever sets the flag to 1; in this class only
   * a full updateMessage can write 0 back.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetMessageSuccess;

  /**
   * Shared statement behind deleteMessageByChaterId. Rows are matched on the pair of chater and
   * owning user, so other users' copies of the same conversation stay.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessageByChaterId;

  /**
   * Shared statement behind updateMessageTypeByGuid. It changes the numeric message type of one
   * message identified by id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageTypeByGuid;

  /**
   * Shared statement behind deleteSessionById. It removes a summary row and leaves the
   * conversation's messages in t_Message.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSessionById;

  /**
   * Shared statement behind updateSessionPic. Unlike the name and last-message statements, it
   * matches on id alone.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSessionPic;

  /**
   * Shared statement behind setNameSessionRecord. It is scoped to one user's record through both
   * id and userId.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetNameSessionRecord;

  /**
   * Shared statement behind setLastMsgSessionRecord. It is scoped like the rename statement, by
   * both id and userId.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetLastMsgSessionRecord;

  /**
   * Creates every adapter and shared statement up front. Each anonymous subclass supplies only its
   * SQL text and, for the adapters, how to copy an entity's fields into placeholders. The base
   * classes compile and reuse the statements. Nothing touches the database until a method runs.
   */
  public ChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter whose statement is compiled on first use and reused for later inserts.
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // The 28 column names fix the placeholder order. bind below must use the same 1-based
        // positions, so adding, removing or reordering a column means changing this list and bind
        // together, or values land in the wrong columns.
        return "INSERT OR ABORT INTO `t_Message` (`id`,`groupId`,`chaterId`,`groupPhotoUrl`,`sendUserId`,`receivename`,`sendnc`,`message`,`messageType`,`receiveTime`,`isSuccess`,`isRead`,`ftpName`,`realName`,`thumName`,`fileSize`,`imageScale`,`audioLength`,`lonlat`,`locdes`,`userId`,`sessionName`,`photoUrl`,`audioText`,`majorDeptName`,`majorDeptName2`,`atguid`,`quote`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // A null id is stored as NULL instead of failing here; any constraint on the column is
        // then enforced by SQLite when the insert runs.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupId());
        }
        if (value.getChaterId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChaterId());
        }
        if (value.getGroupPhotoUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupPhotoUrl());
        }
        if (value.getSendUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSendUserId());
        }
        if (value.getReceivename() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReceivename());
        }
        if (value.getSendnc() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSendnc());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMessage());
        }
        // messageType is a primitive int, so it is always bound as a number and can never be NULL
        // in a row written through this adapter.
        stmt.bindLong(9, value.getMessageType());
        if (value.getReceiveTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getReceiveTime());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // readers below turn any non-zero stored value back into true.
        _tmp = value.isSuccess() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        // The read flag uses the same 1 or 0 encoding, which the unread filters elsewhere in this
        // class (isRead = 0) depend on.
        _tmp_1 = value.isRead() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        if (value.getFtpName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFtpName());
        }
        if (value.getRealName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRealName());
        }
        if (value.getThumName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getThumName());
        }
        // fileSize is bound with bindLong, keeping all 64 bits, and the readers restore it with
        // getLong.
        stmt.bindLong(16, value.getFileSize());
        if (value.getImageScale() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getImageScale());
        }
        // audioLength is bound with bindLong; the readers restore it with getInt.
        stmt.bindLong(18, value.getAudioLength());
        if (value.getLonlat() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getLonlat());
        }
        if (value.getLocdes() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getLocdes());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getUserId());
        }
        if (value.getSessionName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getSessionName());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPhotoUrl());
        }
        if (value.getAudioText() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getAudioText());
        }
        if (value.getMajorDeptName() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMajorDeptName());
        }
        if (value.getMajorDeptName2() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getMajorDeptName2());
        }
        if (value.getAtguid() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAtguid());
        }
        if (value.getQuote() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getQuote());
        }
      }
    };
    this.__insertionAdapterOfSessionRecord = new EntityInsertionAdapter<SessionRecord>(__db) {
      @Override
      public String createQuery() {
        // Same eight columns as the SessionRecord fields. The REPLACE conflict clause turns a key
        // clash into delete-then-insert, so every column of the old row is replaced, including
        // ones the caller left null.
        return "INSERT OR REPLACE INTO `t_sessionRecord` (`id`,`sessionName`,`receiveTime`,`message`,`msgType`,`userId`,`headPic`,`extendObjJson`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SessionRecord value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSessionName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSessionName());
        }
        if (value.getReceiveTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getReceiveTime());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        // msgType is primitive, so it is bound as a number with no null branch.
        stmt.bindLong(5, value.getMsgType());
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
        if (value.getHeadPic() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHeadPic());
        }
        if (value.getExtendObjJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtendObjJson());
        }
      }
    };
    // Update adapter: handle() binds one entity, runs the UPDATE and reports how many rows
    // changed.
    this.__updateAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // The SET list repeats all 28 columns, id included, and a 29th placeholder in WHERE
        // selects the row. Both id values come from the same getter, so this path can rewrite
        // every other column but never changes a message's id.
        return "UPDATE OR ABORT `t_Message` SET `id` = ?,`groupId` = ?,`chaterId` = ?,`groupPhotoUrl` = ?,`sendUserId` = ?,`receivename` = ?,`sendnc` = ?,`message` = ?,`messageType` = ?,`receiveTime` = ?,`isSuccess` = ?,`isRead` = ?,`ftpName` = ?,`realName` = ?,`thumName` = ?,`fileSize` = ?,`imageScale` = ?,`audioLength` = ?,`lonlat` = ?,`locdes` = ?,`userId` = ?,`sessionName` = ?,`photoUrl` = ?,`audioText` = ?,`majorDeptName` = ?,`majorDeptName2` = ?,`atguid` = ?,`quote` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getGroupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGroupId());
        }
        if (value.getChaterId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChaterId());
        }
        if (value.getGroupPhotoUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGroupPhotoUrl());
        }
        if (value.getSendUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSendUserId());
        }
        if (value.getReceivename() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getReceivename());
        }
        if (value.getSendnc() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSendnc());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMessage());
        }
        stmt.bindLong(9, value.getMessageType());
        if (value.getReceiveTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getReceiveTime());
        }
        final int _tmp;
        _tmp = value.isSuccess() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRead() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        if (value.getFtpName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFtpName());
        }
        if (value.getRealName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRealName());
        }
        if (value.getThumName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getThumName());
        }
        stmt.bindLong(16, value.getFileSize());
        if (value.getImageScale() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getImageScale());
        }
        stmt.bindLong(18, value.getAudioLength());
        if (value.getLonlat() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getLonlat());
        }
        if (value.getLocdes() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getLocdes());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getUserId());
        }
        if (value.getSessionName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getSessionName());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPhotoUrl());
        }
        if (value.getAudioText() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getAudioText());
        }
        if (value.getMajorDeptName() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMajorDeptName());
        }
        if (value.getMajorDeptName2() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getMajorDeptName2());
        }
        if (value.getAtguid() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getAtguid());
        }
        if (value.getQuote() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getQuote());
        }
        // Binds the WHERE key. A null id gives id = NULL, which is never true in SQL, so no row is
        // updated and no error is raised.
        if (value.getId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getId());
        }
      }
    };
    // SharedSQLiteStatement compiles this SQL once and hands the same compiled statement out
    // through acquire and release. While that statement is already in use it creates a temporary
    // extra one, so overlapping calls still work.
    this.__preparedStmtOfSetCharterAllMessageRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no userId condition, so every row with this chaterId is marked read, whichever
        // user owns it.
        final String _query = "update t_Message set isRead = 1 where chaterId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateChatMessageFtpName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new ftpName and placeholder 2 is the message id. The method binds
        // them in this order even though its parameters arrive as guid first.
        final String _query = "update t_Message set ftpName = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetMessageSuccess = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The value 1 is fixed in the SQL; only the id is bound.
        final String _query = "update t_Message set isSuccess = 1 where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessageByChaterId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions must hold: chaterId picks the conversation and userId limits the delete
        // to one owner's rows.
        final String _query = "delete from t_Message where chaterId = ? and userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMessageTypeByGuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes the new type as a number and placeholder 2 the message id.
        final String _query = "update t_Message set messageType = ? where id =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSessionById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The column is written userid here and userId elsewhere; SQLite compares identifiers
        // case-insensitively, so both name the same column.
        final String _query = "delete from t_sessionRecord where id = ? and userid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSessionPic = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matching on id only means every user's record with this id gets the new picture.
        final String _query = "update t_sessionRecord set headPic = ? where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetNameSessionRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is new name, then record id, then user id.
        final String _query = "update t_sessionRecord set sessionName = ? where id = ? and userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetLastMsgSessionRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes into the message column of t_sessionRecord; the receiveTime column that orders
        // the session list is not touched.
        final String _query = "update t_sessionRecord set message = ? where id = ? and userId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts one message in its own transaction. If the row clashes with an existing key or binding
   * fails, the exception propagates, setTransactionSuccessful is skipped and endTransaction rolls
   * back, so nothing partial is stored.
   */
  @Override
  public void insertMessage(ChatMessage msg) {
    // Room's check that this blocking call is not made from a coroutine context inherited from a
    // suspending transaction; it throws in that case instead of running the statement.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter compiles its statement on first use, binds the message through bind() above
      // and executes the insert.
      __insertionAdapterOfChatMessage.insert(msg);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after an exception. It commits only when setTransactionSuccessful
      // was reached and otherwise rolls back.
      __db.endTransaction();
    }
  }

  /**
   * Stores a session record through the REPLACE adapter, so it both creates new records and
   * overwrites existing ones with the same key. Every column takes the passed object's values,
   * null ones included.
   */
  @Override
  public void updateSessionRecord(SessionRecord sessionRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSessionRecord.insert(sessionRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the stored row that has the message's id, inside a transaction. handle returns the
   * number of changed rows, and this method drops it, so a message with no stored row is skipped
   * without any signal.
   */
  @Override
  public void updateMessage(ChatMessage msg) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChatMessage.handle(msg);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Marks every message of one chater as read in a single transaction. A null char_id matches no
   * row, because chaterId = NULL is never true, so the call does nothing.
   */
  @Override
  public void setCharterAllMessageRead(final String char_id) {
    __db.assertNotSuspendingTransaction();
    // acquire must be paired with release in the finally block below. Without the release, the
    // shared statement stays marked in use and every later call compiles a throwaway copy.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetCharterAllMessageRead.acquire();
    // Placeholder indexes start at 1, not 0.
    int _argIndex = 1;
    if (char_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, char_id);
    }
    // The statement is bound before the transaction begins; only its execution sits inside the
    // transaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement is not handed to another caller while
      // this transaction still uses it.
      __preparedStmtOfSetCharterAllMessageRead.release(_stmt);
    }
  }

  /**
   * Sets ftpName for the message whose id equals guid and returns the number of rows changed,
   * which is 0 when no message has that id. Callers can use that result to detect a missing
   * message.
   */
  @Override
  public int updateChatMessageFtpName(final String guid, final String ftpName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChatMessageFtpName.acquire();
    int _argIndex = 1;
    // ftpName fills placeholder 1 because it comes first in the SQL. A null ftpName clears the
    // column.
    if (ftpName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ftpName);
    }
    // guid goes into placeholder 2, the WHERE key.
    _argIndex = 2;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of rows the UPDATE touched, and that count becomes
      // this method's return value.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChatMessageFtpName.release(_stmt);
    }
  }

  /**
   * Sets the success flag of one message to 1 in a transaction. The count of changed rows is
   * ignored, so an unknown guid does nothing and raises no error.
   */
  @Override
  public void setMessageSuccess(final String guid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageSuccess.acquire();
    int _argIndex = 1;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMessageSuccess.release(_stmt);
    }
  }

  /**
   * Deletes the rows of one chater that belong to userId and returns how many were removed. A null
   * in either argument makes its comparison never true, so 0 rows are deleted.
   */
  @Override
  public int deleteMessageByChaterId(final String chater_id, final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessageByChaterId.acquire();
    int _argIndex = 1;
    if (chater_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chater_id);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // The row count comes straight from SQLite and is returned only after the transaction has
      // been marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessageByChaterId.release(_stmt);
    }
  }

  /**
   * Changes the numeric messageType of the message with this guid and returns the rows changed: 0
   * for an unknown id, and with a null guid nothing matches.
   */
  @Override
  public int updateMessageTypeByGuid(final String guid, final int msgType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageTypeByGuid.acquire();
    int _argIndex = 1;
    // msgType is a primitive int, so placeholder 1 is always a number and never NULL.
    _stmt.bindLong(_argIndex, msgType);
    _argIndex = 2;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessageTypeByGuid.release(_stmt);
    }
  }

  /**
   * Removes one user's session record by id. Messages in t_Message are left in place, so reading
   * the session list again only omits the record. The count of deleted rows is discarded.
   */
  @Override
  public void deleteSessionById(final String guid, final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSessionById.acquire();
    int _argIndex = 1;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    _argIndex = 2;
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
      __db.endTransaction();
      __preparedStmtOfDeleteSessionById.release(_stmt);
    }
  }

  /**
   * Replaces headPic on every record with this id, whatever user owns it. A null headPic stores
   * NULL.
   */
  @Override
  public void updateSessionPic(final String guid, final String headPic) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSessionPic.acquire();
    int _argIndex = 1;
    // The picture comes first in the SQL, so it fills placeholder 1 even though guid is the first
    // parameter.
    if (headPic == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, headPic);
    }
    _argIndex = 2;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSessionPic.release(_stmt);
    }
  }

  /**
   * Renames one user's session record. The SQL order is name, id, user, which differs from the
   * parameter order, so the bindings below take each argument out of sequence on purpose.
   */
  @Override
  public void setNameSessionRecord(final String sessionId, final String userId,
      final String sessionName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetNameSessionRecord.acquire();
    int _argIndex = 1;
    // sessionName is the SET value and fills placeholder 1.
    if (sessionName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionName);
    }
    _argIndex = 2;
    // sessionId fills placeholder 2, the record key.
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    _argIndex = 3;
    // userId fills placeholder 3; without it the rename would reach other users' records with the
    // same id.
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
      __db.endTransaction();
      __preparedStmtOfSetNameSessionRecord.release(_stmt);
    }
  }

  /**
   * Stores lastMsg as the record's message text for one user. receiveTime is untouched, so the
   * record keeps its place in getSessionMessage's newest-first ordering.
   */
  @Override
  public void setLastMsgSessionRecord(final String sessionId, final String userId,
      final String lastMsg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLastMsgSessionRecord.acquire();
    int _argIndex = 1;
    // The text being written fills placeholder 1, ahead of the two keys.
    if (lastMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastMsg);
    }
    _argIndex = 2;
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    _argIndex = 3;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // The changed-row count is ignored; a missing record makes this call a no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetLastMsgSessionRecord.release(_stmt);
    }
  }

  /**
   * Returns every unread message of one chater, meaning rows with isRead stored as 0. There is no
   * userId condition, so every owner's rows are included, and no ORDER BY, so the order is
   * whatever SQLite returns.
   */
  @Override
  public List<ChatMessage> getAllUnReadMessage(final String char_id) {
    // t_message and t_Message name the same table, since SQLite compares table names
    // case-insensitively.
    final String _sql = "select * from t_message where chaterId = ? and isRead = 0";
    // Takes a pooled query object sized for one argument. The count must match the placeholders in
    // the SQL, and release in the finally block returns the object to the pool for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    // The check runs after binding but before the query touches the database.
    __db.assertNotSuspendingTransaction();
    // Runs the query directly, with no transaction. false means the cursor is not copied into
    // memory first, and null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, before the loop, so they stay right however
      // SELECT * orders the columns. A missing column throws at once instead of silently reading
      // the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // Presizes the list to the cursor's row count. An empty result gives an empty list, never
      // null.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      // Each row becomes a new ChatMessage filled through one setter per column, so no object is
      // shared between rows.
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        // messageType is read with getInt to match the int it was bound from.
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        // Any non-zero stored value reads as true; only an exact 0 gives false.
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        // The read flag is decoded the same way, so a row this method returns always reads back as
        // false here, because the query only selects isRead = 0.
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        // fileSize is read as a long to match the 64-bit value bound at insert time.
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        // The item is added only after all 28 columns are copied, so the list never holds a
        // half-filled message.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most one message, wrapped in a list that is empty when nothing qualifies. The
   * message is the newest by receiveTime among rows whose chaterId and sendUserId both equal
   * char_id and whose majorDeptName is not null.
   */
  @Override
  public List<ChatMessage> getPersonalMessageLastReceive(final String char_id) {
    // receiveTime is compared and sorted as stored. When it holds text, ordering goes character by
    // character, so '9' sorts after '10' unless all values have the same width. limit 1 keeps only
    // the newest row after sorting.
    final String _sql = "select * from t_message where chaterId = ? and sendUserId = ? and majorDeptName is not null order by receiveTime desc limit 1";
    // Two placeholders must be bound before running, one for each ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    _argIndex = 2;
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    // The guard sits after both bindings and just before the database is read.
    __db.assertNotSuspendingTransaction();
    // The result is a single-row window over the descending sort, and it is read through the same
    // mapping loop as the list queries.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // Capacity will be 0 or 1 because of limit 1.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      // The loop runs at most once for this query.
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        // isSuccess decodes with the same non-zero-is-true rule as the other readers.
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        // majorDeptName is never null for a row returned here, because the WHERE clause excludes
        // nulls.
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        _result.add(_item);
      }
      // The list is returned instead of a single object, so callers must check for emptiness
      // rather than null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages backwards through a one-to-one conversation owned by userId. It returns messages sent
   * either way between userId and char_id that are strictly older than receiveTime, newest first,
   * at most limit rows. Each row also carries unReadUserCnt, the number of t_unReadMsgUser entries
   * for that message.
   */
  @Override
  public List<ChatMessagePojo> getPersonalMessagesBefore(String userId, final String char_id,
      final String receiveTime, final int limit) {
    // The OR covers both directions: sender char_id with receiver userId, and sender userId with
    // receiver char_id. Because < is strict, passing the oldest shown message's receiveTime
    // excludes that message, and also any other message with exactly the same time.
    final String _sql = "select t1.*,(select count(1) from t_unReadMsgUser where msgId = t1.id) as unReadUserCnt from t_Message t1 where t1.userId = ? and ((t1.sendUserId = ? and t1.receivename = ?) or (t1.sendUserId = ? and t1.receivename = ?)) and t1.receiveTime < ? order by t1.receiveTime desc  limit ?";
    // Seven placeholders: userId is bound three times and char_id twice, matching how often each
    // appears in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    // Placeholder 1 is the owning user of the stored rows.
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Placeholder 2 is the sender in the first direction, the chater.
    _argIndex = 2;
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    // Placeholder 3 is the receiver in the first direction, so it takes userId again.
    _argIndex = 3;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Placeholder 4 is the sender in the second direction, the owning user.
    _argIndex = 4;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Placeholder 5 is the receiver in the second direction, the chater.
    _argIndex = 5;
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    // Placeholder 6 is the exclusive time boundary. With a null boundary, receiveTime < NULL is
    // never true and the page is empty.
    _argIndex = 6;
    if (receiveTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, receiveTime);
    }
    _argIndex = 7;
    // limit is bound as a number. SQLite treats a negative LIMIT as no limit at all, and 0 returns
    // no rows.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // unReadUserCnt is the alias of the correlated count subquery. count always yields a number,
      // so this is 0 when a message has no unread entries, never NULL.
      final int _cursorIndexOfUnReadUserCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadUserCnt");
      // Rows map to ChatMessagePojo, which takes the same 28 message fields plus the unread-user
      // count.
      final List<ChatMessagePojo> _result = new ArrayList<ChatMessagePojo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessagePojo _item;
        // Each row gets its own pojo, filled through the same setters as the plain entity.
        _item = new ChatMessagePojo();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        final int _tmpUnReadUserCnt;
        // Read with getInt, because the count subquery always produces an integer.
        _tmpUnReadUserCnt = _cursor.getInt(_cursorIndexOfUnReadUserCnt);
        _item.setUnReadUserCnt(_tmpUnReadUserCnt);
        _result.add(_item);
      }
      // Rows come out newest first, so a screen that shows oldest at the top must reverse them.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same backward paging as the personal version, but for a group: userId's stored messages of
   * groupId that are older than receiveTime, newest first, capped at limit, each with its
   * unread-user count.
   */
  @Override
  public List<ChatMessagePojo> getGroupMessagesBefore(String userId, final String groupId,
      final String receiveTime, final int limit) {
    // The group is matched by groupId alone, so sender and receiver play no part. The count
    // subquery is the same as in the personal paging queries.
    final String _sql = "select t1.*,(select count(1) from t_unReadMsgUser where msgId = t1.id) as unReadUserCnt from t_Message t1 where t1.userId = ? and t1.groupId = ? and t1.receiveTime < ? order by t1.receiveTime desc  limit ?";
    // Four placeholders, in SQL order: userId, groupId, receiveTime, limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 3;
    // A null boundary makes receiveTime < NULL never true, so the page comes back empty.
    if (receiveTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, receiveTime);
    }
    _argIndex = 4;
    // As in the personal version, a negative limit lifts the cap and 0 returns nothing.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      final int _cursorIndexOfUnReadUserCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadUserCnt");
      // The list is sized from the cursor; an empty page yields an empty list.
      final List<ChatMessagePojo> _result = new ArrayList<ChatMessagePojo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessagePojo _item;
        _item = new ChatMessagePojo();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        final int _tmpUnReadUserCnt;
        _tmpUnReadUserCnt = _cursor.getInt(_cursorIndexOfUnReadUserCnt);
        // The count is copied last, after the 28 message fields.
        _item.setUnReadUserCnt(_tmpUnReadUserCnt);
        _result.add(_item);
      }
      // The list is returned in the query's descending time order.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages forwards through a one-to-one conversation. It returns messages strictly newer than
   * receiveTime, oldest first, so the first row is the one right after the boundary. The same
   * two-direction matching and unread-user count apply as in getPersonalMessagesBefore.
   */
  @Override
  public List<ChatMessagePojo> getPersonalMessagesAfter(String userId, final String char_id,
      final String receiveTime, final int limit) {
    // ORDER BY without desc sorts ascending, the reverse of the Before query. Callers that join
    // pages from both methods must account for the opposite orders. The strict > excludes messages
    // at exactly the boundary time.
    final String _sql = "select t1.*,(select count(1) from t_unReadMsgUser where msgId = t1.id) as unReadUserCnt from t_Message t1 where t1.userId = ? and ((t1.sendUserId = ? and t1.receivename = ?) or (t1.sendUserId = ? and t1.receivename = ?)) and t1.receiveTime > ? order by t1.receiveTime  limit ?";
    // Seven placeholders, in the same pattern as the backward query: userId three times, char_id
    // twice, then the time and the limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    _argIndex = 3;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 4;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 5;
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    _argIndex = 6;
    // A null boundary gives receiveTime > NULL, which is never true, so the page is empty.
    if (receiveTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, receiveTime);
    }
    _argIndex = 7;
    // The limit caps how many newer messages are returned, counted from the oldest of them.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      final int _cursorIndexOfUnReadUserCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadUserCnt");
      // The result is empty, not null, when nothing newer exists, which lets a caller detect that
      // it has caught up.
      final List<ChatMessagePojo> _result = new ArrayList<ChatMessagePojo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessagePojo _item;
        _item = new ChatMessagePojo();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        final int _tmpUnReadUserCnt;
        _tmpUnReadUserCnt = _cursor.getInt(_cursorIndexOfUnReadUserCnt);
        _item.setUnReadUserCnt(_tmpUnReadUserCnt);
        _result.add(_item);
      }
      // Rows are returned oldest first, ready to append after the boundary message.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Forward paging for a group: userId's stored messages of groupId strictly newer than
   * receiveTime, oldest first, at most limit rows, each with its unread-user count.
   */
  @Override
  public List<ChatMessagePojo> getGroupMessagesAfter(String userId, final String groupId,
      final String receiveTime, final int limit) {
    // The WHERE clause matches the group query's, except that the comparison is > and the sort is
    // ascending.
    final String _sql = "select t1.*,(select count(1) from t_unReadMsgUser where msgId = t1.id) as unReadUserCnt from t_Message t1 where t1.userId = ? and t1.groupId = ? and t1.receiveTime > ? order by t1.receiveTime  limit ?";
    // Four placeholders, in SQL order: userId, groupId, receiveTime, limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 3;
    if (receiveTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, receiveTime);
    }
    _argIndex = 4;
    // Same LIMIT rules: negative means no cap and 0 returns nothing.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      final int _cursorIndexOfUnReadUserCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadUserCnt");
      // Presized from the cursor; an empty page gives an empty list.
      final List<ChatMessagePojo> _result = new ArrayList<ChatMessagePojo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessagePojo _item;
        _item = new ChatMessagePojo();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        final int _tmpUnReadUserCnt;
        _tmpUnReadUserCnt = _cursor.getInt(_cursorIndexOfUnReadUserCnt);
        _item.setUnReadUserCnt(_tmpUnReadUserCnt);
        _result.add(_item);
      }
      // The order is ascending by receiveTime, opposite to getGroupMessagesBefore.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Text search inside one chater's messages stored for userId. It returns every row whose message
   * contains the search term anywhere, newest first, with no limit.
   */
  @Override
  public List<ChatMessage> getSearchChaterUidMessages(String userId, final String message,
      final String char_id) {
    // The pattern is built in SQL as '%' || term || '%' and the term is not escaped. A % or _ in
    // it acts as a wildcard, an empty term matches every non-null message, and a null term gives a
    // NULL pattern that matches nothing. SQLite LIKE ignores case only for ASCII letters.
    final String _sql = "select * from t_Message where userId = ? and chaterId = ? and  message like '%' || ? || '%' order by receiveTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Binding follows the SQL order of userId, char_id, message, not the parameter list, where
    // message comes before char_id.
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // char_id fills placeholder 2, the chaterId filter.
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    _argIndex = 3;
    // The search term fills placeholder 3, inside the LIKE pattern.
    if (message == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, message);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // Every match is loaded, because the query has no limit, so a short term in a long
      // conversation can return many rows.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        _result.add(_item);
      }
      // Results are newest first, following the ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The same chater search, narrowed to messages whose text also contains the fixed sequence '://'
   * anywhere.
   */
  @Override
  public List<ChatMessage> getSearchChaterUidLinkMessages(String userId, final String message,
      final String char_id) {
    final String _sql = "select * from t_Message where userId = ? and chaterId = ? and  message like '%' || ? || '%' and message like '%://%' order by receiveTime desc";
    // Three placeholders, the same as the plain search: userId, char_id, term.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    _argIndex = 3;
    // A null term gives a NULL pattern, so no row qualifies even when links exist.
    if (message == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, message);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // Presized list; an empty result is an empty list.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        _result.add(_item);
      }
      // Returned newest first, like the other searches.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The same chater search, restricted to rows whose messageType equals the fixed value written in
   * the SQL.
   */
  @Override
  public List<ChatMessage> getSearchChaterUidFileMessages(String userId, final String message,
      final String char_id) {
    // The type filter is part of the SQL text, not a bound argument, so callers cannot choose the
    // type.
    final String _sql = "select * from t_Message where userId = ? and chaterId = ? and  messageType = 5 and message like '%' || ? || '%' order by receiveTime desc";
    // Three placeholders, in SQL order: userId, char_id, term.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    _argIndex = 3;
    // The term is matched against the message column of these rows, with the same wildcard and
    // null rules as the other searches.
    if (message == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, message);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // An empty list comes back when no row of that type contains the term.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        _result.add(_item);
      }
      // Newest first, unpaged.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all of one chater's messages stored for userId whose messageType equals either of the
   * two fixed values in the SQL, newest first, with no text filter and no paging.
   */
  @Override
  public List<ChatMessage> getSearchImageAndVideoMessages(String userId, final String char_id) {
    final String _sql = "select * from t_Message where userId = ? and chaterId = ? and  (messageType = '1' or messageType = '3') order by receiveTime desc";
    // Two placeholders: the owning user, then the chater.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (char_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, char_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // Presized from the cursor's count; an empty result gives an empty list.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        _result.add(_item);
      }
      // The whole matching set is returned at once; there is no limit to page through.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one message by id and returns it, or null when no row matches. Only the first cursor
   * row is read.
   */
  @Override
  public ChatMessage getChatMessageById(final String guid) {
    final String _sql = "select * from t_message where id = ?";
    // One placeholder, for the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null guid binds NULL, and id = NULL matches nothing, so the method returns null.
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // Assigned exactly once, in one of the two branches below.
      final ChatMessage _result;
      // moveToFirst is false for an empty result, which is the only path to a null return.
      if(_cursor.moveToFirst()) {
        _result = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _result.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _result.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _result.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _result.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _result.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _result.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _result.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _result.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _result.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _result.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _result.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _result.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _result.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _result.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _result.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _result.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _result.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _result.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _result.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _result.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _result.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _result.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _result.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _result.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _result.setQuote(_tmpQuote);
      } else {
        // Callers must handle null here, unlike the list queries, which return empty lists.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Searches message text across all of userId's conversations, personal and group alike, newest
   * first, with no limit.
   */
  @Override
  public List<ChatMessage> getSearchAllMessages(String userId, final String message) {
    // Only the owning user and the unescaped LIKE pattern filter rows. An empty term returns every
    // one of the user's messages with non-null text.
    final String _sql = "select * from t_Message where userId = ? and  message like '%' || ? || '%' order by receiveTime desc";
    // Two placeholders: the user, then the term.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (message == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, message);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // With a broad term this list can hold the user's whole message history.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        _result.add(_item);
      }
      // Sorted newest first across all conversations together, not grouped by chater.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts userId's stored messages in which chater_id appears as sender or receiver. The other
   * side does not have to be userId, so any row naming chater_id on either side counts.
   */
  @Override
  public int getPersonMessageCnt(String userId, final String chater_id) {
    // chater_id is needed twice, once for each side of the OR.
    final String _sql = "select count(1) from t_Message where userId = ? and (sendUserId = ? or receivename = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // Placeholder 2 is the sender test.
    if (chater_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chater_id);
    }
    _argIndex = 3;
    // Placeholder 3 is the receiver test, bound from the same argument.
    if (chater_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chater_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(1) returns one row even when nothing matches, with the value 0. The count is read
      // from column 0 because it has no alias.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // This fallback only applies when the cursor has no row at all.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the messages from senduserid to receivename still flagged isSuccess = 0, oldest first,
   * so resending in list order keeps the original send order.
   */
  @Override
  public List<ChatMessage> getAllFailMessage(final String senduserid, final String receivename) {
    // isSuccess = 0 matches only rows stored with 0. Rows set to 1 through setMessageSuccess or
    // updateMessage are excluded.
    final String _sql = "select * from t_Message where sendUserId = ? and receivename = ? and isSuccess = 0 order by receiveTime";
    // Two placeholders: the sender, then the receiver.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (senduserid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, senduserid);
    }
    _argIndex = 2;
    if (receivename == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, receivename);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // Presized list; no failures gives an empty list.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        _result.add(_item);
      }
      // Ascending by receiveTime, so the earliest failure comes first.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Overload without a receiver: every one of this sender's messages still flagged isSuccess = 0,
   * across all conversations, oldest first.
   */
  @Override
  public List<ChatMessage> getAllFailMessage(final String userid) {
    // The only filter is the sender, so both group and personal rows by that sender are included.
    final String _sql = "select * from t_Message where sendUserId = ? and isSuccess = 0 order by receiveTime";
    // One placeholder, the sender id.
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // Presized from the cursor; an empty list means nothing is pending.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        _result.add(_item);
      }
      // Returned oldest first, ready for sequential resending.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads one user's session record joined with its notification setting, or returns null when the
   * record does not exist.
   */
  @Override
  public SessionRecordPojo getSessionRecord(final String sessionId, final String userId) {
    // The LEFT JOIN keeps the record even without a t_msgNotifySetting row, and then setTopTime
    // and disturb come back NULL. cnt is the constant 0 here, so this method never reports an
    // unread count.
    final String _sql = "select t1.*,0 as cnt,t2.setTopTime as setTopTime,t2.disturb as disturb from t_sessionRecord t1 left join t_msgNotifySetting t2 on t1.id = t2.chaterId and t1.userId = t2.userId where t1.id = ? and t1.userId = ?";
    // Two placeholders: the record id, then the user.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfHeadPic = CursorUtil.getColumnIndexOrThrow(_cursor, "headPic");
      final int _cursorIndexOfExtendObjJson = CursorUtil.getColumnIndexOrThrow(_cursor, "extendObjJson");
      // The cnt alias must exist in the result for this lookup to succeed, which is why the SQL
      // selects a constant 0 for it.
      final int _cursorIndexOfCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "cnt");
      final int _cursorIndexOfSetTopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "setTopTime");
      final int _cursorIndexOfDisturb = CursorUtil.getColumnIndexOrThrow(_cursor, "disturb");
      final SessionRecordPojo _result;
      // An empty cursor leads to the null return.
      if(_cursor.moveToFirst()) {
        _result = new SessionRecordPojo();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setSessionName(_cursor.getString(_cursorIndexOfSessionName));
        _result.setReceiveTime(_cursor.getString(_cursorIndexOfReceiveTime));
        _result.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _result.setMsgType(_cursor.getInt(_cursorIndexOfMsgType));
        _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _result.setHeadPic(_cursor.getString(_cursorIndexOfHeadPic));
        _result.setExtendObjJson(_cursor.getString(_cursorIndexOfExtendObjJson));
        // Always 0, taken from the constant in the SQL.
        _result.setCnt(_cursor.getInt(_cursorIndexOfCnt));
        // setTopTime and disturb are read with primitive getters and no isNull check, unlike the
        // nullable reads in getSessionMessage.
        _result.setSetTopTime(_cursor.getLong(_cursorIndexOfSetTopTime));
        _result.setDisturb(_cursor.getInt(_cursorIndexOfDisturb));
      } else {
        _result = null;
      }
      // The record is returned in full, with the two setting values from the join when a setting
      // row matched.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds the conversation list. Each t_sessionRecord row comes with its notification setting and
   * figures computed by correlated subqueries: an unread count, an unread-mention count and the
   * latest message's text, sender name and type. Rows are sorted by the record's own receiveTime,
   * newest first.
   */
  @Override
  public List<SessionRecordPojo> getSessionMessage(final String userid) {
    // In cnt, AND binds tighter than OR, so the two messageType exclusions apply only to the
    // one-to-one branch, where the sender is the session id and the receiver is the bound user.
    // Any unread message whose groupId is the session id counts whatever its type. Example: an
    // unread group message of an excluded type still adds 1 to cnt.
    final String _sql = "select t.*,t2.setTopTime as setTopTime,t2.disturb as disturb, (select count(1) from t_message where isRead = 0 and ((sendUserId = t.id and receivename = ?) and messageType <> 6 and messageType <> 999 or groupId = t.id)) as cnt ,(select count(1) from t_message where isRead = 0 and groupId = t.id and atguid like '%' || ? || '%') as atMsgCnt ,(select t3.message from t_message t3 where t3.chaterId = t.id and t3.messageType <> 999 order by t3.receiveTime desc limit 1) as lastMessage ,(select t3.sendnc from t_message t3 where t3.chaterId = t.id and t3.messageType <> 999 order by t3.receiveTime desc limit 1) as lastUserName ,(select t3.messageType from t_message t3 where  t3.chaterId = t.id and t3.messageType <> 999 order by t3.receiveTime desc limit 1) as lastMessageType from t_sessionRecord t left join t_msgNotifySetting t2 on t.userId = t2.userId and t.id = t2.chaterId order by t.receiveTime desc";
    // Both placeholders take the same user id: the first is the receiver in cnt, and the second is
    // searched inside atguid for atMsgCnt. The mention test is a substring LIKE, so a user id
    // contained in another id, such as 12 in 123, also counts as mentioned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    // The outer query has no WHERE on userId, so session records of every user are listed; the
    // bound id only shapes the two counts.
    _argIndex = 2;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    // The guard runs after both bindings, before the query.
    __db.assertNotSuspendingTransaction();
    // lastMessage, lastUserName and lastMessageType each come from a separate subquery. Each picks
    // the newest message whose chaterId is the session id and whose type is not the excluded one.
    // When no such message exists, all three are NULL.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfHeadPic = CursorUtil.getColumnIndexOrThrow(_cursor, "headPic");
      final int _cursorIndexOfExtendObjJson = CursorUtil.getColumnIndexOrThrow(_cursor, "extendObjJson");
      final int _cursorIndexOfSetTopTime = CursorUtil.getColumnIndexOrThrow(_cursor, "setTopTime");
      final int _cursorIndexOfDisturb = CursorUtil.getColumnIndexOrThrow(_cursor, "disturb");
      final int _cursorIndexOfCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "cnt");
      // These lookups use alias names from the SQL, so renaming an alias there requires the same
      // change here or the lookup throws.
      final int _cursorIndexOfAtMsgCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "atMsgCnt");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfLastUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUserName");
      final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageType");
      // One entry per session record; with no records the list is empty.
      final List<SessionRecordPojo> _result = new ArrayList<SessionRecordPojo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SessionRecordPojo _item;
        _item = new SessionRecordPojo();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setSessionName(_cursor.getString(_cursorIndexOfSessionName));
        _item.setReceiveTime(_cursor.getString(_cursorIndexOfReceiveTime));
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _item.setMsgType(_cursor.getInt(_cursorIndexOfMsgType));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setHeadPic(_cursor.getString(_cursorIndexOfHeadPic));
        _item.setExtendObjJson(_cursor.getString(_cursorIndexOfExtendObjJson));
        _item.setSetTopTime(_cursor.getLong(_cursorIndexOfSetTopTime));
        _item.setDisturb(_cursor.getInt(_cursorIndexOfDisturb));
        // The unread count always has a value, because each count subquery returns a number.
        _item.setCnt(_cursor.getInt(_cursorIndexOfCnt));
        final Integer _tmpAtMsgCnt;
        // atMsgCnt maps to an Integer and is checked with isNull first, so a NULL would reach the
        // pojo as null rather than 0.
        if (_cursor.isNull(_cursorIndexOfAtMsgCnt)) {
          _tmpAtMsgCnt = null;
        } else {
          _tmpAtMsgCnt = _cursor.getInt(_cursorIndexOfAtMsgCnt);
        }
        _item.setAtMsgCnt(_tmpAtMsgCnt);
        // lastMessage and lastUserName are copied as returned and are NULL when the session has no
        // qualifying message.
        _item.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
        _item.setLastUserName(_cursor.getString(_cursorIndexOfLastUserName));
        final Integer _tmpLastMessageType;
        // lastMessageType is also nullable: a session with no qualifying message gets null rather
        // than type 0, which keeps it apart from a real type value.
        if (_cursor.isNull(_cursorIndexOfLastMessageType)) {
          _tmpLastMessageType = null;
        } else {
          _tmpLastMessageType = _cursor.getInt(_cursorIndexOfLastMessageType);
        }
        _item.setLastMessageType(_tmpLastMessageType);
        _result.add(_item);
      }
      // Sorted by the session record's own receiveTime, not by the latest message's time.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row of t_message for every user, unordered and unpaged, so memory use grows with
   * the whole table.
   */
  @Override
  public List<ChatMessage> testGetAllChatMessage() {
    final String _sql = "select * from t_message";
    // Zero arguments, so nothing is bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfChaterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chaterId");
      final int _cursorIndexOfGroupPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "groupPhotoUrl");
      final int _cursorIndexOfSendUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserId");
      final int _cursorIndexOfReceivename = CursorUtil.getColumnIndexOrThrow(_cursor, "receivename");
      final int _cursorIndexOfSendnc = CursorUtil.getColumnIndexOrThrow(_cursor, "sendnc");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfFtpName = CursorUtil.getColumnIndexOrThrow(_cursor, "ftpName");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final int _cursorIndexOfThumName = CursorUtil.getColumnIndexOrThrow(_cursor, "thumName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfImageScale = CursorUtil.getColumnIndexOrThrow(_cursor, "imageScale");
      final int _cursorIndexOfAudioLength = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLength");
      final int _cursorIndexOfLonlat = CursorUtil.getColumnIndexOrThrow(_cursor, "lonlat");
      final int _cursorIndexOfLocdes = CursorUtil.getColumnIndexOrThrow(_cursor, "locdes");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUrl");
      final int _cursorIndexOfAudioText = CursorUtil.getColumnIndexOrThrow(_cursor, "audioText");
      final int _cursorIndexOfMajorDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName");
      final int _cursorIndexOfMajorDeptName2 = CursorUtil.getColumnIndexOrThrow(_cursor, "majorDeptName2");
      final int _cursorIndexOfAtguid = CursorUtil.getColumnIndexOrThrow(_cursor, "atguid");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      // Presized to the full table's row count.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.setGroupId(_tmpGroupId);
        final String _tmpChaterId;
        _tmpChaterId = _cursor.getString(_cursorIndexOfChaterId);
        _item.setChaterId(_tmpChaterId);
        final String _tmpGroupPhotoUrl;
        _tmpGroupPhotoUrl = _cursor.getString(_cursorIndexOfGroupPhotoUrl);
        _item.setGroupPhotoUrl(_tmpGroupPhotoUrl);
        final String _tmpSendUserId;
        _tmpSendUserId = _cursor.getString(_cursorIndexOfSendUserId);
        _item.setSendUserId(_tmpSendUserId);
        final String _tmpReceivename;
        _tmpReceivename = _cursor.getString(_cursorIndexOfReceivename);
        _item.setReceivename(_tmpReceivename);
        final String _tmpSendnc;
        _tmpSendnc = _cursor.getString(_cursorIndexOfSendnc);
        _item.setSendnc(_tmpSendnc);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final int _tmpMessageType;
        _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.setMessageType(_tmpMessageType);
        final String _tmpReceiveTime;
        _tmpReceiveTime = _cursor.getString(_cursorIndexOfReceiveTime);
        _item.setReceiveTime(_tmpReceiveTime);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = _tmp_1 != 0;
        _item.setRead(_tmpIsRead);
        final String _tmpFtpName;
        _tmpFtpName = _cursor.getString(_cursorIndexOfFtpName);
        _item.setFtpName(_tmpFtpName);
        final String _tmpRealName;
        _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
        _item.setRealName(_tmpRealName);
        final String _tmpThumName;
        _tmpThumName = _cursor.getString(_cursorIndexOfThumName);
        _item.setThumName(_tmpThumName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final String _tmpImageScale;
        _tmpImageScale = _cursor.getString(_cursorIndexOfImageScale);
        _item.setImageScale(_tmpImageScale);
        final int _tmpAudioLength;
        _tmpAudioLength = _cursor.getInt(_cursorIndexOfAudioLength);
        _item.setAudioLength(_tmpAudioLength);
        final String _tmpLonlat;
        _tmpLonlat = _cursor.getString(_cursorIndexOfLonlat);
        _item.setLonlat(_tmpLonlat);
        final String _tmpLocdes;
        _tmpLocdes = _cursor.getString(_cursorIndexOfLocdes);
        _item.setLocdes(_tmpLocdes);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpSessionName;
        _tmpSessionName = _cursor.getString(_cursorIndexOfSessionName);
        _item.setSessionName(_tmpSessionName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpAudioText;
        _tmpAudioText = _cursor.getString(_cursorIndexOfAudioText);
        _item.setAudioText(_tmpAudioText);
        final String _tmpMajorDeptName;
        _tmpMajorDeptName = _cursor.getString(_cursorIndexOfMajorDeptName);
        _item.setMajorDeptName(_tmpMajorDeptName);
        final String _tmpMajorDeptName2;
        _tmpMajorDeptName2 = _cursor.getString(_cursorIndexOfMajorDeptName2);
        _item.setMajorDeptName2(_tmpMajorDeptName2);
        final String _tmpAtguid;
        _tmpAtguid = _cursor.getString(_cursorIndexOfAtguid);
        _item.setAtguid(_tmpAtguid);
        final String _tmpQuote;
        _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        _item.setQuote(_tmpQuote);
        _result.add(_item);
      }
      // The order is whatever SQLite returns, since the query has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every session record of every user as plain SessionRecord objects, without the joined
   * settings or computed counts.
   */
  @Override
  public List<SessionRecord> testGetAllSessionRecord() {
    final String _sql = "select * from t_sessionRecord";
    // No placeholders, so the query object is taken from the pool with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSessionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionName");
      final int _cursorIndexOfReceiveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "receiveTime");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfHeadPic = CursorUtil.getColumnIndexOrThrow(_cursor, "headPic");
      final int _cursorIndexOfExtendObjJson = CursorUtil.getColumnIndexOrThrow(_cursor, "extendObjJson");
      // Presized from the cursor; an empty table gives an empty list.
      final List<SessionRecord> _result = new ArrayList<SessionRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SessionRecord _item;
        // Each row gets a plain SessionRecord, filled with the eight stored columns only.
        _item = new SessionRecord();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setSessionName(_cursor.getString(_cursorIndexOfSessionName));
        _item.setReceiveTime(_cursor.getString(_cursorIndexOfReceiveTime));
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _item.setMsgType(_cursor.getInt(_cursorIndexOfMsgType));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setHeadPic(_cursor.getString(_cursorIndexOfHeadPic));
        _item.setExtendObjJson(_cursor.getString(_cursorIndexOfExtendObjJson));
        _result.add(_item);
      }
      // Unordered, because the query has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes every message whose id is in guids and returns how many rows went. The IN list gets
   * one ? per element, so three ids give in (?,?,?). A null element binds NULL and matches
   * nothing, a null list throws on size(), and a very long list can exceed SQLite's limit on bound
   * parameters.
   */
  @Override
  public int deleteMessageByGuid(List<String> guids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from t_Message where id in (");
    // The placeholder count is taken from the list's size at this moment, so the list must not
    // change until binding finishes.
    final int _inputSize = guids.size();
    // Appends the comma-separated question marks, one for each element.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call, because the placeholder count depends on the list size, so one
    // shared statement could not serve every size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Elements are bound in iteration order, and _argIndex starts at 1 and advances once per
    // element, so each id lands in its own placeholder.
    for (String _item : guids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The delete runs in its own transaction, so either all matching rows go or, on an exception,
    // none do.
    __db.beginTransaction();
    try {
      // The returned count can be smaller than the list when some ids have no row or appear more
      // than once.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
