/*
 * Room database holding PushMessageEntity rows, built once per process and shared through
 * getDatabase.
 */
package com.torbedor.read.welriria.push.impl.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.push.PushMessageDao
import app.push.PushMessageEntity

@Database(entities = [PushMessageEntity::class], version = 2, exportSchema = false)
abstract class PvPushDatabase : RoomDatabase() {
    abstract fun pushDao(): PushMessageDao

    companion object {
        @Volatile
        private var INSTANCE: PvPushDatabase? = null

        private fun buildDatabase(context: Context): PvPushDatabase {
            val appContext = context.applicationContext
            // Uses the application context, so the singleton does not hold the caller's context.
            // Without a migration path to version 2, existing tables are dropped and recreated,
            // losing stored rows.
            return Room.databaseBuilder(
                appContext,
                PvPushDatabase::class.java,
                "push_database"
            )
                .fallbackToDestructiveMigration()
                .build()
        }

        // 单例获取数据库
        fun getDatabase(context: Context): PvPushDatabase {
            // The volatile read skips the lock once the database is built. The second check inside
            // synchronized keeps two threads from each building one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }
    }

}
