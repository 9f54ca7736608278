/*
 * Sets up and manages the local SQLite database for chat data through Room. createOpenHelper
 * builds a RoomOpenHelper whose delegate creates, drops and validates six tables.
 * createInvalidationTracker names the same six tables so observers are told about changes.
 * clearAllTables empties them, and five accessors hand out DAO objects. The base class calls
 * createOpenHelper with its DatabaseConfiguration, and the delegate's onOpen stores the connection
 * and starts change tracking before any registered callbacks run. Each DAO is built at most once
 * per database instance, lazily, under a lock on this object, and then reused from a volatile
 * field.
 */
package com.zenvatro.kschat.socket.orm;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zenvatro.kschat.socket.orm.dao.ChatDao;
import com.zenvatro.kschat.socket.orm.dao.ChatDao_Impl;
import com.zenvatro.kschat.socket.orm.dao.FriendRegistDao;
import com.zenvatro.kschat.socket.orm.dao.FriendRegistDao_Impl;
import com.zenvatro.kschat.socket.orm.dao.MsgNotifySettingDao;
import com.zenvatro.kschat.socket.orm.dao.MsgNotifySettingDao_Impl;
import com.zenvatro.kschat.socket.orm.dao.SettingDetailDao;
import com.zenvatro.kschat.socket.orm.dao.SettingDetailDao_Impl;
import com.zenvatro.kschat.socket.orm.dao.UnReadMsgDao;
import com.zenvatro.kschat.socket.orm.dao.UnReadMsgDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDB_Impl extends ChatDB {
  // Lazily created DAO shared by all callers. It is volatile so that a thread reading it outside
  // the lock in chatDao sees a fully built instance once another thread has assigned it.
  private volatile ChatDao _chatDao;

  // Holds the SettingDetailDao once settingDetailDao first builds it; it uses the same volatile,
  // lock-guarded publication as the other DAO fields.
  private volatile SettingDetailDao _settingDetailDao;

  // Holds the MsgNotifySettingDao built on first call to msgNotifySettingDao.
  private volatile MsgNotifySettingDao _msgNotifySettingDao;

  // Holds the FriendRegistDao built on first call to friendRegistDao.
  private volatile FriendRegistDao _friendRegistDao;

  // Holds the UnReadMsgDao built on first call to unReadMsgUserDao.
  private volatile UnReadMsgDao _unReadMsgDao;

  // Called by the base class to get the helper that opens the database file. All schema creation,
  // validation and open-time setup goes through the delegate defined inline here.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 16 is the schema version given to the delegate. The two strings passed after the delegate
    // are the identity hash and legacy hash that RoomOpenHelper checks against room_master_table
    // on open. Changing a table definition here without changing the version and the hashes
    // together makes that check disagree with the database on disk.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id alone is the primary key, so a second row with the same id conflicts. message falls
        // back to an empty string when an insert omits it. Every insert must supply messageType,
        // isSuccess, isRead, fileSize and audioLength because they are NOT NULL with no default.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_Message` (`id` TEXT NOT NULL, `groupId` TEXT, `chaterId` TEXT, `groupPhotoUrl` TEXT, `sendUserId` TEXT, `receivename` TEXT, `sendnc` TEXT, `message` TEXT DEFAULT '', `messageType` INTEGER NOT NULL, `receiveTime` TEXT, `isSuccess` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `ftpName` TEXT, `realName` TEXT, `thumName` TEXT, `fileSize` INTEGER NOT NULL, `imageScale` TEXT, `audioLength` INTEGER NOT NULL, `lonlat` TEXT, `locdes` TEXT, `userId` TEXT, `sessionName` TEXT, `photoUrl` TEXT, `audioText` TEXT, `majorDeptName` TEXT, `majorDeptName2` TEXT, `atguid` TEXT, `quote` TEXT, PRIMARY KEY(`id`))");
        // The key is the pair (id, userId), so the same id may appear once for each userId rather
        // than once in total.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_sessionRecord` (`id` TEXT NOT NULL, `sessionName` TEXT, `receiveTime` TEXT, `message` TEXT, `msgType` INTEGER NOT NULL, `userId` TEXT NOT NULL, `headPic` TEXT, `extendObjJson` TEXT, PRIMARY KEY(`id`, `userId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_settingDetail` (`mainKeyGuid` TEXT NOT NULL, `detailJson` TEXT, PRIMARY KEY(`mainKeyGuid`))");
        // The key is (chaterId, userId). The three INTEGER columns are nullable, so a missing
        // setting is stored as NULL rather than 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_msgNotifySetting` (`setTopTime` INTEGER, `disturb` INTEGER, `chaterId` TEXT NOT NULL, `userId` TEXT NOT NULL, `groupDisable` INTEGER, PRIMARY KEY(`chaterId`, `userId`))");
        // The key is (userid, friendUid), which allows one row per pair of users.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_friendRegist` (`userid` TEXT NOT NULL, `friendUid` TEXT NOT NULL, `friendName` TEXT, `friendPic` TEXT, `sendRemark` TEXT, `replyRemark` TEXT, `rectime` TEXT, `isReceive` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `operatState` INTEGER NOT NULL, PRIMARY KEY(`userid`, `friendUid`))");
        // AUTOINCREMENT makes SQLite assign increasing ids that are not reused after deletion, so
        // callers do not supply id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `t_unReadMsgUser` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `msgId` TEXT, `groupId` TEXT, `userId` TEXT, `userNickName` TEXT, `userHeadUrl` TEXT)");
        // Room reads this table on later opens to compare the stored identity hash with the first
        // hash string passed to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row, so re-running creation overwrites
        // the hash instead of adding a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fd47247a2cb1b4a2f26abd242f3275ce')");
      }

      // Drops the six data tables but leaves room_master_table in place. After the drops it tells
      // each registered callback, in registration order, that a destructive migration happened.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `t_Message`");
        _db.execSQL("DROP TABLE IF EXISTS `t_sessionRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `t_settingDetail`");
        _db.execSQL("DROP TABLE IF EXISTS `t_msgNotifySetting`");
        _db.execSQL("DROP TABLE IF EXISTS `t_friendRegist`");
        _db.execSQL("DROP TABLE IF EXISTS `t_unReadMsgUser`");
        // mCallbacks is null when no callbacks were registered, so the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after the tables exist on a newly created database and forwards that event to each
      // registered callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The order matters. mDatabase is set first, so the base class and the invalidation tracker
      // set up in the next step have a connection to use. Callbacks run last, so they see a
      // database that is already tracked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes the full-text-search sync triggers that DBUtil manages before any migration alters
      // tables, so the migration does not run against those triggers.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks that the on-disk schema matches what this class expects. For each table in a fixed
      // order, it builds the expected TableInfo, reads the actual one with TableInfo.read and
      // compares them with equals. The first mismatch returns an invalid result that carries both
      // descriptions, so later tables are not checked.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes name, type, notNull, primary-key position and default. Position 0
        // means not part of the key; 1, 2, … give the order within the key. The map capacity
        // matches the 28 columns of t_Message.
        final HashMap<String, TableInfo.Column> _columnsTMessage = new HashMap<String, TableInfo.Column>(28);
        _columnsTMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("chaterId", new TableInfo.Column("chaterId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("groupPhotoUrl", new TableInfo.Column("groupPhotoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("sendUserId", new TableInfo.Column("sendUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("receivename", new TableInfo.Column("receivename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("sendnc", new TableInfo.Column("sendnc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is written as "''" so it matches the DEFAULT '' clause in the CREATE
        // statement. Any other text here would make validation fail even if the data were correct.
        _columnsTMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("messageType", new TableInfo.Column("messageType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("receiveTime", new TableInfo.Column("receiveTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("isSuccess", new TableInfo.Column("isSuccess", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("ftpName", new TableInfo.Column("ftpName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("realName", new TableInfo.Column("realName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("thumName", new TableInfo.Column("thumName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("imageScale", new TableInfo.Column("imageScale", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("audioLength", new TableInfo.Column("audioLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("lonlat", new TableInfo.Column("lonlat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("locdes", new TableInfo.Column("locdes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("sessionName", new TableInfo.Column("sessionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("audioText", new TableInfo.Column("audioText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("majorDeptName", new TableInfo.Column("majorDeptName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("majorDeptName2", new TableInfo.Column("majorDeptName2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("atguid", new TableInfo.Column("atguid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMessage.put("quote", new TableInfo.Column("quote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The table has no foreign keys or indices, so empty sets are expected and any index found
        // on disk would cause a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTMessage = new TableInfo("t_Message", _columnsTMessage, _foreignKeysTMessage, _indicesTMessage);
        final TableInfo _existingTMessage = TableInfo.read(_db, "t_Message");
        // A column added on disk, a changed type or a flipped nullability makes equals false. For
        // example, if messageType were nullable on disk, the result would list messageType as
        // notNull true under Expected and false under Found.
        if (! _infoTMessage.equals(_existingTMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "t_Message(com.zenvatro.kschat.socket.orm.entity.ChatMessage).\n"
                  + " Expected:\n" + _infoTMessage + "\n"
                  + " Found:\n" + _existingTMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsTSessionRecord = new HashMap<String, TableInfo.Column>(8);
        _columnsTSessionRecord.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTSessionRecord.put("sessionName", new TableInfo.Column("sessionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTSessionRecord.put("receiveTime", new TableInfo.Column("receiveTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTSessionRecord.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTSessionRecord.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 matches userId being second in PRIMARY KEY(id, userId). Swapping the two
        // positions would no longer match the table created above.
        _columnsTSessionRecord.put("userId", new TableInfo.Column("userId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTSessionRecord.put("headPic", new TableInfo.Column("headPic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTSessionRecord.put("extendObjJson", new TableInfo.Column("extendObjJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTSessionRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTSessionRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTSessionRecord = new TableInfo("t_sessionRecord", _columnsTSessionRecord, _foreignKeysTSessionRecord, _indicesTSessionRecord);
        final TableInfo _existingTSessionRecord = TableInfo.read(_db, "t_sessionRecord");
        if (! _infoTSessionRecord.equals(_existingTSessionRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "t_sessionRecord(com.zenvatro.kschat.socket.orm.entity.SessionRecord).\n"
                  + " Expected:\n" + _infoTSessionRecord + "\n"
                  + " Found:\n" + _existingTSessionRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsTSettingDetail = new HashMap<String, TableInfo.Column>(2);
        _columnsTSettingDetail.put("mainKeyGuid", new TableInfo.Column("mainKeyGuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTSettingDetail.put("detailJson", new TableInfo.Column("detailJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTSettingDetail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTSettingDetail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTSettingDetail = new TableInfo("t_settingDetail", _columnsTSettingDetail, _foreignKeysTSettingDetail, _indicesTSettingDetail);
        final TableInfo _existingTSettingDetail = TableInfo.read(_db, "t_settingDetail");
        if (! _infoTSettingDetail.equals(_existingTSettingDetail)) {
          return new RoomOpenHelper.ValidationResult(false, "t_settingDetail(com.zenvatro.kschat.socket.orm.entity.SettingDetail).\n"
                  + " Expected:\n" + _infoTSettingDetail + "\n"
                  + " Found:\n" + _existingTSettingDetail);
        }
        final HashMap<String, TableInfo.Column> _columnsTMsgNotifySetting = new HashMap<String, TableInfo.Column>(5);
        _columnsTMsgNotifySetting.put("setTopTime", new TableInfo.Column("setTopTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMsgNotifySetting.put("disturb", new TableInfo.Column("disturb", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMsgNotifySetting.put("chaterId", new TableInfo.Column("chaterId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // chaterId at position 1 and userId at position 2 follow PRIMARY KEY(chaterId, userId).
        _columnsTMsgNotifySetting.put("userId", new TableInfo.Column("userId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTMsgNotifySetting.put("groupDisable", new TableInfo.Column("groupDisable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTMsgNotifySetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTMsgNotifySetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTMsgNotifySetting = new TableInfo("t_msgNotifySetting", _columnsTMsgNotifySetting, _foreignKeysTMsgNotifySetting, _indicesTMsgNotifySetting);
        final TableInfo _existingTMsgNotifySetting = TableInfo.read(_db, "t_msgNotifySetting");
        if (! _infoTMsgNotifySetting.equals(_existingTMsgNotifySetting)) {
          return new RoomOpenHelper.ValidationResult(false, "t_msgNotifySetting(com.zenvatro.kschat.socket.orm.entity.MsgNotifySetting).\n"
                  + " Expected:\n" + _infoTMsgNotifySetting + "\n"
                  + " Found:\n" + _existingTMsgNotifySetting);
        }
        final HashMap<String, TableInfo.Column> _columnsTFriendRegist = new HashMap<String, TableInfo.Column>(10);
        // userid is position 1 and friendUid is position 2, mirroring the composite key of
        // t_friendRegist.
        _columnsTFriendRegist.put("userid", new TableInfo.Column("userid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTFriendRegist.put("friendUid", new TableInfo.Column("friendUid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTFriendRegist.put("friendName", new TableInfo.Column("friendName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTFriendRegist.put("friendPic", new TableInfo.Column("friendPic", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTFriendRegist.put("sendRemark", new TableInfo.Column("sendRemark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTFriendRegist.put("replyRemark", new TableInfo.Column("replyRemark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTFriendRegist.put("rectime", new TableInfo.Column("rectime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTFriendRegist.put("isReceive", new TableInfo.Column("isReceive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTFriendRegist.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTFriendRegist.put("operatState", new TableInfo.Column("operatState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTFriendRegist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTFriendRegist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTFriendRegist = new TableInfo("t_friendRegist", _columnsTFriendRegist, _foreignKeysTFriendRegist, _indicesTFriendRegist);
        final TableInfo _existingTFriendRegist = TableInfo.read(_db, "t_friendRegist");
        if (! _infoTFriendRegist.equals(_existingTFriendRegist)) {
          return new RoomOpenHelper.ValidationResult(false, "t_friendRegist(com.zenvatro.kschat.socket.orm.entity.FriendRegist).\n"
                  + " Expected:\n" + _infoTFriendRegist + "\n"
                  + " Found:\n" + _existingTFriendRegist);
        }
        final HashMap<String, TableInfo.Column> _columnsTUnReadMsgUser = new HashMap<String, TableInfo.Column>(6);
        // The AUTOINCREMENT key is described as INTEGER, notNull, position 1, matching INTEGER
        // PRIMARY KEY AUTOINCREMENT NOT NULL in the CREATE statement.
        _columnsTUnReadMsgUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUnReadMsgUser.put("msgId", new TableInfo.Column("msgId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUnReadMsgUser.put("groupId", new TableInfo.Column("groupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUnReadMsgUser.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUnReadMsgUser.put("userNickName", new TableInfo.Column("userNickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTUnReadMsgUser.put("userHeadUrl", new TableInfo.Column("userHeadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTUnReadMsgUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTUnReadMsgUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTUnReadMsgUser = new TableInfo("t_unReadMsgUser", _columnsTUnReadMsgUser, _foreignKeysTUnReadMsgUser, _indicesTUnReadMsgUser);
        final TableInfo _existingTUnReadMsgUser = TableInfo.read(_db, "t_unReadMsgUser");
        if (! _infoTUnReadMsgUser.equals(_existingTUnReadMsgUser)) {
          return new RoomOpenHelper.ValidationResult(false, "t_unReadMsgUser(com.zenvatro.kschat.socket.orm.entity.UnReadMsgUser).\n"
                  + " Expected:\n" + _infoTUnReadMsgUser + "\n"
                  + " Found:\n" + _existingTUnReadMsgUser);
        }
        // This is reached only after all six tables have compared equal.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fd47247a2cb1b4a2f26abd242f3275ce", "4d875ebc4ed456bb612719dcc4e875f5");
    // The open-helper configuration takes the file name and context from Room's configuration and
    // installs the RoomOpenHelper as its callback, so create, open and upgrade events reach the
    // delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation actually opens the
    // file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists every table whose writes should notify observers. The shadow-table and view maps are
  // empty because no full-text or view mappings are declared. A table left out of this list would
  // change without observers being told.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_Message","t_sessionRecord","t_settingDetail","t_msgNotifySetting","t_friendRegist","t_unReadMsgUser");
  }

  // Deletes every row from all six tables but keeps the tables and room_master_table.
  @Override
  public void clearAllTables() {
    // This rejects calls on the main thread, because the deletes and VACUUM below can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The six deletes run in one transaction, so either all tables are emptied or, if any
    // statement throws, none are.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `t_Message`");
      _db.execSQL("DELETE FROM `t_sessionRecord`");
      _db.execSQL("DELETE FROM `t_settingDetail`");
      _db.execSQL("DELETE FROM `t_msgNotifySetting`");
      _db.execSQL("DELETE FROM `t_friendRegist`");
      _db.execSQL("DELETE FROM `t_unReadMsgUser`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back unless setTransactionSuccessful was reached. Being in finally,
      // it runs even when a delete throws.
      super.endTransaction();
      // A full write-ahead-log checkpoint writes pending pages back into the main database file
      // before VACUUM. The returned cursor is closed at once because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking. The fast path returns the cached DAO without locking. Otherwise it
  // locks this object and checks again, so two threads racing on the first call still share one
  // ChatDao_Impl.
  @Override
  public ChatDao chatDao() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new ChatDao_Impl(this);
        }
        return _chatDao;
      }
    }
  }

  // Returns the single SettingDetailDao for this database, creating it on first use with the same
  // lock-and-recheck pattern as chatDao.
  @Override
  public SettingDetailDao settingDetailDao() {
    if (_settingDetailDao != null) {
      return _settingDetailDao;
    } else {
      synchronized(this) {
        if(_settingDetailDao == null) {
          _settingDetailDao = new SettingDetailDao_Impl(this);
        }
        return _settingDetailDao;
      }
    }
  }

  // Returns the single MsgNotifySettingDao, created under the lock only if no other thread has
  // already set it.
  @Override
  public MsgNotifySettingDao msgNotifySettingDao() {
    if (_msgNotifySettingDao != null) {
      return _msgNotifySettingDao;
    } else {
      synchronized(this) {
        if(_msgNotifySettingDao == null) {
          _msgNotifySettingDao = new MsgNotifySettingDao_Impl(this);
        }
        return _msgNotifySettingDao;
      }
    }
  }

  // Returns the single FriendRegistDao for this database, built lazily under the lock on first
  // call.
  @Override
  public FriendRegistDao friendRegistDao() {
    if (_friendRegistDao != null) {
      return _friendRegistDao;
    } else {
      synchronized(this) {
        if(_friendRegistDao == null) {
          _friendRegistDao = new FriendRegistDao_Impl(this);
        }
        return _friendRegistDao;
      }
    }
  }

  // Returns the UnReadMsgDao kept in _unReadMsgDao, creating it once under the lock.
  @Override
  public UnReadMsgDao unReadMsgUserDao() {
    if (_unReadMsgDao != null) {
      return _unReadMsgDao;
    } else {
      synchronized(this) {
        if(_unReadMsgDao == null) {
          _unReadMsgDao = new UnReadMsgDao_Impl(this);
        }
        return _unReadMsgDao;
      }
    }
  }
}
