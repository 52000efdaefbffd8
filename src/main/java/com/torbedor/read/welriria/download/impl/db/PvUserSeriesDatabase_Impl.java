/*
 * Builds the Room-backed SQLite store for series, episodes, per-user episode state, subtitles and
 * video variants, and hands out one shared DAO instance per DAO type. createOpenHelper wraps a
 * delegate that creates the six tables and their indexes, turns on foreign keys at each open, and
 * checks the on-disk schema against an expected description. The open fails if the stored identity
 * hash or the schema does not match. createInvalidationTracker registers the same six table names
 * so observers learn of writes, and clearAllTables empties them in one transaction. The DAOs are
 * built lazily, all lock on this database object, and each receives it in its constructor.
 */
package com.torbedor.read.welriria.download.impl.db;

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

import app.dao.EpisodeDao;
import app.dao.EpisodeSubtitleDao;
import app.dao.EpisodeSubtitleDaoImpl;
import app.dao.EpisodeUserDao;
import app.dao.EpisodeUsrDaoImpl;
import app.dao.EpisodeVideoResourceDao;
import app.dao.EpisodeVideoResourceDaoImpl;
import app.dao.LordeRexDao;
import app.dao.LordeRexDaoImpl;
import app.dao.LordeRexUserDao;
import app.dao.EpisodeDaoImpl;
import app.dao.LordeRexUserDaoImpl;

