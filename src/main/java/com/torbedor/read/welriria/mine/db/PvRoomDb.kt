/*
 * Room database with one table for PvVideoItemBean rows, read and written through VideoHistoryDao.
 */
package com.torbedor.read.welriria.mine.db

import app.storage.VideoHistoryDao
import videohistory.PvVideoItemBean

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The version must rise whenever the entity's columns change; exportSchema false writes no schema
 * file.
 */
@Database(entities = [PvVideoItemBean::class], version = 4, exportSchema = false)
abstract class PvRoomDb: RoomDatabase() {

    /**
     * Room generates the body; callers get the DAO only through this getter.
     */
    abstract fun getCollectionDao(): VideoHistoryDao
}
