/*
 * Defines the app's Room database over three entity tables and keeps one instance per process.
 * Each nested Migration class upgrades the schema by exactly one version. buildDatabase registers
 * all seven, so Room can chain them from any stored version between 1 and 8, running them in
 * order; opening a version-3 database runs 3→4, 4→5, 5→6, 6→7 and then 7→8. getDatabase is the
 * entry point: it builds the database once under a lock and returns the cached instance
 * afterwards. Raising version requires a matching migration here and in addMigrations.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import app.data.mapping.PvHistoryProgressEntity
import app.data.mapping.HomeContentEntity
import app.history.HistoryProgressDao
import app.history.HomeChannelDao
import app.history.HomeContentDao

import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel

/**
 * version must equal the target of the last migration. Room checks the migrated schema against
 * these entities on open, so every column added below must match an entity field.
 */
@Database(
    entities = [HomeContentEntity::class, PvLocalChannelItemModel::class, PvHistoryProgressEntity::class],
    version = 8,
    exportSchema = false
)
abstract class PvAPPRoomDataBase : RoomDatabase() {

    abstract fun getHomeContentDao(): HomeContentDao

    //首页频道数据缓存
    abstract fun getHomeChannelDao(): HomeChannelDao

    //播放历史缓存
    abstract fun getHistoryProgressDao(): HistoryProgressDao

    // 数据库升级逻辑 (从版本1升级到版本2)
    class Migration1To2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The column is added without NOT NULL, so rows that existed before version 2 get NULL
            // for subNavs.
            database.execSQL("ALTER TABLE table_home_channel ADD COLUMN subNavs TEXT")
        }
    }

    //播放历史
    class Migration2To3 : Migration(2, 3) {
        /**
         * IF NOT EXISTS leaves an existing history_progress table as it is. Its column names,
         * types, nullability and defaults must match PvHistoryProgressEntity, or Room's schema
         * check fails after migrating.
         */
        override fun migrate(database: SupportSQLiteDatabase) {
            //创建表
            database.execSQL(
                """CREATE TABLE IF NOT EXISTS `history_progress` (
    `history_id` TEXT NOT NULL PRIMARY KEY,
    `user_id` TEXT NOT NULL,
    `short_play_id` TEXT NOT NULL,
    `episode_id` TEXT NOT NULL,
    `watch_time` INTEGER NOT NULL DEFAULT 0,
    `watch_progress` INTEGER NOT NULL DEFAULT 0,
    `watch_duration` INTEGER NOT NULL DEFAULT 0,
    `total` INTEGER NOT NULL DEFAULT 0,
    `video_title` TEXT NOT NULL,
    `video_desc` TEXT NOT NULL,
    `tags` TEXT NOT NULL,
    `category_id` TEXT NOT NULL,
    `category_name` TEXT NOT NULL,
    `bit_rate` INTEGER NOT NULL DEFAULT 0,
    `publish_time` TEXT NOT NULL,
    `duration` INTEGER NOT NULL DEFAULT 0,
    `first_frame_url` TEXT NOT NULL,
    `video_cover` TEXT NOT NULL,
    `video_w` INTEGER NOT NULL DEFAULT 0,
    `video_h` INTEGER NOT NULL DEFAULT 0,
    `video_ext` TEXT NOT NULL,
    `field1` TEXT,
    `field2` TEXT,
    `field3` TEXT,
    `field4` TEXT,
    `field5` TEXT,
    `field6` TEXT,
    `field7` TEXT,
    `field8` TEXT,
    `field9` TEXT
);
"""
            )
        }
    }

    class Migration3To4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // 执行SQL语句，为 HomeContentEntity 表添加一个名为 "displayTitle" 的Boolean类型列，默认值为1 (true)
            database.execSQL(
                "ALTER TABLE home_content ADD COLUMN displayTitle INTEGER NOT NULL DEFAULT 1"
            )
        }
    }

    // 版本4 -> 版本5 的迁移
    class Migration4To5 : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given, which is
            // why each NOT NULL column here has one. Existing rows take 0, '' and 0.
            database.execSQL("ALTER TABLE home_content ADD COLUMN countdownSwitch INTEGER NOT NULL DEFAULT 0")
            // 为新增的 NOT NULL 列提供默认值 ''
            database.execSQL("ALTER TABLE home_content ADD COLUMN mode TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE home_content ADD COLUMN remainTime INTEGER NOT NULL DEFAULT 0")
        }
    }

    // 版本5 -> 版本6 的迁移
    class Migration5To6 : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE table_home_channel ADD COLUMN contentType TEXT")
        }
    }

    //新增 筛选项缓存
    class Migration6To7 : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // 1. 添加筛选项列（允许为NULL，不影响已有数据）
            database.execSQL("ALTER TABLE table_home_channel ADD COLUMN filterOptions TEXT")

            // 2. 给 home_content 表添加 showInfo 列（NOT NULL，必须提供默认值 ''）
            database.execSQL("ALTER TABLE home_content ADD COLUMN showInfo TEXT NOT NULL DEFAULT ''")
        }
    }

    //设备展示上限
    class Migration7To8 : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // 执行SQL语句，为 HomeContentEntity 表添加一个名为 "showLimitCount" 的Int类型列，默认值为0
            database.execSQL(
                "ALTER TABLE home_content ADD COLUMN showLimitCount INTEGER NOT NULL DEFAULT 0"
            )
        }
    }

    companion object {
        /**
         * Volatile makes a write by one thread visible to other threads that read INSTANCE outside
         * the lock in getDatabase.
         */
        @Volatile
        private var INSTANCE: PvAPPRoomDataBase? = null

        /**
         * Each object covers one version step, and together they form an unbroken chain from 1 to
         * 8. A gap in the chain would make Room fail when opening an older database.
         */
        private val MIGRATION_1_2 = Migration1To2()
        private val MIGRATION_2_3 = Migration2To3()
        private val MIGRATION_3_4 = Migration3To4()
        private val MIGRATION_4_5 = Migration4To5()
        private val MIGRATION_5_6 = Migration5To6()
        private val MIGRATION_6_7 = Migration6To7()
        private val MIGRATION_7_8 = Migration7To8()

        private fun buildDatabase(context: Context): PvAPPRoomDataBase {
            // applicationContext keeps the database from holding on to an Activity. The file name
            // decides which on-device database is opened, so changing it starts from an empty
            // database.
            return Room.databaseBuilder(
                context.applicationContext,
                PvAPPRoomDataBase::class.java,
                "idrama_database"
            ).addMigrations(
                MIGRATION_1_2,
                MIGRATION_2_3,
                MIGRATION_3_4,
                MIGRATION_4_5,
                MIGRATION_5_6,
                MIGRATION_6_7,
                MIGRATION_7_8
            ).build()
        }

        fun getDatabase(context: Context): PvAPPRoomDataBase {
            // The first check skips the lock once the instance exists. The second check, inside
            // the lock, stops two threads that both saw null from building two instances.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }
    }
}
