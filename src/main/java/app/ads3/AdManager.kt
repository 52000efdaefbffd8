/*
 * Holds process-wide ad helpers in a singleton: a background thread pool whose threads are named
 * from a per-pool counter, and an AdFactory that passes its arguments straight to each FiveAd SDK
 * constructor. Both are created once, when the object is first accessed.
 */
package app.ads3

import android.content.Context
import com.five_corp.ad.FiveAdConfig
import com.five_corp.ad.FiveAdCustomLayout
import com.five_corp.ad.FiveAdInterstitial
import com.five_corp.ad.FiveAdNative
import com.five_corp.ad.FiveAdVideoReward
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object AdManager {

    /**
     * Passed to the executor as whole seconds, which is 10.
     */
    private val keepAliveTime = 10.toDuration(DurationUnit.SECONDS)

    /**
     * The LinkedBlockingQueue is unbounded, so tasks wait in the queue once both core threads are
     * busy. ThreadPoolExecutor adds threads past the core size only when the queue refuses a task,
     * so the pool stays at 2 threads.
     */
    val executor = ThreadPoolExecutor(
        2, Int.MAX_VALUE,
        keepAliveTime.inWholeSeconds, TimeUnit.SECONDS,
        LinkedBlockingQueue(),
        createThreadFactory("BG")
    )

    val adFactory = object : AdFactory {
        override fun createInterstitial(
            context: Context,
            slotId: String
        ): FiveAdInterstitial {
            return FiveAdInterstitial(context, slotId)
        }

        override fun createNative(
            context: Context,
            slotId: String
        ): FiveAdNative {
            return FiveAdNative(context, slotId)
        }

        override fun createConfig(appId: String): FiveAdConfig {
            return FiveAdConfig(appId)
        }

        override fun createCustomLayout(
            context: Context,
            slotId: String,
            width: Int
        ): FiveAdCustomLayout {
            return FiveAdCustomLayout(context, slotId, width)
        }

        override fun createVideoReward(
            context: Context,
            slotId: String
        ): FiveAdVideoReward {
            return FiveAdVideoReward(context, slotId)
        }
    }

    private fun createThreadFactory(
        poolName: String
    ): ThreadFactory {
        return NamedThreadFactory(poolName)
    }

    private class NamedThreadFactory(
        private val poolName: String
    ) : ThreadFactory {

        /**
         * Starts at 1 and is atomic, so concurrent newThread calls get distinct numbers. For pool
         * "BG" the first thread is "GMA-Mediation(BG) 1" and the next is "GMA-Mediation(BG) 2".
         */
        private val counter = AtomicInteger(1)

        override fun newThread(runnable: Runnable): Thread {
            return Thread(
                runnable,
                "GMA-Mediation($poolName) ${counter.getAndIncrement()}"
            )
        }
    }
}
