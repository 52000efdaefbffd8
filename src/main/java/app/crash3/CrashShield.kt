/*
 * Records objects whose code hit an exception and, once enabled, forwards the exception to the
 * Facebook SDK's instrumentation. Nothing happens until enable() is called. After that, report()
 * adds the object to a weak set that isReported() checks, logs through ExceptionAnalyzer and
 * InstrumentData when auto-logging of app events is on, and passes the throwable to postCrash().
 */
package app.crash3

import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.FacebookSdk
import java.util.Collections
import java.util.WeakHashMap

/**
 * 应用崩溃屏蔽处理
 */
object CrashShield {
    private var enabled: Boolean = false

    /**
     * Backed by a WeakHashMap, so reported objects are held weakly and leave the set once nothing
     * else references them; membership follows their equals/hashCode.
     */
    private val reportedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())


    /**
     * 开启崩溃屏蔽处理
     */
    @JvmStatic
    fun enable() {
        CrashShield.enabled = true
    }

    @JvmStatic
    fun report(e: Throwable?, o: Any) {
        if (enabled.not()) {
            return
        }
        reportedObjects.add(o)
        if (FacebookSdk.getAutoLogAppEventsEnabled()) {
            ExceptionAnalyzer.execute(e)
            InstrumentData.Builder.build(e, InstrumentData.Type.CrashShield).save()
        }

        postCrash(e)
    }

    @VisibleForTesting
    @JvmStatic
    fun isTestMode(): Boolean {
        return false
    }

    @JvmStatic
    fun isReported(o: Any): Boolean {
        return reportedObjects.contains(o)
    }

    @VisibleForTesting
    @JvmStatic
    fun postCrash(throwable: Throwable?) {
        /* playgroundMode 打开用于测试，否则正常环境下关闭 */
        val playgroundMode = isTestMode()
        // isTestMode() returns false, so this branch is not taken and postCrash returns without
        // posting anything.
        if (playgroundMode) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    if (isReported(this)) {
                        return
                    }

                    try {
                        if (isReported(this)) {
                            return
                        }
                        throw RuntimeException(throwable)
                    } catch (t: Throwable) {
                        report(t, this)
                    }
                }
            })
        }
    }
}
