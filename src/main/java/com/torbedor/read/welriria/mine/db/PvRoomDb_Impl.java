/*
 * Room database implementation holding a single table, video_history, at schema version 4. Room
 * calls createOpenHelper to build a RoomOpenHelper whose delegate creates, drops and validates
 * that table and stores the identity string in room_master_table. On open, the delegate also
 * records the database and starts the invalidation tracker that createInvalidationTracker
 * configured to watch video_history. clearAllTables empties the table, and getCollectionDao lazily
 * builds one shared VideoHistoryDaoImpl bound to this database. The CREATE statement, the
 * validation column map and the identity string describe the same schema, so a change to one has
 * to be matched in the others.
 */
package com.torbedor.read.welriria.mine.db;

import app.storage.VideoHistoryDao;
import app.storage.VideoHistoryDaoImpl;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room 数据库的具体实现类
 */
public final class PvRoomDb_Impl extends PvRoomDb {
  /**
   * Volatile so that a DAO published under the lock in getCollectionDao is seen fully built by
   * threads taking the unlocked fast path.
   */
  private volatile VideoHistoryDao videoHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 4 is compared by the open helper with the version stored in the database file. On a
    // mismatch it runs registered migrations or, where destructive fallback applies, calls
    // dropAllTables and then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // historyId is the primary key. The 24 columns through isVideoMockIxdaTra are NOT NULL and
        // the rest are nullable, which must match the notNull flags in onValidateSchema exactly or
        // validation fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `video_history` (`historyId` TEXT NOT NULL, `userId` TEXT NOT NULL, `video_code` TEXT NOT NULL, `video_title` TEXT NOT NULL, `video_desc` TEXT NOT NULL, `tags` TEXT NOT NULL, `category_id` TEXT NOT NULL, `category_name` TEXT NOT NULL, `bit_rate` INTEGER NOT NULL, `publish_time` TEXT NOT NULL, `duration` INTEGER NOT NULL, `first_frame_url` TEXT NOT NULL, `video_cover` TEXT NOT NULL, `video_w` INTEGER NOT NULL, `video_h` INTEGER NOT NULL, `video_size_type` TEXT NOT NULL, `video_url_type` INTEGER NOT NULL, `cp_id` INTEGER NOT NULL, `video_ext` TEXT NOT NULL, `watchTime` INTEGER NOT NULL, `watch_progress` INTEGER NOT NULL, `video_sort` INTEGER NOT NULL, `watch_duration` INTEGER NOT NULL, `isVideoMockIxdaTra` INTEGER NOT NULL, `field1` TEXT, `field2` TEXT, `field3` TEXT, `field4` TEXT, `field5` TEXT, `field6` TEXT, `field7` TEXT, `field8` TEXT, `field9` TEXT, `follow_status` INTEGER, `like_status` INTEGER, `collect_status` INTEGER, `like_count` INTEGER, `collect_count` INTEGER, `author_code` TEXT, `author_name` TEXT, `author_avatar` TEXT, `author_category_name` TEXT, `collection_code` TEXT, `collection_title` TEXT, `collection_type` TEXT, `collection_video_count` TEXT, `collection_desc` TEXT, `collection_cover` TEXT, `collection_publish_time` TEXT, `collection_update_time` TEXT, `collection_create_time` TEXT, `collection_record_number` TEXT, PRIMARY KEY(`historyId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the same string passed as the first hash argument below, so later opens can
        // recognise the schema. The two strings must change together.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '759c4515b3f64edd7d9b6b60d8e747ec')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `video_history`");
        // mCallbacks holds callbacks registered when the database was built and may be null when
        // none were. After the table is dropped, each callback is told about the destructive
        // migration.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set and the invalidation tracker initialised before the user callbacks run,
        // so those callbacks can already query and observe the database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Clears the FTS sync triggers before any migration runs, so migrations start without
        // them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The initial capacity of 52 equals the number of columns put below (the puts for
        // historyId through collection_record_number).
        final HashMap<String, TableInfo.Column> _columnsVideoHistory = new HashMap<String, TableInfo.Column>(52);
        // The fourth argument is the primary key position: 1 for historyId, and 0 for every other
        // column, meaning not part of the key. The third argument is notNull and mirrors NOT NULL
        // in the CREATE statement.
        _columnsVideoHistory.put("historyId", new TableInfo.Column("historyId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("video_code", new TableInfo.Column("video_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("video_title", new TableInfo.Column("video_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("video_desc", new TableInfo.Column("video_desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("category_name", new TableInfo.Column("category_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("bit_rate", new TableInfo.Column("bit_rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("publish_time", new TableInfo.Column("publish_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("first_frame_url", new TableInfo.Column("first_frame_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("video_cover", new TableInfo.Column("video_cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("video_w", new TableInfo.Column("video_w", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("video_h", new TableInfo.Column("video_h", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("video_size_type", new TableInfo.Column("video_size_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("video_url_type", new TableInfo.Column("video_url_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("cp_id", new TableInfo.Column("cp_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("video_ext", new TableInfo.Column("video_ext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("watchTime", new TableInfo.Column("watchTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("watch_progress", new TableInfo.Column("watch_progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("video_sort", new TableInfo.Column("video_sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("watch_duration", new TableInfo.Column("watch_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("isVideoMockIxdaTra", new TableInfo.Column("isVideoMockIxdaTra", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From field1 onward, notNull is false, matching the columns declared without NOT NULL.
        _columnsVideoHistory.put("field1", new TableInfo.Column("field1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("field2", new TableInfo.Column("field2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("field3", new TableInfo.Column("field3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("field4", new TableInfo.Column("field4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("field5", new TableInfo.Column("field5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("field6", new TableInfo.Column("field6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("field7", new TableInfo.Column("field7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("field8", new TableInfo.Column("field8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("field9", new TableInfo.Column("field9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("follow_status", new TableInfo.Column("follow_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("like_status", new TableInfo.Column("like_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collect_status", new TableInfo.Column("collect_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("like_count", new TableInfo.Column("like_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collect_count", new TableInfo.Column("collect_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("author_code", new TableInfo.Column("author_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("author_name", new TableInfo.Column("author_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("author_avatar", new TableInfo.Column("author_avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("author_category_name", new TableInfo.Column("author_category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collection_code", new TableInfo.Column("collection_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collection_title", new TableInfo.Column("collection_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collection_type", new TableInfo.Column("collection_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collection_video_count", new TableInfo.Column("collection_video_count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collection_desc", new TableInfo.Column("collection_desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collection_cover", new TableInfo.Column("collection_cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collection_publish_time", new TableInfo.Column("collection_publish_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collection_update_time", new TableInfo.Column("collection_update_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collection_create_time", new TableInfo.Column("collection_create_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoHistory.put("collection_record_number", new TableInfo.Column("collection_record_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The foreign key and index sets are empty because the table declares neither.
        // TableInfo.equals compares these sets too, so a database file with an extra index on
        // video_history fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoHistory = new TableInfo("video_history", _columnsVideoHistory, _foreignKeysVideoHistory, _indicesVideoHistory);
        // Reads the actual column, key and index layout of video_history from the open database,
        // to compare against the expected TableInfo.
        final TableInfo _existingVideoHistory = TableInfo.read(db, "video_history");
        // On any difference, the result carries the expected and found descriptions, and the open
        // helper refuses to open the database.
        if (! _infoVideoHistory.equals(_existingVideoHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "video_history(com.torbedor.read.welriria.mine.entity.PvVideoItemBean).\n"
                  + " Expected:\n" + _infoVideoHistory + "\n"
                  + " Found:\n" + _existingVideoHistory);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "759c4515b3f64edd7d9b6b60d8e747ec", "779cd9d6de99c9d09529f93a6cb9f89b");
    // The configured name selects the database file. A null name gives an in-memory database under
    // SupportSQLiteOpenHelper's rules.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views. Only video_history
    // is observed, so observers of that table are notified after writes to it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "video_history");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread unless Room was configured to allow it, since the
    // delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction. endTransaction sits in finally so the transaction is
      // closed even when the delete throws, and without setTransactionSuccessful the delete is
      // rolled back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `video_history`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL WAL checkpoint copies the write-ahead log back into the main file before VACUUM
      // compacts it. The cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller already holds an
      // outer transaction that endTransaction did not close.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so the list is empty and only migrations supplied at build
    // time apply.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migration specs are needed.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The list given for the VideoHistoryDao key is the one VideoHistoryDaoImpl supplies.
    _typeConvertersMap.put(VideoHistoryDao.class, VideoHistoryDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public VideoHistoryDao getCollectionDao() {
    // The fast path reads the volatile field without locking; the second check under the lock
    // ensures only one VideoHistoryDaoImpl is ever built.
    if (videoHistoryDao != null) {
      return videoHistoryDao;
    } else {
      synchronized(this) {
        if(videoHistoryDao == null) {
          // Passing this binds the DAO to this database instance, so its queries use this open
          // helper and invalidation tracker.
          videoHistoryDao = new VideoHistoryDaoImpl(this);
        }
        return videoHistoryDao;
      }
    }
  }
}
