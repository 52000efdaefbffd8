package app.task

import app.cancel.Cancelable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

/**
 * 可取消的协程任务基类。
 *
 * 实现 [Cancelable]，通过 [setCancelled] 设置取消标志，
 * [runIfActive] 会在执行前检查 [isCancelled]，若已取消则跳过。
 *
 * ## 使用方式
 * ```kotlin
 * class MyTask(
 *     private val taskId: String
 * ) : CancellableSuspendTask() {
 *     override suspend fun runSuspending(context: CoroutineContext) {
 *         // 业务逻辑
 *     }
 * }
 * ```
 */
abstract class CancellableSuspendTask : Runnable, Cancelable {

    private val cancelled = AtomicBoolean(false)

    override fun setCancelled(isCancel: Boolean) {
        cancelled.set(isCancel)
    }

    open fun isCancelled(): Boolean = cancelled.get()

    /**
     * 执行任务逻辑，若已取消则跳过。
     */
    suspend fun runIfActive(context: CoroutineContext) {
        if (isCancelled()) return
        runSuspending(context)
    }

    /**
     * 子类实现具体的协程业务逻辑。
     * 执行前已检查 [isCancelled]。
     */
    abstract suspend fun runSuspending(context: CoroutineContext)

    /** 协程任务通过 [runIfActive] 执行，此处不做任何事。 */
    final override fun run() {}
}
