/*
 * Records the moments of one ad impression and reports elapsed milliseconds. reset starts a cycle,
 * and each cost call stamps its own event with the current time before subtracting an earlier
 * stamp.
 */
package ad.config

data class PvTimeStamp(
    private var requestTime: Long = 0L,   // 进入请求广告位时间
    private var responseTime: Long = 0L,    // 上游渠道返回时间
    private var showTime: Long = 0L,    // 真正显示时间
    private var showCallBackTime: Long = 0L,    // 显示回调时间
    private var clickTime: Long = 0L,   // 点击回调
    private var dismissTime: Long = 0L  // 关闭回调
) {

    val startTime: Long
        get() {
            return requestTime
        }

    /**
     * Must run first in each cycle, because the response, show and dismiss costs all subtract
     * requestTime.
     */
    fun reset() {
        requestTime = System.currentTimeMillis()
        responseTime = 0
        showTime = 0
        showCallBackTime = 0
        clickTime = 0
        dismissTime = 0
    }

    /**
     * Measured from the show callback, so showCallbackCost must have run; otherwise
     * showCallBackTime is 0 and the raw clock value comes back.
     */
    fun clickCost(): Long {
        clickTime = System.currentTimeMillis()
        return clickTime - showCallBackTime
    }

    fun dismissCost(): Long {
        dismissTime = System.currentTimeMillis()
        return dismissTime - requestTime
    }

    fun responseCost(): Long {
        responseTime = System.currentTimeMillis()
        return responseTime - requestTime
    }

    fun showCost(): Long {
        showTime = System.currentTimeMillis()
        return showTime - requestTime
    }

    /**
     * Measured from showTime, so showCost must run earlier in the same cycle.
     */
    fun showCallbackCost(): Long {
        showCallBackTime = System.currentTimeMillis()
        return showCallBackTime - showTime
    }
}
