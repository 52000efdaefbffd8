/*
 * Registers a file-key callback with the video-on-demand SDK's CacheSettings and then starts the
 * SDK through VodSdkInitializer, so the callback is in place before initialization. The callback
 * always returns CacheKeys.buildSegmentKey of the play URL and file key. When the URL does not
 * begin with "http", it also logs an error. It then looks up the matching downloaded episode on a
 * background coroutine, invalidating a finished or failed download and telling the user to
 * download again when the network is unavailable.
 */
package com.torbedor.read.welriria.app.shortvideo.init.vod

import android.app.Application

import androidx.compose.runtime.internal.StabilityInferred

import app.cache.key.CacheKeys
import app.host.HostAppProvider
import app.AppLaunchInfo
import app.ToastUtil
import app.theme.StringRes2

import com.bytedance.vcloud.cacheModule.CacheSettings
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.status
import app.libbase.SoldaTiaUtils

import download.provider.DownloadProviderHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 1)
object PvVodInit : BaseInitializer() {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        val hostApp = HostAppProvider.getHost()
        CacheSettings.getInstance().setGenerateFileKeyCallback(
            object : CacheSettings.IGenerateFileKeyCallback {
                override fun generateFileKey(
                    playUrl: String?,
                    fileKey: String?,
                    extJsonMap: Map<String?, String?>?
                ): String {
                    if (playUrl?.startsWith("http") != true) {
                        PvLOG.logError(
                            "PvVodInit",
                            "TS 获取cache Key 异常，url 非http开头，视频文件key：${fileKey} ts地址：$playUrl"
                        )
                        // A null fileKey is parsed as an empty string; if parsing yields null, no
                        // coroutine is launched and only the log remains.
                        CacheKeys.parseCacheKey(fileKey ?: "")?.let { cacheKey ->
                            GlobalScope.launch(Dispatchers.Default) {
                                DownloadProviderHelper.getDownloadProvider()
                                    ?.getEpisode(cacheKey.lordeRexId, cacheKey.episodeOrder)?.let { task ->
                                        val status = task.status()
                                        // Downloads in any other status are left untouched.
                                        if (
                                            status == PvIDownloadTask.PvStatus.COMPLETED ||
                                            status == PvIDownloadTask.PvStatus.ERROR
                                        ) {
                                            task.invalidateAndCancel()
                                            val canUser = SoldaTiaUtils.isNetworkAvailable(AppLaunchInfo.getContext())
                                            // The toast only shows when no network is available.
                                            if (!canUser) {
                                                ToastUtil.showStringRes(StringRes2.StorageCleanedPleaseRedownload)
                                            }
                                        }
                                    }
                            }
                        }
                    }
                    // Reached for every URL, valid or not, with null inputs replaced by empty
                    // strings.
                    return CacheKeys.buildSegmentKey(playUrl ?: "", fileKey ?: "")
                }
            }
        )
        VodSdkInitializer.initialize(
            app,
            "YOUR_VOD_APP_ID",
            "idramaman",
            hostApp.routeName.takeUnless { it.isBlank() } ?: "158688",
            hostApp.packageName,
            "china",
            "assets:///license2/vod4.lic"
        )
    }
}
