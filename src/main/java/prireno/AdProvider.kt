/*
 * Contract for the ad service that is resolved through the router. It loads the strategy, runs
 * actions that report back through LoadCallback, creates AdScene objects, hands out the gift-task
 * launcher and requests rewards through a RewardCallback.
 */
package prireno

import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import kotlin.jvm.JvmStatic

interface AdProvider : PvIProvider {
    // region 加载策略相关
    fun loadStrategy(isLoadLocal: Boolean = false)

    fun executeAction(actionType: String, taskId: String, subTaskId: String, callback: LoadCallback)

    fun onTagChanged(old: String?, newTagId: String?)

    fun release()

    fun getLoadResult(): Pair<Int, Boolean>

    fun createAdScene(scene: PvAdScene, needGlobal: Boolean = false, callback: AdCallback? = null): AdScene

    fun getGiftTaskLauncher(): GiftTaskLauncher

    fun requestReward(id: String, callback: RewardCallback)

    interface LoadCallback {
        fun onResult(code: Int, msg: String)
    }

    interface RewardCallback {
        fun onRewardResult(isSuc: Boolean, amount: Int)
    }

    companion object {
        /**
         * The getter calls insOrNull with this route path on every read. Callers must handle the
         * nullable result.
         */
        @JvmStatic
        val provider: AdProvider?
            get() = insOrNull(AdProvider::class, "/main/common_ad/AdProvider")
    }
}
