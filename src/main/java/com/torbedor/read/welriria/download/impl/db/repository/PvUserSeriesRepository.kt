/*
 * A singleton repository over one Room database that keeps series and episodes a user has
 * collected or cached. It pairs shared series and episode rows with per-user rows. Reads take the
 * first value of DAO flows to build one PvLordeRex snapshot. saveLordeRex writes the series row,
 * the user row, the episodes, the subtitles and the video resources inside a single transaction.
 * Most suspend calls move to Dispatchers.IO before opening withTransaction.
 */
package com.torbedor.read.welriria.download.impl.db.repository

import androidx.room.withTransaction
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.vod.scene.data.model.toQuality
import com.torbedor.read.welriria.download.impl.db.PvUserSeriesDatabase
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import app.dao.EpisodeDao
import app.dao.EpisodeSubtitleDao
import app.dao.EpisodeUserDao
import app.dao.EpisodeVideoResourceDao
import app.dao.LordeRexDao
import app.dao.LordeRexUserDao
import ixdatra.episode.EpisodeEntity
import ixdatra.episode.EpisodeSubtitleEntity
import ixdatra.episode.EpisodeUsrTable
import ixdatra.episode.EpisodeUsrEntity
import ixdatra.episode.EpisodeVideoResourceEntity
import ixdatra.episode.LordeRexEntity
import ixdatra.episode.LordeRexUsrEntity
import ixdatra.episode.LordeRexWithUsr
import ixdatra.episode.EpisodeEntity.Companion.fromLordeRex
import ixdatra.episode.EpisodeSubtitleEntity.Companion.fromBean
import ixdatra.episode.EpisodeSubtitleEntity.Companion.toBean
import ixdatra.episode.EpisodeUsrEntity.Companion.toPvLordeRex
import ixdatra.episode.LordeRexEntity.FACTORY.fromPvLordeRex
import ixdatra.episode.LordeRexUsrEntity.FACTORY.fromSeries
import ixdatra.episode.LordeRexWithUsr.MAPPER.toPvLordeRex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * 专门为用户短剧仓库，包含用户收藏的短剧和用户缓存的短剧
 *
 */
object PvUserSeriesRepository {

    /**
     * The database is obtained once, when the object is first used. Every DAO below comes from it,
     * so a withTransaction block on it covers their calls.
     */
    private val database : PvUserSeriesDatabase = PvUserSeriesDatabase.getDatabase()

    // Dao
    private val lordeRexDao: LordeRexDao = database.getTaskDao()

    /**
     * Holds the per-user series rows: the collect flag, the collected check, the user list and the
     * deletion of one user's entry.
     */
    private val lordeRexUserDao: LordeRexUserDao = database.getCacheDao()

    private val episodeDao: EpisodeDao = database.getSeriesDao()

    private val episodeSubtitleDao: EpisodeSubtitleDao = database.getEpisodeDao()

    /**
     * Holds the per-user episode rows, which carry the like flag and back each user's episode
     * list.
     */
    private val episodeUserDao: EpisodeUserDao = database.getDownloadDao()

    /**
     * Video resources are keyed by user and episode id, while subtitles are keyed by episode id
     * only.
     */
    private val episodeVideoResourceDao: EpisodeVideoResourceDao = database.getProgressDao()

    /**
     * 更新短剧表的收藏
     *
     * @param lordeRexId 短剧 Id
     * @param status 状态
     */
    suspend fun updateLordeRexCollectStatus(lordeRexId: String, status: Boolean, usr : String = requireAccount().name) {
        // The default usr is read from the current account at call time, not when the object is
        // created.
        withContext(Dispatchers.IO) {
            database.withTransaction {
                lordeRexUserDao.updateCollectStatus(usr, lordeRexId, status)
            }
        }
    }

