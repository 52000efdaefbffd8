/*
 * Counts down to a deadline fixed at the start. Each second it publishes the whole remaining
 * seconds and their formatted text to the view model, then clears the retain gear at zero.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import kotlinx.coroutines.delay

// 插入挽留档位倒计时：每秒更新剩余秒数与显示文本，归零时结束。
private suspend fun startInsertRetainGearCountDown(
    countDownTimeMs: Long,
    viewModel: PvCashierViewModel,
) {
    // Each tick recomputes from this wall-clock deadline, so the time delay takes to resume does
    // not pile up.
    val endTime = System.currentTimeMillis() + countDownTimeMs
    while (true) {
        val remainingMs = (endTime - System.currentTimeMillis()).coerceAtLeast(0L)
        // Integer division floors the value, so 2500 ms shows as 2. Seconds, not milliseconds, are
        // passed on.
        val remainingSeconds = remainingMs / 1000
        viewModel.setCountDownMillis(remainingSeconds)
        val formatted = viewModel.formatCountDown(remainingSeconds)
        viewModel.setCountDownText(formatted)
        // Zero is published before the gear is cleared. A non-positive countDownTimeMs clears it
        // on the first pass without any delay.
        if (remainingMs <= 0) {
            viewModel.clearRetainGear()
            return
        }
        delay(1000L)
    }
}
