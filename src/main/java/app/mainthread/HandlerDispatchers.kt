/*
 * Builds the main-thread dispatcher from an asynchronous main-looper Handler and turns any Handler
 * into a dispatcher. Reflection picks the asynchronous Handler factory by SDK level.
 */
@file:JvmName("HandlerDispatchers")

package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import java.lang.reflect.InvocationTargetException

@Volatile
private var choreographer: Choreographer? = null

@JvmField
val main: MainDispatcherBase? = try {
    HandlerContext(
        createHandler(Looper.getMainLooper(), true)
    )
} catch (t: Throwable) {
    null
}

@VisibleForTesting
@Throws(
    IllegalAccessException::class,
    InstantiationException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class
)
fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        // From API 28 the static createAsync factory exists. Older levels use the hidden
        // three-argument constructor instead, and fall back to a plain synchronous Handler if that
        // constructor is absent.
        return if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            val declaredConstructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            }

            declaredConstructor.newInstance(looper, null, true)
        }
    } else {
        return Handler(looper)
    }
}

@JvmName("from")
@JvmOverloads
fun Handler.asMainDispatcherBase(
    name: String? = null
): MainDispatcherBase = HandlerContext(this, name)
