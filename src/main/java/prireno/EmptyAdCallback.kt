/*
 * No-op AdCallback that only holds the lifecycle passed in. It is open, so subclasses can override
 * just the callbacks they need.
 */
package prireno

import androidx.lifecycle.Lifecycle
import org.json.JSONObject

open class EmptyAdCallback(override val lifecycle: Lifecycle?) : AdCallback {
    override fun onRewardAmount(type: String, amount: Int) {

    }

    override fun onAdRequested(adId: String, peizhiId: String, reqId: String, source: String?) {

    }

    override fun onReady() {

    }

    override fun onError(code: Int, msg: String, trackParams: JSONObject) {

    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    /**
     * An override cannot declare its own default value. Calls made through AdCallback still get
     * canReward as true when it is omitted.
     */
    override fun onDismiss(trackParams: JSONObject, canReward: Boolean) {

    }

    override fun onShowFailed(code: Int, msg: String, trackParams: JSONObject) {

    }

    override fun onFinished() {

    }
}
