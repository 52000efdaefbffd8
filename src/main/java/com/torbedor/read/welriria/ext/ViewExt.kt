/*
 * Drops clicks that arrive within the interval since the last accepted click, and runs each
 * accepted callback in a main-dispatcher coroutine. The other two functions delegate to
 * withDebounceClick.
 */
package com.torbedor.read.welriria.ext

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * View 点击防抖扩展函数，在协程中处理监听器回调
 *
 * @param intervalMillis 防抖间隔时间（毫秒），默认 600ms
 * @param listener 点击回调
 */
@JvmOverloads
fun View.withDebounceClick(
    intervalMillis: Long = 600L,
    listener: View.OnClickListener
) {
    // Each call keeps its own timestamp, and starting at 0 lets the first click pass.
    var lastClickTime = 0L

    setOnClickListener { view ->
        val currentTime = System.currentTimeMillis()
        // Dropped clicks don't move the timestamp: at 600ms, clicks at 1000, 1400 and 1600 run,
        // skip and run.
        if (currentTime - lastClickTime >= intervalMillis) {
            lastClickTime = currentTime
            // 在协程中调用监听器
            CoroutineScope(Dispatchers.Main).launch {
                listener.onClick(view)
            }
        }
    }
}

/**
 * 点击防抖：同 withDebounceClick，回调拿到被点击的 View
 */
fun View.setDebounceClickListener(block: (View) -> Unit) {
    withDebounceClick { view -> block(view) }
}

/**
 * The rename keeps this function's JVM signature from clashing with the extension's static form.
 */
@JvmName("setDebounceClickListenerOf")
fun setDebounceClickListener(view: View, block: (View) -> Unit) = view.setDebounceClickListener(block)
