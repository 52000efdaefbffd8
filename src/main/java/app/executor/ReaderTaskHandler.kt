/*
 * Routes reader tasks to four thread pools by task type and priority, or to named handlers from
 * ImageLoadListener for other tasks and for every delayed post. The singleton's init builds the
 * pools and then starts one dispatch thread. Immediate network tasks of priority 5 go straight to
 * the special pool, and other network tasks are queued in netTaskQueue. The dispatch thread takes
 * each queued task and hands it to the high pool when its priority is 4, or to the base pool
 * otherwise. Local IO tasks go straight to the IO pool.
 */
package app.executor

import android.util.Log
import com.torbedor.read.welriria.thradpool.PvAbReaderTask
import com.torbedor.read.welriria.thradpool.PvLifoLinkedBlockingDeque
import com.torbedor.read.welriria.thradpool.PvReaderDBTask
import com.torbedor.read.welriria.thradpool.PvReaderDelayTaskWrapper
import com.torbedor.read.welriria.thradpool.PvReaderIOTask
import com.torbedor.read.welriria.thradpool.PvReaderNetTask
import com.torbedor.read.welriria.thradpool.PvReaderShortTask
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.JvmStatic

object ReaderTaskHandler {

    // 网络任务线程池名称
    private val THREAD_POOL_NAME_NETWORK = "NET"


    // 供锁使用的对象
    private val lock = Any()

    // region 基本线程数
    private var baseThreadCount = 4

    // endregion

    // 网络任务队列 ( LinkedBlockingQueue )
    private val netTaskQueue: BlockingQueue<PvAbReaderTask> = LinkedBlockingQueue()

    // 网络任务分发线程 ( 此线程，循环地将 netTaskQueue 中到达任务，分配给各线程池 )
    private val dispatchThread = Thread { runDispatchLoop() }



    // 网络任务处理线程池 ( PriorityBlockingQueue )
    private var baseExecutor: ThreadPoolExecutor? = null

    // 网络高优先级任务处理线程池 ( PriorityBlockingQueue )
    private var highExecutor: ThreadPoolExecutor? = null

    // 本地任务线程池 ( PvLifoLinkedBlockingDeque )
    private var ioExecutor: ThreadPoolExecutor? = null

    // 特殊网络任务线程池 ( LinkedBlockingQueue )
    private var specExecutor: ThreadPoolExecutor? = null

    /**
     * Runs once, on first access to the object. The dispatch thread is started last so the
     * executors are already assigned before it dispatches its first task.
     */
    init {
        // 获取基本线程数
        val baseThreadCountLocal = getBaseThreadCount()

        // 网络任务线程池
        baseExecutor = ThreadPoolExecutor(
            baseThreadCountLocal,
            baseThreadCountLocal,
            300L,
            TimeUnit.SECONDS,
            PriorityBlockingQueue<Runnable>(),
            newThreadFactory(Thread.NORM_PRIORITY, "TP-T-P-$THREAD_POOL_NAME_NETWORK-")
        )

        // Logs at error level so the chosen thread count shows up at any log filter.
        Log.e(
            "ReaderTaskHandler",
            "init baseThreadCount $baseThreadCountLocal"
        )

        // 网络高优先级任务
        highExecutor = ThreadPoolExecutor(
            baseThreadCountLocal,
            baseThreadCountLocal + 2,
            300L,
            TimeUnit.SECONDS,
            PriorityBlockingQueue(100),
            PriorityThreadFactory(Thread.NORM_PRIORITY + 1, "TP-T-P-HIGH-"),
            RejectedExecutionHandler { runnable, threadPoolExecutor ->
                // 任务被拒绝时的回调
                val runnableClass: Class<out Runnable?> =
                    runnable.javaClass
                // Queue length at the moment of rejection, logged with the task class to help
                // diagnose overload or shutdown.
                val executor: Int = threadPoolExecutor.queue.size
                Log.i(
                    "ReaderTaskHandler",
                    "rejectedExecution " + runnableClass
                        + " executor:" + executor
                )
            })
        // With the 300 second keep-alive, even core threads of the high pool exit after 300 idle
        // seconds, so the pool can shrink to zero threads. The other pools keep their core
        // threads.
        highExecutor?.allowCoreThreadTimeOut(true)

        // 本地任务线程池
        ioExecutor = ThreadPoolExecutor(
            baseThreadCountLocal,
            baseThreadCountLocal,
            0L,
            TimeUnit.MILLISECONDS,
            PvLifoLinkedBlockingDeque(),
            newThreadFactory(Thread.NORM_PRIORITY - 1, "TP-T-P-IO-")
        )

        // 特殊网络任务线程池
        specExecutor = ThreadPoolExecutor(
            baseThreadCountLocal + 1,
            baseThreadCountLocal + 1,
            0L,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(),
            newThreadFactory(Thread.NORM_PRIORITY + 2, "TP-T-P-SPEC-")
        )

        // 启动分发线程
        dispatchThread.start()
    }