    /**
     * 更新短剧表的点赞
     *
     * @param lordeRexId 短剧 Id
     * @param status 状态
     */
    suspend fun updateLordeRexEpisodeLikeStatus(lordeRexId: String, episodeOrder: Int, status: Boolean, usr : String = requireAccount().name) {
        withContext(Dispatchers.IO) {
            database.withTransaction {
                // The episode is looked up by series id and order from the flow's first value. For
                // example, order 3 of series "s1" gives that row's id. If no episode matches,
                // nothing is updated.
                episodeDao.observeEpisode(lordeRexId, episodeOrder).first()?.let { episodeId ->
                    episodeUserDao.updateLikeStatus(usr,episodeId.id, status)
                }
            }
        }
    }

    /**
     * 检测是否收藏了短剧
     *
     * @param lordeRexId 短剧 Id
     */
    suspend fun hasOfflineLordeRex(lordeRexId: String, usr : String): Boolean = withContext(Dispatchers.IO) {
        database.withTransaction {
            lordeRexUserDao.isCollected(usr, lordeRexId)
        }
    }

    /**
     * 当前用户已保存该短剧时，重新保存短剧
     *
     * @param lordeRex 短剧
     */
    suspend fun updateOfflineLordeRexIfNeed(lordeRex: PvLordeRex) {
        val usr = requireAccount().name
        // With no account name, the method returns before any database access.
        if (usr.isEmpty()) return
        var isCollected = false
        // The check runs in its own transaction, and saveLordeRex opens a separate one, so the
        // two steps are not one atomic unit.
        withContext(Dispatchers.IO) {
            database.withTransaction {
                // isCollected is assigned inside the IO block and read only after withContext has
                // returned.
                isCollected = lordeRexUserDao.isCollected(usr, lordeRex.seriesId)
            }
        }
        if (!isCollected) {
            return
        }
        // The series is saved again under the same usr that passed the check.
        saveLordeRex(lordeRex, usr)
    }

    /**
     * 观察 用户 收藏/缓存的短剧列表
     *
     * @param usr 用户
     */
    fun observeUserLordeRexList(usr: String): Flow<List<LordeRexWithUsr>?> = lordeRexUserDao.observeUserLordeRexList(usr)

    /**
     * 获取 用户 收藏/缓存的短剧
     *
     * @param lordeRexId 短剧 Id
     */
    suspend fun getOfflineLordeRex(lordeRexId: String, startOrder : Int, endOrder : Int, usr : String): PvLordeRex? = withContext(Dispatchers.IO) {
        database.withTransaction {
            // With no user row for this series, the result is null and no episodes are read.
            val lordeRex = lordeRexUserDao.observeUserLordeRex(usr, lordeRexId).first() ?: return@withTransaction null
            val episodes = episodeUserDao.observeUserEpisodes(usr, lordeRexId).first().orEmpty().let { source ->
                if (endOrder != -1) {
                    source.filter { it.common.order in startOrder..endOrder }
                } else {
                    source
                }
            }
            episodes.map { episode ->
                val videoResources = episodeVideoResourceDao.observeVideoResources(usr, episode.common.id).first().orEmpty().sortedBy { it.definition.toQuality()?.qualityRes }.map { EpisodeVideoResourceEntity.toPvEpisode(it) }
                val subtitles = episodeSubtitleDao.observeSubtitles(episode.common.id).first().orEmpty().map { it.toBean() }
                // Empty resource or subtitle lists are passed as null, not as empty lists.
                episode.toPvLordeRex(videoResources.takeIf { it.isNotEmpty() }, subtitles.takeIf { it.isNotEmpty() })
            }.let { episode ->
                lordeRex.toPvLordeRex(episode)
            }
        }
    }

    /**
     * 保存用户短剧
     *
     * @param entity `LordeRexWithUsr` 实体
     */
    fun saveLordeRexWithUsr(entity : LordeRexWithUsr) {
        // This opens no transaction of its own. saveLordeRex calls it inside withTransaction,
        // so the series row and the user row commit together.
        lordeRexDao.insert(entity.common)
        lordeRexUserDao.insert(entity.usr)
    }