/**
 * Room database for schema version 1 with no automatic migrations. The six volatile fields cache
 * DAO instances that are built on first request and then reused for the life of this object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PvUserSeriesDatabase_Impl extends PvUserSeriesDatabase {
  // Cached LordeRexDaoImpl, null until getTaskDao first builds it. volatile lets the unlocked
  // first read in the getter see an instance that another thread published inside the lock.
  private volatile LordeRexDao lordeRexDao;

  // Cached LordeRexUserDaoImpl, null until getCacheDao builds it.
  private volatile LordeRexUserDao lordeRexUserDao;

  // Cached EpisodeDaoImpl, null until getSeriesDao builds it.
  private volatile EpisodeDao episodeDao;

  // Cached EpisodeUsrDaoImpl, null until getDownloadDao builds it.
  private volatile EpisodeUserDao episodeUserDao;

  // Cached EpisodeSubtitleDaoImpl, null until getEpisodeDao builds it.
  private volatile EpisodeSubtitleDao episodeSubtitleDao;

  // Cached EpisodeVideoResourceDaoImpl, null until getProgressDao builds it.
  private volatile EpisodeVideoResourceDao episodeVideoResourceDao;

  // Called by Room while the database is being set up. Wraps the schema delegate below in a
  // RoomOpenHelper callback, then asks the configured factory for a helper bound to
  // configuration.name. Under the standard SupportSQLiteOpenHelper rules, a null name gives an
  // in-memory database.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. RoomOpenHelper calls createAllTables for a new file.
    // For an older version it runs the configured migrations and then onValidateSchema. On each
    // open it compares the hash in room_master_table with the first string passed at the end of
    // this constructor.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Creates every table and index for a fresh file, parents before children, then records the
      // identity hash. Tracing the cascades from one short_series delete: its short_series_usr
      // rows go, which removes their episode_usr rows and then their episode_video_resource rows.
      // Its episode rows also go, and through them their episode_subtitle rows.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Series table keyed by a text id. NOT NULL on the count, status, flag and mode columns
        // means each insert must supply them, while name, cover, desc and ext1 to ext9 may be
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `short_series` (`id` TEXT NOT NULL, `name` TEXT, `cover` TEXT, `desc` TEXT, `curEpisodeCount` INTEGER NOT NULL, `targetEpisodeCount` INTEGER NOT NULL, `startChargePoint` INTEGER NOT NULL, `onlineStatus` INTEGER NOT NULL, `completeStatus` INTEGER NOT NULL, `collectCount` INTEGER NOT NULL, `mode` TEXT NOT NULL, `unlimitedAdUnlock` INTEGER NOT NULL, `vipDramaFlag` INTEGER NOT NULL, `ext1` TEXT, `ext2` TEXT, `ext3` TEXT, `ext4` TEXT, `ext5` TEXT, `ext6` TEXT, `ext7` TEXT, `ext8` TEXT, `ext9` TEXT, PRIMARY KEY(`id`))");
        // One row per user per series, keyed by (usr, lordeRexId). The series row must exist
        // before insert, and deleting it removes every user's row for that series.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `short_series_usr` (`usr` TEXT NOT NULL, `lordeRexId` TEXT NOT NULL, `progressOrder` INTEGER NOT NULL, `collectStatus` INTEGER NOT NULL, `vipDesc` TEXT NOT NULL, `ext1` TEXT, `ext2` TEXT, `ext3` TEXT, `ext4` TEXT, `ext5` TEXT, `ext6` TEXT, `ext7` TEXT, `ext8` TEXT, `ext9` TEXT, PRIMARY KEY(`usr`, `lordeRexId`), FOREIGN KEY(`lordeRexId`) REFERENCES `short_series`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Lets queries that filter on usr alone use an index.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_short_series_usr_usr` ON `short_series_usr` (`usr`)");
        // Lets the ON DELETE CASCADE from short_series find child rows by lordeRexId without
        // scanning the whole table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_short_series_usr_lordeRexId` ON `short_series_usr` (`lordeRexId`)");
        // Each episode belongs to one series through lordeRexId, which must name an existing
        // short_series id while foreign keys are on. The column order is quoted with backticks
        // because ORDER is an SQL keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episode` (`id` TEXT NOT NULL, `lordeRexId` TEXT NOT NULL, `order` INTEGER NOT NULL, `name` TEXT, `cover` TEXT, `duration` INTEGER NOT NULL, `desc` TEXT, `likeCount` INTEGER NOT NULL, `playFormat` TEXT, `ext1` TEXT, `ext2` TEXT, `ext3` TEXT, `ext4` TEXT, `ext5` TEXT, `ext6` TEXT, `ext7` TEXT, `ext8` TEXT, `ext9` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`lordeRexId`) REFERENCES `short_series`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_lordeRexId` ON `episode` (`lordeRexId`)");
        // At most one episode per position within a series. With an episode already at lordeRexId
        // s1 and order 3, inserting another with s1 and 3 violates this index.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episode_lordeRexId_order` ON `episode` (`lordeRexId`, `order`)");
        // A row here needs a short_series_usr row with the same usr and lordeRexId. Deleting
        // that row cascades to this table. There is no foreign key to episode, so deleting an
        // episode row leaves this user's episode rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episode_usr` (`usr` TEXT NOT NULL, `episodeId` TEXT NOT NULL, `lordeRexId` TEXT NOT NULL, `likeStatus` INTEGER NOT NULL, `playUrl` TEXT, `playUrl265` TEXT, `canPlay` INTEGER NOT NULL, `unlockType` INTEGER NOT NULL, `price` INTEGER NOT NULL, `priceRmb` REAL NOT NULL, `drmToken` TEXT, `drmType` TEXT, `drmSign` TEXT, `ext1` TEXT, `ext2` TEXT, `ext3` TEXT, `ext4` TEXT, `ext5` TEXT, `ext6` TEXT, `ext7` TEXT, `ext8` TEXT, `ext9` TEXT, PRIMARY KEY(`usr`, `episodeId`), FOREIGN KEY(`usr`, `lordeRexId`) REFERENCES `short_series_usr`(`usr`, `lordeRexId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_usr_usr` ON `episode_usr` (`usr`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_usr_episodeId` ON `episode_usr` (`episodeId`)");
        // Unique on the same pair as the primary key, so a second row with the same usr and
        // episodeId is rejected.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episode_usr_usr_episodeId` ON `episode_usr` (`usr`, `episodeId`)");
        // Matches the foreign key columns, so the cascade from short_series_usr finds one user's
        // rows for one series through this index.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_usr_usr_lordeRexId` ON `episode_usr` (`usr`, `lordeRexId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_usr_lordeRexId` ON `episode_usr` (`lordeRexId`)");
        // One subtitle per row, keyed by urlFileHash. Every column except ext1 to ext9 is
        // required. Each row hangs off an episode id and is removed when that episode is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episode_subtitle` (`urlFileHash` TEXT NOT NULL, `episodeId` TEXT NOT NULL, `subId` INTEGER NOT NULL, `format` TEXT NOT NULL, `language` TEXT NOT NULL, `languageId` INTEGER NOT NULL, `url` TEXT NOT NULL, `displayLanguage` TEXT NOT NULL, `ext1` TEXT, `ext2` TEXT, `ext3` TEXT, `ext4` TEXT, `ext5` TEXT, `ext6` TEXT, `ext7` TEXT, `ext8` TEXT, `ext9` TEXT, PRIMARY KEY(`urlFileHash`), FOREIGN KEY(`episodeId`) REFERENCES `episode`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_subtitle_episodeId` ON `episode_subtitle` (`episodeId`)");
        // At most one subtitle per language per episode. Episode e1 can hold languageId 2 once; a
        // second row for e1 and 2 fails even with a different urlFileHash.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episode_subtitle_episodeId_languageId` ON `episode_subtitle` (`episodeId`, `languageId`)");
        // One playable variant per user, episode, definition and codec. The composite foreign key
        // needs a matching episode_usr row with the same usr and episodeId, so that row must be
        // saved first. Deleting it removes all its variants.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episode_video_resource` (`usr` TEXT NOT NULL, `episodeId` TEXT NOT NULL, `definition` TEXT NOT NULL, `codec` TEXT NOT NULL, `bitrate` INTEGER NOT NULL, `format` TEXT NOT NULL, `height` INTEGER NOT NULL, `width` INTEGER NOT NULL, `isVip` INTEGER NOT NULL, `playUrl` TEXT NOT NULL, `quality` TEXT NOT NULL, `size` INTEGER NOT NULL, `ext1` TEXT, `ext2` TEXT, `ext3` TEXT, `ext4` TEXT, `ext5` TEXT, `ext6` TEXT, `ext7` TEXT, `ext8` TEXT, `ext9` TEXT, PRIMARY KEY(`usr`, `episodeId`, `definition`, `codec`), FOREIGN KEY(`usr`, `episodeId`) REFERENCES `episode_usr`(`usr`, `episodeId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_video_resource_usr` ON `episode_video_resource` (`usr`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_video_resource_episodeId` ON `episode_video_resource` (`episodeId`)");
        // Covers the foreign key pair, so the cascade from episode_usr finds the variants of one
        // user's episode by index.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_video_resource_usr_episodeId` ON `episode_video_resource` (`usr`, `episodeId`)");
        // Unique on the full primary key. The same four values twice are rejected, while a second
        // codec for the same definition is a separate, allowed row.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episode_video_resource_usr_episodeId_definition_codec` ON `episode_video_resource` (`usr`, `episodeId`, `definition`, `codec`)");
        // room_master_table holds the identity hash that RoomOpenHelper reads back when the file
        // is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id makes INSERT OR REPLACE overwrite a single row instead of adding more. This
        // string must equal the first hash passed to RoomOpenHelper below; if they differ, opening
        // the file fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'edd142e6744f97476706052c951431fb')");
      }

      // Used for destructive migration. Drops the six data tables but leaves room_master_table,
      // since createAllTables rewrites its row afterwards. Then each registered callback is told
      // through onDestructiveMigration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `short_series`");
        _db.execSQL("DROP TABLE IF EXISTS `short_series_usr`");
        _db.execSQL("DROP TABLE IF EXISTS `episode`");
        _db.execSQL("DROP TABLE IF EXISTS `episode_usr`");
        _db.execSQL("DROP TABLE IF EXISTS `episode_subtitle`");
        _db.execSQL("DROP TABLE IF EXISTS `episode_video_resource`");
        // mCallbacks is null when no callback was registered, so the loop is guarded. The same
        // guard appears in onCreate and onOpen.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs for a new file after the tables exist. It only forwards to the registered callbacks
      // in registration order, so callback code sees the full schema.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set first so that the tracker set-up and the callbacks below can reach the open
        // connection through the database object.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection before any callback runs, so writes
        // made from a callback can already be observed.
        internalInitInvalidationTracker(_db);
        // Callbacks run last, once foreign keys are on and tracking is ready.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called before migrations run. Removes any FTS sync triggers Room created; no table in
      // createAllTables is FTS, so there may be nothing to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table on disk with the expected definition, in creation order, and returns
      // on the first mismatch. A false result makes the open fail with the Expected/Found text.
      // Column arguments are name, type, notNull, primary key position and default value. Position
      // is 1-based within the primary key and 0 when the column is not part of it. Example:
      // short_series_usr has PRIMARY KEY(usr, lordeRexId), so usr is 1 and lordeRexId is 2.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity of 22 equals this table's column count: id, 12 named columns and
        // ext1 to ext9. It is only a sizing hint; the put calls decide what is compared.
        final HashMap<String, TableInfo.Column> _columnsLordeRex = new HashMap<String, TableInfo.Column>(22);
        // id is required and takes position 1 of the one-column primary key. Every other column of
        // short_series has position 0.
        _columnsLordeRex.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("curEpisodeCount", new TableInfo.Column("curEpisodeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("targetEpisodeCount", new TableInfo.Column("targetEpisodeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("startChargePoint", new TableInfo.Column("startChargePoint", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("onlineStatus", new TableInfo.Column("onlineStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("completeStatus", new TableInfo.Column("completeStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("collectCount", new TableInfo.Column("collectCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Besides id, mode is the only required TEXT column of short_series. Inserting null for it
        // fails under the NOT NULL in createAllTables.
        _columnsLordeRex.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("unlimitedAdUnlock", new TableInfo.Column("unlimitedAdUnlock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("vipDramaFlag", new TableInfo.Column("vipDramaFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("ext1", new TableInfo.Column("ext1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("ext2", new TableInfo.Column("ext2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("ext3", new TableInfo.Column("ext3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("ext4", new TableInfo.Column("ext4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("ext5", new TableInfo.Column("ext5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("ext6", new TableInfo.Column("ext6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("ext7", new TableInfo.Column("ext7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("ext8", new TableInfo.Column("ext8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRex.put("ext9", new TableInfo.Column("ext9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // short_series references no other table and has no secondary index, so both sets are
        // empty. The table on disk must likewise have none, or the comparison fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLordeRex = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLordeRex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLordeRex = new TableInfo("short_series", _columnsLordeRex, _foreignKeysLordeRex, _indicesLordeRex);
        final TableInfo _existingLordeRex = TableInfo.read(_db, "short_series");
        // Any difference in columns, keys or indexes fails here before later tables are checked.
        // An index added on disk without a matching entry above also counts as a difference.
        if (!_infoLordeRex.equals(_existingLordeRex)) {
          return new RoomOpenHelper.ValidationResult(false, "short_series(com.torbedor.read.welriria.download.impl.db.entity.PvLordeRexEntity).\n"
                  + " Expected:\n" + _infoLordeRex + "\n"
                  + " Found:\n" + _existingLordeRex);
        }
        // 14 columns: usr, lordeRexId, progressOrder, collectStatus, vipDesc and ext1 to ext9.
        final HashMap<String, TableInfo.Column> _columnsLordeRexUsr = new HashMap<String, TableInfo.Column>(14);
        _columnsLordeRexUsr.put("usr", new TableInfo.Column("usr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // lordeRexId is the second primary key column, and it also carries the foreign key to
        // short_series below.
        _columnsLordeRexUsr.put("lordeRexId", new TableInfo.Column("lordeRexId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("progressOrder", new TableInfo.Column("progressOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("collectStatus", new TableInfo.Column("collectStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // vipDesc is required text, so inserts must supply a non-null value, even if it is empty.
        _columnsLordeRexUsr.put("vipDesc", new TableInfo.Column("vipDesc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("ext1", new TableInfo.Column("ext1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("ext2", new TableInfo.Column("ext2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("ext3", new TableInfo.Column("ext3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("ext4", new TableInfo.Column("ext4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("ext5", new TableInfo.Column("ext5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("ext6", new TableInfo.Column("ext6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("ext7", new TableInfo.Column("ext7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("ext8", new TableInfo.Column("ext8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLordeRexUsr.put("ext9", new TableInfo.Column("ext9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLordeRexUsr = new HashSet<TableInfo.ForeignKey>(1);
        // The argument order is referenced table, on-delete action, on-update action, local
        // columns, referenced columns. So CASCADE here stands for ON DELETE CASCADE and NO ACTION
        // for ON UPDATE.
        _foreignKeysLordeRexUsr.add(new TableInfo.ForeignKey("short_series", "CASCADE", "NO ACTION", Arrays.asList("lordeRexId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLordeRexUsr = new HashSet<TableInfo.Index>(2);
        // The index arguments are name, unique flag, columns and sort orders. false matches a
        // plain CREATE INDEX, and the ASC list holds one entry per column.
        _indicesLordeRexUsr.add(new TableInfo.Index("index_short_series_usr_usr", false, Arrays.asList("usr"), Arrays.asList("ASC")));
        _indicesLordeRexUsr.add(new TableInfo.Index("index_short_series_usr_lordeRexId", false, Arrays.asList("lordeRexId"), Arrays.asList("ASC")));
        final TableInfo _infoLordeRexUsr = new TableInfo("short_series_usr", _columnsLordeRexUsr, _foreignKeysLordeRexUsr, _indicesLordeRexUsr);
        final TableInfo _existingLordeRexUsr = TableInfo.read(_db, "short_series_usr");
        if (!_infoLordeRexUsr.equals(_existingLordeRexUsr)) {
          return new RoomOpenHelper.ValidationResult(false, "short_series_usr(com.torbedor.read.welriria.download.impl.db.entity.PvLordeRexUsrTable).\n"
                  + " Expected:\n" + _infoLordeRexUsr + "\n"
                  + " Found:\n" + _existingLordeRexUsr);
        }
        // 18 columns: nine named ones from id to playFormat, plus ext1 to ext9.
        final HashMap<String, TableInfo.Column> _columnsEpisode = new HashMap<String, TableInfo.Column>(18);
        _columnsEpisode.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // lordeRexId is required but outside the key, so its position is 0; the key of episode is
        // id alone.
        _columnsEpisode.put("lordeRexId", new TableInfo.Column("lordeRexId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Listed under the bare name order. The backticks in the CREATE statement are only SQL
        // quoting and are not part of the name.
        _columnsEpisode.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("playFormat", new TableInfo.Column("playFormat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("ext1", new TableInfo.Column("ext1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("ext2", new TableInfo.Column("ext2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("ext3", new TableInfo.Column("ext3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("ext4", new TableInfo.Column("ext4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("ext5", new TableInfo.Column("ext5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("ext6", new TableInfo.Column("ext6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("ext7", new TableInfo.Column("ext7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("ext8", new TableInfo.Column("ext8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisode.put("ext9", new TableInfo.Column("ext9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisode = new HashSet<TableInfo.ForeignKey>(1);
        // Same parent and actions as the key of short_series_usr, so a series delete reaches
        // episode directly as well as through the per-user table.
        _foreignKeysEpisode.add(new TableInfo.ForeignKey("short_series", "CASCADE", "NO ACTION", Arrays.asList("lordeRexId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesEpisode = new HashSet<TableInfo.Index>(2);
        _indicesEpisode.add(new TableInfo.Index("index_episode_lordeRexId", false, Arrays.asList("lordeRexId"), Arrays.asList("ASC")));
        // Unique flag true matches the UNIQUE index on (lordeRexId, order).
        _indicesEpisode.add(new TableInfo.Index("index_episode_lordeRexId_order", true, Arrays.asList("lordeRexId","order"), Arrays.asList("ASC","ASC")));
        final TableInfo _infoEpisode = new TableInfo("episode", _columnsEpisode, _foreignKeysEpisode, _indicesEpisode);
        final TableInfo _existingEpisode = TableInfo.read(_db, "episode");
        if (!_infoEpisode.equals(_existingEpisode)) {
          return new RoomOpenHelper.ValidationResult(false, "episode(com.torbedor.read.welriria.download.impl.db.entity.PvEpisodeEntity).\n"
                  + " Expected:\n" + _infoEpisode + "\n"
                  + " Found:\n" + _existingEpisode);
        }
        // 22 columns: 13 named ones from usr to drmSign, plus ext1 to ext9.
        final HashMap<String, TableInfo.Column> _columnsEpisodeUsr = new HashMap<String, TableInfo.Column>(22);
        _columnsEpisodeUsr.put("usr", new TableInfo.Column("usr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The key is usr at position 1 and episodeId at position 2. lordeRexId is required but
        // outside the key; it is used only by the foreign key and the indexes.
        _columnsEpisodeUsr.put("episodeId", new TableInfo.Column("episodeId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("lordeRexId", new TableInfo.Column("lordeRexId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("likeStatus", new TableInfo.Column("likeStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("playUrl", new TableInfo.Column("playUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("playUrl265", new TableInfo.Column("playUrl265", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("canPlay", new TableInfo.Column("canPlay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("unlockType", new TableInfo.Column("unlockType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // priceRmb is the only REAL column in the schema. Changing its type on one side alone,
        // here or in createAllTables, fails this check.
        _columnsEpisodeUsr.put("priceRmb", new TableInfo.Column("priceRmb", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("drmToken", new TableInfo.Column("drmToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("drmType", new TableInfo.Column("drmType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("drmSign", new TableInfo.Column("drmSign", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("ext1", new TableInfo.Column("ext1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("ext2", new TableInfo.Column("ext2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("ext3", new TableInfo.Column("ext3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("ext4", new TableInfo.Column("ext4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("ext5", new TableInfo.Column("ext5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("ext6", new TableInfo.Column("ext6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("ext7", new TableInfo.Column("ext7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("ext8", new TableInfo.Column("ext8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeUsr.put("ext9", new TableInfo.Column("ext9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodeUsr = new HashSet<TableInfo.ForeignKey>(1);
        // Composite key: column lists pair by position, so usr → usr and lordeRexId →
        // lordeRexId.
        _foreignKeysEpisodeUsr.add(new TableInfo.ForeignKey("short_series_usr", "CASCADE", "NO ACTION", Arrays.asList("usr","lordeRexId"), Arrays.asList("usr","lordeRexId")));
        // Five indexes, matching the five CREATE INDEX statements for episode_usr one for one.
        final HashSet<TableInfo.Index> _indicesEpisodeUsr = new HashSet<TableInfo.Index>(5);
        _indicesEpisodeUsr.add(new TableInfo.Index("index_episode_usr_usr", false, Arrays.asList("usr"), Arrays.asList("ASC")));
        _indicesEpisodeUsr.add(new TableInfo.Index("index_episode_usr_episodeId", false, Arrays.asList("episodeId"), Arrays.asList("ASC")));
        // Marked unique, matching CREATE UNIQUE INDEX on usr and episodeId.
        _indicesEpisodeUsr.add(new TableInfo.Index("index_episode_usr_usr_episodeId", true, Arrays.asList("usr","episodeId"), Arrays.asList("ASC","ASC")));
        _indicesEpisodeUsr.add(new TableInfo.Index("index_episode_usr_usr_lordeRexId", false, Arrays.asList("usr","lordeRexId"), Arrays.asList("ASC","ASC")));
        _indicesEpisodeUsr.add(new TableInfo.Index("index_episode_usr_lordeRexId", false, Arrays.asList("lordeRexId"), Arrays.asList("ASC")));
        final TableInfo _infoEpisodeUsr = new TableInfo("episode_usr", _columnsEpisodeUsr, _foreignKeysEpisodeUsr, _indicesEpisodeUsr);
        final TableInfo _existingEpisodeUsr = TableInfo.read(_db, "episode_usr");
        if (!_infoEpisodeUsr.equals(_existingEpisodeUsr)) {
          return new RoomOpenHelper.ValidationResult(false, "episode_usr(com.torbedor.read.welriria.download.impl.db.entity.PvEpisodeUsrTable).\n"
                  + " Expected:\n" + _infoEpisodeUsr + "\n"
                  + " Found:\n" + _existingEpisodeUsr);
        }
        // 17 columns: eight named ones from urlFileHash to displayLanguage, plus ext1 to ext9.
        final HashMap<String, TableInfo.Column> _columnsEpisodeSubtitle = new HashMap<String, TableInfo.Column>(17);
        // The primary key is urlFileHash alone. episodeId and languageId keep position 0 even
        // though together they form a unique index.
        _columnsEpisodeSubtitle.put("urlFileHash", new TableInfo.Column("urlFileHash", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("episodeId", new TableInfo.Column("episodeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("subId", new TableInfo.Column("subId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("format", new TableInfo.Column("format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("language", new TableInfo.Column("language", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("languageId", new TableInfo.Column("languageId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("displayLanguage", new TableInfo.Column("displayLanguage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("ext1", new TableInfo.Column("ext1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("ext2", new TableInfo.Column("ext2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("ext3", new TableInfo.Column("ext3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("ext4", new TableInfo.Column("ext4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("ext5", new TableInfo.Column("ext5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("ext6", new TableInfo.Column("ext6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("ext7", new TableInfo.Column("ext7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("ext8", new TableInfo.Column("ext8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeSubtitle.put("ext9", new TableInfo.Column("ext9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodeSubtitle = new HashSet<TableInfo.ForeignKey>(1);
        // The local episodeId points at episode.id, so deleting an episode removes its subtitles.
        _foreignKeysEpisodeSubtitle.add(new TableInfo.ForeignKey("episode", "CASCADE", "NO ACTION", Arrays.asList("episodeId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesEpisodeSubtitle = new HashSet<TableInfo.Index>(2);
        _indicesEpisodeSubtitle.add(new TableInfo.Index("index_episode_subtitle_episodeId", false, Arrays.asList("episodeId"), Arrays.asList("ASC")));
        _indicesEpisodeSubtitle.add(new TableInfo.Index("index_episode_subtitle_episodeId_languageId", true, Arrays.asList("episodeId","languageId"), Arrays.asList("ASC","ASC")));
        final TableInfo _infoEpisodeSubtitle = new TableInfo("episode_subtitle", _columnsEpisodeSubtitle, _foreignKeysEpisodeSubtitle, _indicesEpisodeSubtitle);
        final TableInfo _existingEpisodeSubtitle = TableInfo.read(_db, "episode_subtitle");
        if (!_infoEpisodeSubtitle.equals(_existingEpisodeSubtitle)) {
          return new RoomOpenHelper.ValidationResult(false, "episode_subtitle(com.torbedor.read.welriria.download.impl.db.entity.PvEpisodeSubtitleEntity).\n"
                  + " Expected:\n" + _infoEpisodeSubtitle + "\n"
                  + " Found:\n" + _existingEpisodeSubtitle);
        }
        // 21 columns: 12 named ones from usr to size, plus ext1 to ext9.
        final HashMap<String, TableInfo.Column> _columnsEpisodeVideoResource = new HashMap<String, TableInfo.Column>(21);
        _columnsEpisodeVideoResource.put("usr", new TableInfo.Column("usr", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("episodeId", new TableInfo.Column("episodeId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // Positions 1 to 4 follow the order of PRIMARY KEY(usr, episodeId, definition, codec).
        // Swapping two positions here without changing the CREATE statement fails validation.
        _columnsEpisodeVideoResource.put("definition", new TableInfo.Column("definition", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("codec", new TableInfo.Column("codec", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("format", new TableInfo.Column("format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("isVip", new TableInfo.Column("isVip", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("playUrl", new TableInfo.Column("playUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("quality", new TableInfo.Column("quality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("ext1", new TableInfo.Column("ext1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("ext2", new TableInfo.Column("ext2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("ext3", new TableInfo.Column("ext3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("ext4", new TableInfo.Column("ext4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("ext5", new TableInfo.Column("ext5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("ext6", new TableInfo.Column("ext6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("ext7", new TableInfo.Column("ext7", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("ext8", new TableInfo.Column("ext8", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodeVideoResource.put("ext9", new TableInfo.Column("ext9", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodeVideoResource = new HashSet<TableInfo.ForeignKey>(1);
        // The referenced pair is the full primary key of episode_usr. SQLite requires that for a
        // composite parent key, so changing that key breaks this reference.
        _foreignKeysEpisodeVideoResource.add(new TableInfo.ForeignKey("episode_usr", "CASCADE", "NO ACTION", Arrays.asList("usr","episodeId"), Arrays.asList("usr","episodeId")));
        final HashSet<TableInfo.Index> _indicesEpisodeVideoResource = new HashSet<TableInfo.Index>(4);
        _indicesEpisodeVideoResource.add(new TableInfo.Index("index_episode_video_resource_usr", false, Arrays.asList("usr"), Arrays.asList("ASC")));
        _indicesEpisodeVideoResource.add(new TableInfo.Index("index_episode_video_resource_episodeId", false, Arrays.asList("episodeId"), Arrays.asList("ASC")));
        _indicesEpisodeVideoResource.add(new TableInfo.Index("index_episode_video_resource_usr_episodeId", false, Arrays.asList("usr","episodeId"), Arrays.asList("ASC","ASC")));
        // Four ASC entries, one per indexed column, so that both lists have the same length.
        _indicesEpisodeVideoResource.add(new TableInfo.Index("index_episode_video_resource_usr_episodeId_definition_codec", true, Arrays.asList("usr","episodeId","definition","codec"), Arrays.asList("ASC","ASC","ASC","ASC")));
        final TableInfo _infoEpisodeVideoResource = new TableInfo("episode_video_resource", _columnsEpisodeVideoResource, _foreignKeysEpisodeVideoResource, _indicesEpisodeVideoResource);
        final TableInfo _existingEpisodeVideoResource = TableInfo.read(_db, "episode_video_resource");
        if (!_infoEpisodeVideoResource.equals(_existingEpisodeVideoResource)) {
          return new RoomOpenHelper.ValidationResult(false, "episode_video_resource(com.torbedor.read.welriria.download.impl.db.entity.PvEpisodeVideoResourceEntity).\n"
                  + " Expected:\n" + _infoEpisodeVideoResource + "\n"
                  + " Found:\n" + _existingEpisodeVideoResource);
        }
        // Reached only when all six tables matched; no message is needed on success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "edd142e6744f97476706052c951431fb", "fa3084978b75a607d614f65b036753d1");
    // Combines the context and file name from the Room configuration with the callback above. The
    // factory in the configuration decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the six table names the tracker watches. The empty maps mean there are no FTS shadow
  // tables and no views, so a write to a listed table is reported under that table's own name
  // only.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "short_series","short_series_usr","episode","episode_usr","episode_subtitle","episode_video_resource");
  }

  // Deletes every row from the six tables in one transaction while keeping the schema, then
  // checkpoints and compacts the file.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the database's own transaction methods so the invalidation tracker learns of the
      // deletes when the outermost transaction ends.
      super.beginTransaction();
      // Defers foreign key checks until commit, so deleting parents before children cannot fail
      // midway. With foreign keys on, deleting short_series already cascades through its child
      // tables. The later DELETE statements clear whatever rows remain.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `short_series`");
      _db.execSQL("DELETE FROM `short_series_usr`");
      _db.execSQL("DELETE FROM `episode`");
      _db.execSQL("DELETE FROM `episode_usr`");
      _db.execSQL("DELETE FROM `episode_subtitle`");
      _db.execSQL("DELETE FROM `episode_video_resource`");
      // Reached only if every DELETE succeeded. If one throws, endTransaction rolls all of them
      // back and no table is left half cleared.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, even after a rollback. A full WAL checkpoint copies logged pages into the
      // main file, and the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction. If this call was nested in an outer
      // transaction, that transaction is still open here, and the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation declares. Room checks
  // these against the converters supplied at build time while the database is being set up.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LordeRexDao.class, LordeRexDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LordeRexUserDao.class, LordeRexUserDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EpisodeDao.class, EpisodeDaoImpl.getRequiredConverters());
    // EpisodeUserDao pairs with EpisodeUsrDaoImpl, the same class that getDownloadDao builds.
    _typeConvertersMap.put(EpisodeUserDao.class, EpisodeUsrDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EpisodeSubtitleDao.class, EpisodeSubtitleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(EpisodeVideoResourceDao.class, EpisodeVideoResourceDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are declared, so the returned set is empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no automatic migrations. Upgrades from an older version therefore depend on migrations
  // or fallback rules supplied through the configuration.
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Arrays.asList over an empty array gives a fixed-size empty list; adding to it throws
    // UnsupportedOperationException.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  // Double-checked lazy creation. The unlocked read returns an already built instance without
  // locking. The second null check inside the lock stops two racing threads from each constructing
  // one. All six getters lock on this same object, so at most one DAO is built at a time.
  @Override
  public LordeRexUserDao getCacheDao() {
    if (lordeRexUserDao != null) {
      return lordeRexUserDao;
    } else {
      synchronized(this) {
        if(lordeRexUserDao == null) {
          lordeRexUserDao = new LordeRexUserDaoImpl(this);
        }
        return lordeRexUserDao;
      }
    }
  }

  // Same pattern; returns the single EpisodeDaoImpl bound to this database.
  @Override
  public EpisodeDao getSeriesDao() {
    if (episodeDao != null) {
      return episodeDao;
    } else {
      synchronized(this) {
        if(episodeDao == null) {
          episodeDao = new EpisodeDaoImpl(this);
        }
        return episodeDao;
      }
    }
  }

  // Same pattern for the single EpisodeUsrDaoImpl instance.
  @Override
  public EpisodeUserDao getDownloadDao() {
    if (episodeUserDao != null) {
      return episodeUserDao;
    } else {
      synchronized(this) {
        if(episodeUserDao == null) {
          episodeUserDao = new EpisodeUsrDaoImpl(this);
        }
        return episodeUserDao;
      }
    }
  }

  // Same pattern for the single EpisodeSubtitleDaoImpl instance.
  @Override
  public EpisodeSubtitleDao getEpisodeDao() {
    if (episodeSubtitleDao != null) {
      return episodeSubtitleDao;
    } else {
      synchronized(this) {
        if(episodeSubtitleDao == null) {
          episodeSubtitleDao = new EpisodeSubtitleDaoImpl(this);
        }
        return episodeSubtitleDao;
      }
    }
  }

  // Same pattern for the single EpisodeVideoResourceDaoImpl instance.
  @Override
  public EpisodeVideoResourceDao getProgressDao() {
    if (episodeVideoResourceDao != null) {
      return episodeVideoResourceDao;
    } else {
      synchronized(this) {
        if(episodeVideoResourceDao == null) {
          episodeVideoResourceDao = new EpisodeVideoResourceDaoImpl(this);
        }
        return episodeVideoResourceDao;
      }
    }
  }

  // Same pattern for the single LordeRexDaoImpl instance, which receives this database in its
  // constructor.
  @Override
  public LordeRexDao getTaskDao() {
    if (lordeRexDao != null) {
      return lordeRexDao;
    } else {
      synchronized(this) {
        if(lordeRexDao == null) {
          lordeRexDao = new LordeRexDaoImpl(this);
        }
        return lordeRexDao;
      }
    }
  }
}