    /**
     * 提交任务 ( 无延时 )
     */
    @JvmStatic
    fun post(t: PvAbReaderTask) {
        // A zero delay selects the immediate-routing branch of postDelayed.
        postDelayed(t, 0)
    }

    /**
     * 延时任务
     */
    @JvmStatic
    fun postDelayed(t: PvAbReaderTask, delayMillis: Long) {
        // With zero delay, network and IO tasks go to the pools. Other tasks go to a handler
        // chosen by task class, with a short delay taken from their priority.
        if (delayMillis == 0L) {
            if (isNetOrIoTask(t)) {
                dispatchTask(t)
            } else {
                // 使用对应的线程池，优先级越高延时越大
                val delay = when (t.priority) {
                    1 -> 4L
                    2 -> 3L
                    3 -> 2L
                    4 -> 1L
                    else -> 0L
                }
                // Delay is the table value times 20. For example, priority 1 gives 4 × 20 = 80,
                // priority 4 gives 20, and priority 5 or any unlisted value gives 0.
                ImageLoadListener.getInstance().getHandler(getThreadPoolName(t)).postWithPriority(t, delay * 20)
            }
        } else {
            // 网络、本地任务包装后在 TP-T-H-NOR 中延时
            if (isNetOrIoTask(t)) {
                // Delayed network and IO tasks are wrapped before being posted to the NOR handler,
                // not sent to the pools directly.
                ImageLoadListener.getInstance().getHandler("TP-T-H-NOR")
                    .postDelayed(PvReaderDelayTaskWrapper(t), delayMillis)
            } else {
                ImageLoadListener.getInstance().getHandler(getThreadPoolName(t)).postDelayed(t, delayMillis)
            }
        }
    }

    /**
     * Only reached for network or IO tasks. Any other type falls through both branches and is not
     * run.
     */
    private fun dispatchTask(t: PvAbReaderTask) {
        if (t is PvReaderNetTask) {
            // 优先级为 5 的特殊任务
            if (t.priority == 5) {
                // submit wraps the task in a Future that is discarded, so an exception thrown by
                // the task is held in that Future and not rethrown on the pool thread.
                specExecutor?.submit(t)
            } else {
                // Only network tasks are ever added here, which is what lets the dispatch loop
                // cast each taken item to PvReaderNetTask.
                netTaskQueue.add(t)
            }
        } else if (t is PvReaderIOTask) {
            // 本地任务
            ioExecutor?.execute(t)
        }
    }