    /**
     * 保存用户短剧
     *
     * @param lordeRex 短剧
     * @param usr 用户
     */
    suspend fun saveLordeRex(lordeRex: PvLordeRex, usr : String = requireAccount().name) {
        withContext(Dispatchers.IO) {
            database.withTransaction {
                saveLordeRexWithUsr(LordeRexWithUsr(lordeRex.fromSeries(usr), lordeRex.fromPvLordeRex()))
                // Dropping unlockType 1 here also drops those episodes' subtitles and resources,
                // because both lists below are built from toSaveEpisodes.
                val toSaveEpisodes = lordeRex.episodes.filter { it.unlockType != 1 /* 过滤解锁信息 */ }
                saveEpisodesWithUsr(toSaveEpisodes.map { EpisodeUsrEntity(EpisodeUsrTable.fromLordeRex(it, usr, lordeRex.seriesId), it.fromLordeRex(lordeRex.seriesId)) })
                // Each subtitle is tied to its episode's id. An episode with a null subtitleList
                // adds nothing.
                saveEpisodeSubtitles(toSaveEpisodes.flatMap { episode ->
                    episode.subtitleList?.map { episode.episodeId to it }?.map { it.second.fromBean(it.first) } ?: emptyList()
                })
                // Unlike subtitles, each resource row also stores usr.
                saveVideoResources(toSaveEpisodes.flatMap { episode ->
                    episode.playUrlList?.map { EpisodeVideoResourceEntity.fromPvEpisode(it, episode.episodeId, usr) } ?: emptyList()
                })
            }
        }
    }

    /**
     * 保存视频资源信息
     *
     * @param entities `EpisodeVideoResourceEntity` 实体
     */
    fun saveVideoResources(entities : List<EpisodeVideoResourceEntity>){
        episodeVideoResourceDao.insertAll(entities)
    }

    /**
     * 保存字幕
     *
     * @param entities `EpisodeSubtitleEntity` 字幕实体
     */
    fun saveEpisodeSubtitles(entities : List<EpisodeSubtitleEntity>){
        episodeSubtitleDao.insertAll(entities)
    }

    /**
     * 保存用户短剧集
     *
     * @param entities `EpisodeUsrEntity` 实体
     */
    fun saveEpisodesWithUsr(entities : List<EpisodeUsrEntity>) {
        // Episode rows are inserted before their user rows.
        episodeDao.insertAll(entities.map { it.common })
        episodeUserDao.insertAll(entities.map { it.usr })
    }

    /**
     * 观察 用户 收藏/缓存的短剧集 单剧集
     *
     * @param lordeRexId 短剧 Id
     */
    fun observeEpisode(lordeRexId: String, episodeOrder: Int): Flow<EpisodeEntity?> {
        // The DAO flow is returned unchanged, with no dispatcher switch and no first().
        return episodeDao.observeEpisode(lordeRexId, episodeOrder)
    }

    /**
     * 删除用户短剧剧集
     *
     * @param usr 用户
     * @param lordeRexId 短剧 Id
     */
    suspend fun deleteLordeRexUsr(usr : String, lordeRexId: String) {
        // This runs on the caller's dispatcher. It removes only this user's series row; the shared
        // series row stays until deleteLordeRex.
        return database.withTransaction {
            lordeRexUserDao.deleteUserLordeRex(usr, lordeRexId)
        }
    }

    /**
     * 删除短剧
     *
     * @param lordeRexId 短剧 Id
     */
    suspend fun deleteLordeRex(lordeRexId: String) {
        return database.withTransaction {
            // Deletes the shared series row by id, on the caller's dispatcher.
            lordeRexDao.deleteById(lordeRexId)
        }
    }

    /**
     * 观察 短剧字幕
     *
     * @param episodeId 剧集 Id
     * @return `EpisodeSubtitleEntity` 字幕列表
     */
    fun observeEpisodeSubtitles(episodeId: String): Flow<List<EpisodeSubtitleEntity>?> {
        return episodeSubtitleDao.observeSubtitles(episodeId)
    }

}
