/*
 * Declares the Room database over six series and episode entities and lazily creates one
 * process-wide instance. Callers go through getDatabase, which builds the database on first use
 * and returns the same object afterwards. Each abstract getter exposes one DAO that Room
 * generates.
 */
package com.torbedor.read.welriria.download.impl.db

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.AppLaunchInfo
import app.dao.EpisodeDao
import app.dao.EpisodeSubtitleDao
import app.dao.EpisodeUserDao
import app.dao.EpisodeVideoResourceDao
import app.dao.LordeRexDao
import app.dao.LordeRexUserDao
import ixdatra.episode.EpisodeEntity
import ixdatra.episode.EpisodeSubtitleEntity
import ixdatra.episode.EpisodeUsrTable
import ixdatra.episode.EpisodeVideoResourceEntity
import ixdatra.episode.LordeRexEntity
import ixdatra.episode.LordeRexUsrEntity

@Database(
    entities = [
        LordeRexEntity::class,
        LordeRexUsrEntity::class,
        EpisodeEntity::class,
        EpisodeUsrTable::class,
        EpisodeSubtitleEntity::class,
        EpisodeVideoResourceEntity::class],
    version = 1,
    exportSchema = false
)
abstract class PvUserSeriesDatabase : RoomDatabase() {
    abstract fun getSeriesDao(): EpisodeDao
    abstract fun getEpisodeDao(): EpisodeSubtitleDao
    abstract fun getDownloadDao(): EpisodeUserDao
    abstract fun getProgressDao(): EpisodeVideoResourceDao
    abstract fun getTaskDao(): LordeRexDao
    abstract fun getCacheDao(): LordeRexUserDao



    companion object {
        @Volatile
        private var instance: PvUserSeriesDatabase? = null

        private fun buildDatabase(): PvUserSeriesDatabase {
            // The context comes from AppLaunchInfo, so the first getDatabase call must happen
            // after that context is available.
            val app: Application = AppLaunchInfo.getContext()
            return Room.databaseBuilder(
                app,
                PvUserSeriesDatabase::class.java,
                "short_series_database"
            ).build()
        }

        fun getDatabase(): PvUserSeriesDatabase {
            // The volatile read skips the lock once the database is built. The second check inside
            // synchronized stops two threads that both saw null from each building a database.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase().also { instance = it }
            }
        }

    }
}
