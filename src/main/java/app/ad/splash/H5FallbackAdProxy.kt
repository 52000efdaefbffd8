/*
 * Handles the WELFARE_H5 scene by opening a randomly chosen H5 page from the placement instead of
 * showing a loaded ad, and hands every other scene to the base proxy. show stores the expose
 * position, extras, listener and a weak activity reference before picking the page. Both the
 * page's tracking data and the no-fill failure come from buildTrackParams, which swaps display_sid
 * for peizhi_id.
 */
package app.ad.splash

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ad.report.putIfNotEmpty
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.ad.proxy.BaseAdSceneProxy
import kotlin.random.Random
import org.json.JSONObject
import adcore.AdEntity
import prireno.AdCallback
import java.lang.ref.WeakReference

class H5FallbackAdProxy(private val scene: PvAdScene, callBack: AdCallback?) : BaseAdSceneProxy(scene, callBack) {
    override fun buildTrackParams(entity: AdEntity<*>?): JSONObject {
        return super.buildTrackParams(entity).apply {
            // Params without display_sid pass through unchanged; when it is present, it is dropped
            // and the placement's strategy id is added as peizhi_id.
            if (has("display_sid")) {
                remove("display_sid")
                putIfNotEmpty("peizhi_id", getPlacement()?.strategy?.id)
            }
        }
    }

    override fun show(exposePosition: String, activity: Activity, callback: AdCallback, extBundle: Bundle?) {
        // The setters run first, because getActivityRef just below reads the reference stored
        // here.
        if (this@H5FallbackAdProxy.scene == PvAdScene.WELFARE_H5) {
            setExposePosition(exposePosition)
            setEnterPosition(exposePosition)
            setExtBundle(extBundle)
            addListener(callback)
            setActivityRef(WeakReference(activity))
            // The list is null when there are no H5 items or the activity is not an
            // AppCompatActivity, and then neither branch runs and nothing is reported; only an
            // empty list reaches the no-fill failure.
            val list = getPlacement()?.getH5Items() .takeIf { (getActivityRef()?.get() is AppCompatActivity)}
            if (!list.isNullOrEmpty()) {
                PvLOG.logDebug(getLogTag(), "[广告展示] \${scene.sceneName} 触发 H5 兜底广告填充，直接打开 h5 页面")
                // Picks one item uniformly: with 3 items, Random.nextInt(3) gives index 0, 1 or 2.
                list[Random.nextInt(list.size)].let { h5Item ->
                    val trackParams = buildTrackParams().apply {
                        put("ad_platform", "H5")
                        put("ad_source", h5Item.webUrl)
                        put("ad_source_name", "前海")
                        put("adslot_type", "H5")
                    }
                    // The track params are rebuilt without an entity and tagged as an H5 source
                    // whose ad_source is the page URL; the item's websiteViewTime goes in as the
                    // delay.
                    openH5AdPage(
                        context = getActivityRef()?.get() as AppCompatActivity,
                        url = h5Item.webUrl,
                        delayTime = h5Item.websiteViewTime,
                        trackParams = trackParams,
                    )
                }
            } else if (list != null) {
                // An empty H5 list is a no-fill, told to the caller as a failed show.
                callback.onShowFailed(-1, "no fill", buildTrackParams())
            }
        } else {
            super.show(exposePosition, activity, callback, extBundle)
        }
    }
}
