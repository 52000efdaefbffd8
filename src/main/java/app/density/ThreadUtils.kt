/*
 * Detects the main thread by comparing a thread with the thread that owns the main Looper.
 */
@file:JvmName("ThreadUtils")

package app.density

import android.os.Looper

/**
 * 判断当前线程是否为主线程（UI线程）
 *
 * @return 如果当前线程是主线程返回true，否则返回false
 */
fun isOnMainThread(): Boolean {
    return Thread.currentThread().isMainThread
}

/**
 * 线程扩展属性，判断该线程是否为主线程
 *
 * @return 如果该线程是主线程返回true，否则返回false
 */
val Thread.isMainThread: Boolean
    get() = Looper.getMainLooper().thread == this
