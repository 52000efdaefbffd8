/*
 * Room database implementation for the push_message table at schema version 2. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, opens and validates the table, and then
 * asks the configured factory for the SQLite helper. The invalidation tracker watches push_message
 * so observers learn of changes. clearAllTables wipes the table and compacts the file, and pushDao
 * lazily builds one shared DAO.
 */
package com.torbedor.read.welriria.push.impl.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.push.PushMessageDao;
import app.push.PushMessageDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PvPushDatabase_Impl extends PvPushDatabase {
  /**
   * Volatile so the double-checked creation in pushDao publishes a fully built DAO to other
   * threads.
   */
  private volatile PushMessageDao dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate for schema version 2; the two hash strings passed after it are what Room compares
    // with the identity hash stored in room_master_table when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Creates push_message with 34 columns keyed by id; every column except field1 to field3
        // is NOT NULL, and booleans and counters are stored as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `push_message` (`id` TEXT NOT NULL, `pushId` TEXT NOT NULL, `pushBatchId` TEXT NOT NULL, `redirect` TEXT NOT NULL, `url` TEXT NOT NULL, `positionNumber` INTEGER NOT NULL, `contentId` TEXT NOT NULL, `title` TEXT NOT NULL, `body` TEXT NOT NULL, `image` TEXT NOT NULL, `foldStyleType` TEXT NOT NULL, `foldStyleImgUrl` TEXT NOT NULL, `foldStyleText` TEXT NOT NULL, `unfoldStyleText` TEXT NOT NULL, `soundName` TEXT NOT NULL, `pushChannelType` TEXT NOT NULL, `notificationType` TEXT NOT NULL, `unfoldStyleLayout` TEXT NOT NULL, `unfoldStyleImgUrl` TEXT NOT NULL, `icon` TEXT NOT NULL, `iconText` TEXT NOT NULL, `cachePush` INTEGER NOT NULL, `vibrate` INTEGER NOT NULL, `noClear` INTEGER NOT NULL, `priority` TEXT NOT NULL, `countdownSeconds` INTEGER NOT NULL, `clearHistory` INTEGER NOT NULL, `rawDataJson` TEXT NOT NULL, `rawNotificationJson` TEXT NOT NULL, `receivedTime` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `field1` TEXT, `field2` TEXT, `field3` TEXT, PRIMARY KEY(`id`))");
        // Room's bookkeeping table, holding the identity hash of the schema that built this file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id 42 keeps exactly one hash row, even if table
        // creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3f7385ac32be11eaa53e8ed21c17344f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `push_message`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase and the invalidation tracker are set before callbacks run, so callbacks that
      // query or observe the database see it ready.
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

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before a migration, Room's full-text sync triggers are removed; this schema declares no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected shape of push_message and compares it with what TableInfo.read finds
      // on disk; any difference fails validation, with both shapes in the message.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Sized for the 34 columns, and each entry must match the CREATE TABLE statement above
        // column for column.
        final HashMap<String, TableInfo.Column> _columnsPushMessage = new HashMap<String, TableInfo.Column>(34);
        // Only id has primary key position 1, and every other column has 0.
        _columnsPushMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("pushId", new TableInfo.Column("pushId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("pushBatchId", new TableInfo.Column("pushBatchId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("redirect", new TableInfo.Column("redirect", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("positionNumber", new TableInfo.Column("positionNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("contentId", new TableInfo.Column("contentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("foldStyleType", new TableInfo.Column("foldStyleType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("foldStyleImgUrl", new TableInfo.Column("foldStyleImgUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("foldStyleText", new TableInfo.Column("foldStyleText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("unfoldStyleText", new TableInfo.Column("unfoldStyleText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("soundName", new TableInfo.Column("soundName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("pushChannelType", new TableInfo.Column("pushChannelType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("notificationType", new TableInfo.Column("notificationType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("unfoldStyleLayout", new TableInfo.Column("unfoldStyleLayout", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("unfoldStyleImgUrl", new TableInfo.Column("unfoldStyleImgUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("iconText", new TableInfo.Column("iconText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("cachePush", new TableInfo.Column("cachePush", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("vibrate", new TableInfo.Column("vibrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("noClear", new TableInfo.Column("noClear", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("priority", new TableInfo.Column("priority", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("countdownSeconds", new TableInfo.Column("countdownSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("clearHistory", new TableInfo.Column("clearHistory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("rawDataJson", new TableInfo.Column("rawDataJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("rawNotificationJson", new TableInfo.Column("rawNotificationJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("receivedTime", new TableInfo.Column("receivedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // field1 to field3 are the only columns marked nullable, matching the TEXT columns created
        // without NOT NULL.
        _columnsPushMessage.put("field1", new TableInfo.Column("field1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("field2", new TableInfo.Column("field2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPushMessage.put("field3", new TableInfo.Column("field3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushMessage = new TableInfo("push_message", _columnsPushMessage, _foreignKeysPushMessage, _indicesPushMessage);
        final TableInfo _existingPushMessage = TableInfo.read(_db, "push_message");
        // An empty set of foreign keys and indices is also part of the expected shape, so an index
        // added to the file by other means fails this check.
        if (!_infoPushMessage.equals(_existingPushMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "push_message(com.torbedor.read.welriria.push.impl.db.PvPushMessageEntity).\n"
                  + " Expected:\n" + _infoPushMessage + "\n"
                  + " Found:\n" + _existingPushMessage);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3f7385ac32be11eaa53e8ed21c17344f", "e660921a3a86213cba00ac507145444a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * No shadow tables and no views, so only writes to push_message trigger invalidation.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "push_message");
  }

  /**
   * Must not run on the main thread; the delete runs inside a Room transaction so it commits or
   * rolls back as a whole.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `push_message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps sit in the finally block and run even if the delete fails; a full WAL
      // checkpoint writes the log back into the main file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped if one is still open on this
      // connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * No auto-migrations exist, so moving between versions relies on migrations supplied through the
   * configuration.
   */
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  /**
   * Declares the converters that the DAO implementation needs, so Room can check that they were
   * supplied.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PushMessageDao.class, PushMessageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Double-checked locking: the fast path returns the existing DAO without locking, and the
   * synchronized re-check makes sure only one instance is ever created.
   */
  @Override
  public PushMessageDao pushDao() {
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new PushMessageDaoImpl(this);
        }
        return dao;
      }
    }
  }
}
