/*
 * Declares the contract for the operation-slot service, obtained by router path through insOrNull,
 * covering a status stream, per-tab action stream, popup display, task lookup, insertion and
 * reporting. The companion holds a process-wide popup timer: startTimer records a start time,
 * elapsedSinceStart measures from it, and resetTimer clears it unless the manager reports a popup
 * as showing.
 */
package operation.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import app.track.Trackable
import app.track.ViewTrack
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/**
 * 运营位Manager
 */
interface OperationManager : PvIProvider {
    /**
     * 运营位流广播
     */
    val eventFlow: StateFlow<OperationStatus>

    /**
     * 操作类型流广播
     */
    val tabActions: LiveData<Map<Int, TabAction>>

    /**
     * 判断当前是否有弹窗展示出来
     */
    fun isPopupShowing(): Boolean

    /**
     * 重置
     */
    suspend fun reset()

    /**
     * 展示弹窗
     * @param viewTrack 埋点所需容器
     * @param jsonObject 埋点所需参数
     * @param fragmentManager Fragment管理器
     * @param block 回调
     */
    fun showOperationPopup(
        viewTrack: Trackable?,
        jsonObject: JSONObject?,
        fragmentManager: FragmentManager,
        block: ((success: Boolean) -> Unit)?,
    )

    /**
     * 是否存在运营位数据  返回数据不能为空 or 没过期
     */
    fun getValidOperationTaskBean(
        tabIndex: Int = -1,
        resType: Int, scene: String = ""
    ): PvOperationTaskBean?


    /**
     * 请求运营配置数据
     */
    fun requestOperationConfig(interval: Long = 0)

    /**
     * 强制插入运营位任务数据
     */
    suspend fun forceInsertOperationTask(operationTask: PvOperationTaskBean,notifyDisplay: Boolean = true): Boolean


    /**
     * 刷新运营位状态
     */
    fun refresh()

    /**
     * 触发事件
     */
    val triggerEvent: LiveData<PvForceOperationTriggerEvent>

    /**
     * 派发操作类型事件
     */
    public fun dispatchAction(action: TabAction): Unit

    /**
     * 上报运营位动作
     */
    suspend fun reportOperationEvent(resType: Int, pos: String, taskId: String, playId: String)

    /**
     * The defaulted duration comes before the required index, so callers omitting duration must
     * pass index by name.
     */
    fun delayExpandFloatOperationStatus(duration: Long = 3000, index: Int)

    fun showTabPanel(fragment: Fragment,tabIndex: Int, viewTrack: ViewTrack?)

    fun hideTabPanel(fragment: Fragment,tabIndex: Int, viewTrack: ViewTrack?)

    companion object {

        /**
         * 运营位弹窗计时开始时间
         */
        @Volatile
        var startTime: Long = 0L
            // Only startTimer and resetTimer write it, and @Volatile makes each write visible
            // across threads; 0 means no timer is running.
            private set

        /**
         * 开始运营位弹窗计时
         */
        @JvmStatic
        fun startTimer(reason: String) {
            // Overwrites any earlier start; elapsedSinceStart then returns now minus this, floored
            // at 0, so a start at 1000 read at 4000 gives 3000.
            startTime = System.currentTimeMillis()
            PvLOG.logDebug("operation_manager", "【运营位弹窗】开始运营位弹窗计时${if (reason.isNotEmpty()) ": $reason" else ""}, startTime=$startTime")
        }

        /**
         * 计算距离计时开始的时长
         */
        @JvmStatic
        val elapsedSinceStart: Long
            get() = if (startTime>0) (System.currentTimeMillis() - startTime).coerceAtLeast(0L) else Long.MAX_VALUE

        /**
         * 获取运营位弹窗管理器
         */
        val Manager: OperationManager?
            get() = OperationManager::class.insOrNull("/main/module_operation/operation_manager")

        /**
         * 重置运营位弹窗计时
         */
        @JvmStatic
        fun resetTimer(reason: String) {
            // Nothing to reset when no timer is running.
            if(startTime<=0) return
            //判断是否已有弹窗处于显示状态
            val showOperation = Manager?.isPopupShowing() == true
            // A visible popup keeps the timer running; a missing manager makes this false, so the
            // reset goes ahead.
            if(showOperation) {
                PvLOG.logDebug("operation_manager", "【运营位弹窗】 ***${if (reason.isNotEmpty()) " $reason" else ""}*** ：弹窗正在展示忽略重置运营位弹窗计时")
                return
            }
            // With 0 stored, elapsedSinceStart reports Long.MAX_VALUE until startTimer runs again.
            startTime=0
            PvLOG.logDebug("operation_manager", "【运营位弹窗】***${if (reason.isNotEmpty()) " $reason" else ""}*** ：重置运营位弹窗计时")
        }
    }
}
