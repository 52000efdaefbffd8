/*
 * Handle for one ad placement. Callers load it, check isLoaded or canShow, and show it on an
 * activity with a callback. Destroy, dispose, retry policy and preload do nothing by default.
 */
package prireno

import android.app.Activity
import android.os.Bundle
import com.torbedor.read.welriria.ad.PvAdScene
import kotlinx.coroutines.flow.StateFlow
import adcore.AdEntity
import ad.config.AdSceneConfig

interface AdScene {
    fun getLoadState(): AdLoadState

    fun getLoadItems(): List<AdEntity<*>>

    fun load(enterPosition: String? = null, exposePosition: String? = null, extBundle: Bundle? = null)

    /**
     * By default this replaces the single callback through setCallback rather than keeping several
     * listeners.
     */
    fun addListener(callBack: AdCallback) {
        setCallback(callBack)
    }

    fun setCallback(callBack: AdCallback?)

    fun show(exposePosition: String, activity: Activity, callback: AdCallback, extBundle: Bundle? = null)

    fun isLoaded(): Boolean

    fun canShow(): Boolean {
        return true
    }

    fun getAdInfo(): AdSceneConfig?

    fun getLoadProgress(): StateFlow<Int>? {
        return null
    }

    fun destroy() {
    }

    fun getScene(): PvAdScene

    fun dispose() {
    }

    fun setRetryPolicy(seconds: Int, round: Int) {
    }

    fun preload() {
    }
}
