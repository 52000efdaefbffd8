/*
 * Small Android helpers: suspend until an Activity's window gains focus, check connectivity
 * through PvNetworkMonitorUtil with a toast on failure, test whether a lifecycle is resumed, and
 * apply a medium typeface. The SoldaTiaUtils object wraps each extension as a plain function that
 * takes the receiver as a parameter.
 */
package app.libbase

import android.content.Context
import android.graphics.Typeface
import android.app.Activity
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.AppLaunchInfo
import app.ToastUtil
import com.torbedor.read.welriria.net.api.PvNetworkMonitorUtil
import app.theme.StringRes2
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Resumes at once if the window already has focus. Otherwise it waits for the first focus gain,
 * and the listener is removed on that gain or on cancellation, so it never outlives the wait.
 */
suspend fun Activity.awaitWindowFocus() = suspendCancellableCoroutine<Unit> { continuation ->
    // 如果当前已经有焦点，直接返回
    if (hasWindowFocus()) {
        continuation.resume(Unit)
        return@suspendCancellableCoroutine
    }

    // 创建一个监听焦点变化的监听器
    val listener = object : ViewTreeObserver.OnWindowFocusChangeListener {
        override fun onWindowFocusChanged(hasFocus: Boolean) {
            if (hasFocus) {
                // 移除监听器
                window.decorView.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                // 恢复协程执行
                continuation.resume(Unit)
            }
        }
    }

    // 注册监听
    window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(listener)

    // 如果协程取消，移除监听器（防止泄漏）
    continuation.invokeOnCancellation {
        window.decorView.viewTreeObserver.removeOnWindowFocusChangeListener(listener)
    }
}


/**
 * Shows the no-network toast as a side effect whenever it returns false.
 */
fun checkNetworkAvailable(): Boolean {
    if (!AppLaunchInfo.getContext().isNetworkAvailable()) {
        ToastUtil.showStringRes(StringRes2.noNetwork)
        return false
    }
    return true
}

fun Context.isNetworkAvailable(): Boolean {
    // The Context receiver is not read; the answer comes from PvNetworkMonitorUtil alone.
    return PvNetworkMonitorUtil.isNetworkAvailableNow()
}

fun Lifecycle.isResumed(): Boolean {
    // isAtLeast(RESUMED) is true only in RESUMED, the highest lifecycle state.
    return this.currentState.isAtLeast(Lifecycle.State.RESUMED)
}

inline fun LifecycleOwner.isResumed(): Boolean {
    return lifecycle.isResumed()
}

inline fun TextView.setMediumTypeface() {
    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
}

object SoldaTiaUtils {
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()

    fun checkNetworkAvailable(): Boolean = app.libbase.checkNetworkAvailable()

    fun setMediumTypeface(view: TextView) = view.setMediumTypeface()

    fun isOwnerResumed(owner: LifecycleOwner): Boolean = owner.isResumed()

    fun isLifecycleResumed(lifecycle: Lifecycle): Boolean = lifecycle.isResumed()

    suspend fun awaitWindowFocus(activity: Activity) = activity.awaitWindowFocus()
}
