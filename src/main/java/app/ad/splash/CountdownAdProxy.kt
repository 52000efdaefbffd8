/*
 * Routes the base proxy's load-progress, retry-policy and dispose hooks to the shared countdown in
 * PvAdLifeCycleManager: progress is its remaining-seconds state, a retry asks it to start a
 * countdown, and disposal resets it.
 */
package app.ad.splash

import com.torbedor.read.welriria.ad.PvAdLifeCycleManager
import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.ad.proxy.BaseAdSceneProxy
import prireno.AdCallback
import kotlinx.coroutines.flow.StateFlow

class CountdownAdProxy(scene: PvAdScene, callBack: AdCallback?) : BaseAdSceneProxy(scene, callBack) {

    override fun getLoadProgress(): StateFlow<Int> {
        return PvAdLifeCycleManager.remainingSecondsState
    }

    override fun setRetryPolicy(seconds: Int, round: Int) {
        PvAdLifeCycleManager.tryStartCountdown(
            seconds = seconds,
            round = round
        )
    }

    override fun dispose() {
        PvAdLifeCycleManager.resetCountdown()
    }
}
