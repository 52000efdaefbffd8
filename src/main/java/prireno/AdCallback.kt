/*
 * Callbacks an ad scene reports through: loading changes, readiness, errors, show failures,
 * dismissal with reward eligibility, reward amounts and ad requests. Only onReady and onError have
 * default no-op bodies.
 */
package prireno

import androidx.lifecycle.Lifecycle
import org.json.JSONObject

//广告相关回调
interface AdCallback {
    fun onRewardAmount(type: String, amount: Int)
    fun onReady() {
    }

    fun onError(code: Int, msg: String, trackParams: JSONObject) {
    }

    fun onLoadingChanged(isLoading: Boolean)
    /**
     * When a caller omits canReward, it defaults to true.
     */
    fun onDismiss(trackParams: JSONObject, canReward: Boolean = true)
    fun onShowFailed(code: Int, msg: String, trackParams: JSONObject)
    fun onFinished()
    fun onAdRequested(adId: String, peizhiId: String, reqId: String, source: String?)
    val lifecycle: Lifecycle?
}
