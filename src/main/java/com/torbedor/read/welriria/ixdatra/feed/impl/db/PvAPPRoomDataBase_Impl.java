/*
 * A Room database with three tables (home_content, table_home_channel, history_progress) and one
 * DAO for each. createOpenHelper hands Room a delegate that creates, drops and checks these
 * tables, and passes each lifecycle event on to any registered callbacks. When the database opens,
 * the delegate stores the connection and starts invalidation tracking over the same three tables
 * that createInvalidationTracker lists. Each DAO getter builds its implementation once, under the
 * database instance's lock. clearAllTables deletes every row in one transaction, then checkpoints
 * the log and vacuums the file.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.db;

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

import app.history.HistoryProgressDao;
import app.history.HistoryProgressDaoImpl;
import app.history.HomeChannelDao;
import app.history.HomeChannelDaoImpl;
import app.history.HomeContentDao;
import app.history.HomeContentDaoImpl;

@SuppressWarnings("unchecked")
public final class PvAPPRoomDataBase_Impl extends PvAPPRoomDataBase {
  /**
   * Volatile so that the unlocked first read in getHomeContentDao sees a fully built instance once
   * another thread has set it.
   */
  private volatile HomeContentDao homeContentDao;

  /**
   * Holds the table_home_channel DAO and is filled lazily by getHomeChannelDao under the same lock
   * as the other DAO fields.
   */
  private volatile HomeChannelDao channelDao;

  /**
   * Holds the history_progress DAO and is filled lazily by getHistoryProgressDao.
   */
  private volatile HistoryProgressDao historyDao;

  /**
   * Room calls this to open the file: the delegate below decides what happens on create, open,
   * migrate and validate, and the returned helper is what actually opens SQLite.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 8 is the schema version. The first hash after the delegate must match the one that
    // createAllTables stores, or Room treats the on-disk schema as different.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // uid auto-increments, so a row inserted without a uid gets a new key. The NOT NULL
        // markers here must agree with the notNull flags in onValidateSchema, or validation fails
        // on the next open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `home_content` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel` TEXT NOT NULL, `id` TEXT, `type` INTEGER, `name` TEXT, `title` TEXT, `style` TEXT, `resourceType` TEXT, `componentType` TEXT, `showLimit` TEXT, `showLimitCount` INTEGER NOT NULL, `categoryId` INTEGER, `isCountDown` INTEGER, `moreUrl` TEXT, `moreTitle` TEXT, `popularCountShow` INTEGER, `shortPlayerList` TEXT, `items` TEXT, `displayTitle` INTEGER NOT NULL, `countdownSwitch` INTEGER NOT NULL, `mode` TEXT NOT NULL, `remainTime` INTEGER NOT NULL, `showInfo` TEXT NOT NULL)");
        // key is the sole primary key, so the table holds at most one row per key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_home_channel` (`key` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `icon` TEXT NOT NULL, `cateIds` TEXT NOT NULL, `sourceType` TEXT, `subNavs` TEXT, `contentType` TEXT, `filterOptions` TEXT, PRIMARY KEY(`key`))");
        // history_id is the primary key. All columns up to video_ext are NOT NULL, while field1 to
        // field9 may hold null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `history_progress` (`history_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `short_play_id` TEXT NOT NULL, `episode_id` TEXT NOT NULL, `watch_time` INTEGER NOT NULL, `watch_progress` INTEGER NOT NULL, `total` INTEGER NOT NULL, `watch_duration` INTEGER NOT NULL, `video_title` TEXT NOT NULL, `video_desc` TEXT NOT NULL, `tags` TEXT NOT NULL, `category_id` TEXT NOT NULL, `category_name` TEXT NOT NULL, `bit_rate` INTEGER NOT NULL, `publish_time` TEXT NOT NULL, `duration` INTEGER NOT NULL, `first_frame_url` TEXT NOT NULL, `video_cover` TEXT NOT NULL, `video_w` INTEGER NOT NULL, `video_h` INTEGER NOT NULL, `video_ext` TEXT NOT NULL, `field1` TEXT, `field2` TEXT, `field3` TEXT, `field4` TEXT, `field5` TEXT, `field6` TEXT, `field7` TEXT, `field8` TEXT, `field9` TEXT, PRIMARY KEY(`history_id`))");
        // Room's bookkeeping table. It is created after the entity tables and stays out of
        // dropAllTables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single fixed row, so a repeated create overwrites the stored
        // hash instead of adding a second one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '18e01d01ad008a37c1dacf4dc2c20a93')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only the three entity tables. The callbacks below are told about the destructive
        // migration only after the tables are gone.
        db.execSQL("DROP TABLE IF EXISTS `home_content`");
        db.execSQL("DROP TABLE IF EXISTS `table_home_channel`");
        db.execSQL("DROP TABLE IF EXISTS `history_progress`");
        // mCallbacks stays null when no callbacks were registered, so every callback loop in this
        // delegate checks for null first.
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
        // The connection is stored and tracking is started before user callbacks run, so a
        // callback that queries during onOpen works against a database that is already set up.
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
        // Runs before any migration step. It removes FTS sync triggers through DBUtil.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The capacity of 23 equals the number of columns. A primary-key position of 1 marks uid
        // as the only key column, and 0 marks every other column. The boolean is notNull: for
        // example showLimitCount is true while categoryId is false, matching the DDL above.
        final HashMap<String, TableInfo.Column> _columnsHomeContent = new HashMap<String, TableInfo.Column>(23);
        _columnsHomeContent.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("channel", new TableInfo.Column("channel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("style", new TableInfo.Column("style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("resourceType", new TableInfo.Column("resourceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("componentType", new TableInfo.Column("componentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("showLimit", new TableInfo.Column("showLimit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("showLimitCount", new TableInfo.Column("showLimitCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("isCountDown", new TableInfo.Column("isCountDown", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("moreUrl", new TableInfo.Column("moreUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("moreTitle", new TableInfo.Column("moreTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("popularCountShow", new TableInfo.Column("popularCountShow", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("shortPlayerList", new TableInfo.Column("shortPlayerList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("items", new TableInfo.Column("items", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("displayTitle", new TableInfo.Column("displayTitle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("countdownSwitch", new TableInfo.Column("countdownSwitch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("remainTime", new TableInfo.Column("remainTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHomeContent.put("showInfo", new TableInfo.Column("showInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expects no foreign keys and no indices on home_content. The sets for the other two
        // tables are empty in the same way.
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeContent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeContent = new TableInfo("home_content", _columnsHomeContent, _foreignKeysHomeContent, _indicesHomeContent);
        final TableInfo _existingHomeContent = TableInfo.read(db, "home_content");
        if (!_infoHomeContent.equals(_existingHomeContent)) {
          // The message names the table and the Java class mapped to it, then prints the expected
          // and the actual layout to help find which column differs.
          return new RoomOpenHelper.ValidationResult(false, "home_content(com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.entity.PvHomeContentEntity).\n"
                  + " Expected:\n" + _infoHomeContent + "\n"
                  + " Found:\n" + _existingHomeContent);
        }
        // 9 columns, with key as the single primary-key column.
        final HashMap<String, TableInfo.Column> _columnsTableHomeChannel = new HashMap<String, TableInfo.Column>(9);
        _columnsTableHomeChannel.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableHomeChannel.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableHomeChannel.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableHomeChannel.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableHomeChannel.put("cateIds", new TableInfo.Column("cateIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableHomeChannel.put("sourceType", new TableInfo.Column("sourceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableHomeChannel.put("subNavs", new TableInfo.Column("subNavs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableHomeChannel.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableHomeChannel.put("filterOptions", new TableInfo.Column("filterOptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableHomeChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableHomeChannel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableHomeChannel = new TableInfo("table_home_channel", _columnsTableHomeChannel, _foreignKeysTableHomeChannel, _indicesTableHomeChannel);
        final TableInfo _existingTableHomeChannel = TableInfo.read(db, "table_home_channel");
        if (!_infoTableHomeChannel.equals(_existingTableHomeChannel)) {
          return new RoomOpenHelper.ValidationResult(false, "table_home_channel(com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel).\n"
                  + " Expected:\n" + _infoTableHomeChannel + "\n"
                  + " Found:\n" + _existingTableHomeChannel);
        }
        // 30 columns: history_id is the key, 20 more are NOT NULL, and the nine spare fieldN
        // columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsHistoryProgress = new HashMap<String, TableInfo.Column>(30);
        _columnsHistoryProgress.put("history_id", new TableInfo.Column("history_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("short_play_id", new TableInfo.Column("short_play_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("episode_id", new TableInfo.Column("episode_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("watch_time", new TableInfo.Column("watch_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("watch_progress", new TableInfo.Column("watch_progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("total", new TableInfo.Column("total", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("watch_duration", new TableInfo.Column("watch_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("video_title", new TableInfo.Column("video_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("video_desc", new TableInfo.Column("video_desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("category_name", new TableInfo.Column("category_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("bit_rate", new TableInfo.Column("bit_rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("publish_time", new TableInfo.Column("publish_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("first_frame_url", new TableInfo.Column("first_frame_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("video_cover", new TableInfo.Column("video_cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("video_w", new TableInfo.Column("video_w", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("video_h", new TableInfo.Column("video_h", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("video_ext", new TableInfo.Column("video_ext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("field1", new TableInfo.Column("field1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("field2", new TableInfo.Column("field2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("field3", new TableInfo.Column("field3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("field4", new TableInfo.Column("field4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("field5", new TableInfo.Column("field5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("field6", new TableInfo.Column("field6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("field7", new TableInfo.Column("field7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("field8", new TableInfo.Column("field8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryProgress.put("field9", new TableInfo.Column("field9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryProgress = new TableInfo("history_progress", _columnsHistoryProgress, _foreignKeysHistoryProgress, _indicesHistoryProgress);
        final TableInfo _existingHistoryProgress = TableInfo.read(db, "history_progress");
        if (!_infoHistoryProgress.equals(_existingHistoryProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "history_progress(com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.entity.PvHistoryProgressEntity).\n"
                  + " Expected:\n" + _infoHistoryProgress + "\n"
                  + " Found:\n" + _existingHistoryProgress);
        }
        // Reached only when all three tables matched, so the open can continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "18e01d01ad008a37c1dacf4dc2c20a93", "3bc759a7a38f6a5942ea49473212deb7");
    // The database file name comes from the Room configuration, and the callback above is attached
    // so that opening the helper triggers the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite helper backs the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty. The tracker watches exactly
    // the three entity tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "home_content","table_home_channel","history_progress");
  }

  @Override
  public void clearAllTables() {
    // Blocks use on the main thread, because the deletes and the VACUUM below can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All three deletes share one transaction, so a failure partway through leaves every table
    // unchanged.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `home_content`");
      _db.execSQL("DELETE FROM `table_home_channel`");
      _db.execSQL("DELETE FROM `history_progress`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally, so the transaction is closed even if a delete throws. The
      // checkpoint then moves the write-ahead log into the main file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so the step is skipped while an outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations exist, so the list is empty.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: no auto-migration specs are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports. The history DAO
    // supplies its list through getDependencies instead of getRequiredConverters.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HomeContentDao.class, HomeContentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(HomeChannelDao.class, HomeChannelDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(HistoryProgressDao.class, HistoryProgressDaoImpl.getDependencies());
    return _typeConvertersMap;
  }

  /**
   * Double-checked locking: once set, the unlocked read returns fast, and the locked re-check
   * makes sure only one HomeContentDaoImpl is ever created.
   */
  @Override
  public HomeContentDao getHomeContentDao() {
    if (homeContentDao != null) {
      return homeContentDao;
    } else {
      synchronized(this) {
        if(homeContentDao == null) {
          // The DAO receives this database and runs its queries through it.
          homeContentDao = new HomeContentDaoImpl(this);
        }
        return homeContentDao;
      }
    }
  }

  /**
   * Same lazy single-instance pattern, yielding one HomeChannelDaoImpl.
   */
  @Override
  public HomeChannelDao getHomeChannelDao() {
    if (channelDao != null) {
      return channelDao;
    } else {
      synchronized(this) {
        if(channelDao == null) {
          // Built only once. Later calls return it from the unlocked check above.
          channelDao = new HomeChannelDaoImpl(this);
        }
        return channelDao;
      }
    }
  }

  /**
   * Uses the same double-checked pattern and the same instance lock as the other getters, so
   * creating one DAO briefly blocks creating the others.
   */
  @Override
  public HistoryProgressDao getHistoryProgressDao() {
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          // Created on the first call only. Every later call returns the same
          // HistoryProgressDaoImpl.
          historyDao = new HistoryProgressDaoImpl(this);
        }
        return historyDao;
      }
    }
  }
}