    /**
     * Called only from the dispatch thread. If a pool throws, for example
     * RejectedExecutionException from the base pool's default policy, the stack trace is printed
     * and the task is dropped.
     */
    private fun submitToExecutor(task: PvReaderNetTask) {
        try {
            if (task.priority == 4) {
                synchronized(lock) { highExecutor?.execute(task) }
            } else /*普通优先级任务*/ {
                synchronized(lock) { baseExecutor?.execute(task) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getBaseThreadCount(): Int {
        if (baseThreadCount == 0) {
            // For example, 8 cores give 4 and 2 cores give 2. The result is stored, so the
            // processor query runs at most once.
            baseThreadCount = 4.coerceAtMost(ProcessorInfo.availableProcessors())
        }
        return baseThreadCount
    }

    // 创建线程工厂
    private fun newThreadFactory(threadPriority: Int, threadNamePrefix: String): ThreadFactory {
        return PriorityThreadFactory(threadPriority, threadNamePrefix)
    }

    // 获取线程池名称
    private fun getThreadPoolName(t: PvAbReaderTask): String {
        return when (t) {
            is PvReaderDBTask -> "TP-T-H-DB"
            is PvReaderShortTask -> "TP-T-H-SHORT"
            else -> "TP-T-H-NOR"
        }
    }

    /**
     * Uses the same priority split as submitToExecutor. A false result makes the dispatch loop
     * fall back to submitToExecutor.
     */
    private fun tryDispatchToExecutor(task: PvReaderNetTask): Boolean {
        return if (task.priority == 4) {
            highExecutor?.let { tryExecutorDispatch(task, it) } ?: false
        } else {
            baseExecutor?.let { tryExecutorDispatch(task, it) } ?: false
        }
    }

    // 不直接派发，总是交由 submitToExecutor 处理
    private fun tryExecutorDispatch(
        task: PvReaderNetTask,
        executor: ThreadPoolExecutor
    ): Boolean {
        return false
    }

    private fun isNetOrIoTask(t: PvAbReaderTask): Boolean {
        return (t is PvReaderNetTask || t is PvReaderIOTask)
    }

    /**
     * 网络任务分发线程方法 ( 此线程，循环地将 netTaskQueue 中到达任务,分配给各线程池 )
     */
    private fun runDispatchLoop() {
        Thread.currentThread().name = "readerTaskAddDispatch Thread"
        try {
            // Loops until interrupted. take() blocks while the queue is empty, and an interrupt
            // during take() ends the loop through the InterruptedException handler.
            while (!Thread.currentThread().isInterrupted) {
                val task = netTaskQueue.take() as PvReaderNetTask
                if (!tryDispatchToExecutor(task)) {
                    submitToExecutor(task)
                }
            }
        } catch (e: InterruptedException) {
            Log.e(
                "readerTaskAddDispatch", "readerTaskAddDispatch is interrupted for shutting down.",
                e
            )
        } finally {
            Log.e("readerTaskAddDispatch", "readerTaskAddDispatch thread is terminated.")
        }
    }

    /**
     * Builds non-daemon threads at a fixed priority, named from the prefix, a pool number and a
     * per-factory thread counter.
     */
    private class PriorityThreadFactory(private val priority: Int, threadNamePrefix: String) :
        ThreadFactory {
        private val namePrefix: String
        private val threadNumber = AtomicInteger(1)
        private val threadGroup: ThreadGroup

        init {
            val s = System.getSecurityManager()
            this.threadGroup = s?.threadGroup ?: Thread.currentThread().threadGroup
            // poolNumber is shared by all factories, so the four pools built in init get numbers 1
            // to 4 in creation order, giving names such as TP-T-P-NET-1-thread-1.
            namePrefix = threadNamePrefix + poolNumber.getAndIncrement() + "-thread-"
        }

        override fun newThread(r: Runnable): Thread {
            // A stack size of 0 lets the platform use its default.
            val t = Thread(threadGroup, r, namePrefix + threadNumber.getAndIncrement(), 0)
            if (t.isDaemon)
                t.isDaemon = false
            t.priority = priority
            return t
        }

        companion object {
            private val poolNumber = AtomicInteger(1)
        }
    }

}
