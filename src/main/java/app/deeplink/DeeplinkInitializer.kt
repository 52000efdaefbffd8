/*
 * Sets up deeplink handling at startup. It registers a callback with PvIpuaDeeplinkManager that
 * turns incoming deeplink JSON into a series and preloads its episodes. It initializes AppsFlyer
 * only when the privacy check passes. The Facebook and clipboard deeplink managers get the same
 * PvDefaultDeepLinkHandler, which the AppsFlyer setup also uses.
 */
package app.deeplink

import android.app.Application
import app.InstallSourceUtil
import app.AppConstants
import app.log.AppsFlyerManager
import app.log.ClipboardDeeplinkManager
import app.log.FbDeepLinkManager
import app.net.http.getHttp
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeriesOrNull
import com.google.gson.JsonObject
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.app.shortvideo.init.appsflyer.PvDefaultDeepLinkHandler
import com.torbedor.read.welriria.app.shortvideo.init.privacy.PvPrivacyAgreedInit
import com.torbedor.read.welriria.appsflyer.PvIpuaDeeplinkManager
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesViewModel

class DeeplinkInitializer : BaseInitializer(){


    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        //初始化深度链接
        PvIpuaDeeplinkManager.register(PvDefaultDeepLinkHandler) { deeplinkData, from ->
            handleAppsFlyerDeeplink(deeplinkData, from)
        }
        // When neither privacy condition is true, AppsFlyer is not initialized here;
        // registerDeeplinkHandler is public and can be called separately.
        if (PvPrivacyAgreedInit.isPrivacyEnabled() || PvPrivacyAgreedInit.isPrivacyAgreed()) {
            registerDeeplinkHandler()
        }
        FbDeepLinkManager.setDeepLinkHandler(PvDefaultDeepLinkHandler)
        ClipboardDeeplinkManager.setDeepLinkHandler(PvDefaultDeepLinkHandler)
    }

    private fun handleAppsFlyerDeeplink(data: JsonObject, sceneType: String) {
        // sceneType is used only in this log line, which is written only once the install source
        // is resolved.
        if (InstallSourceUtil.sourceResolved) {
            PvLOG.logDebug("TF_preload", "预加载视频资源：${sceneType}")
        }
        // Round-trips the JSON through its string form to map it onto LocalIxdaTra; a null
        // result skips preloading.
        val ds = getHttp().fromJson<ZenraRioLocalIxdaTra>(
            data.toString(),
            ZenraRioLocalIxdaTra::class.java
        )
        // A null from parsing or from toSeriesOrNull ends the handler without preloading.
        if (ds != null) {
            val series = ds.toSeriesOrNull(from = "AppsFlyer")
            if (series != null) {
                PvLordeRexEpisodesViewModel.preload(
                    series,
                    series.progressOrder
                )
            }
        }
    }

     fun registerDeeplinkHandler() {
        AppsFlyerManager.init("YOUR_APPSFLYER_DEV_KEY", AppConstants.debugEnabled, PvDefaultDeepLinkHandler)
    }
}
