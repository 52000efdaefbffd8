/*
 * Coroutine exception handler that, on API 26 and 27 only, passes uncaught coroutine exceptions to
 * the platform's uncaught-exception pre-handler, which it finds by reflection. Other SDK levels
 * ignore them.
 */
package app.mainthread

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class PvMainExceptionHandler : CoroutineExceptionHandler, AbstractCoroutineContextElement(
    CoroutineExceptionHandler
) {
    @Volatile
    private var _preHandler: Any? = this

    private fun findPreHandler(): Method? {
        val value = _preHandler
        if (value !== this) return value as Method?
        return try {
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                .takeIf {
                    Modifier.isPublic(it.modifiers) &&
                            Modifier.isStatic(it.modifiers)
                }
        } catch (t: Throwable) {
            null
        }.also {
            _preHandler = it
        }
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        when {
            Build.VERSION.SDK_INT >= 28 -> {
                // 28 及以上不交给预处理器
            }

            Build.VERSION.SDK_INT >= 26 ->
                (findPreHandler()
                    ?.invoke(null) as? Thread.UncaughtExceptionHandler)
                    ?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
