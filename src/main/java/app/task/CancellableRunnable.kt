package app.task

import app.cancel.Cancelable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 可取消的 Runnable 基类（默认实现）。
 *
 * 线程 A 通过 [setCancelled] 设置取消标志，线程 B 在执行前通过 [isCancelled] 检查。
 * 若已取消则跳过。
 */
abstract class CancellableRunnable : Runnable, Cancelable {

    private val cancelled = AtomicBoolean(false)

    override fun setCancelled(isCancel: Boolean) {
        cancelled.set(isCancel)
    }

    open fun isCancelled(): Boolean = cancelled.get()

    override fun run() {
        if (isCancelled()) return
        doWork()
    }

    /** 子类实现具体业务逻辑，仅在未被取消时执行。 */
    abstract fun doWork()
}
