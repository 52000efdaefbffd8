/*
 * Shows a remaining duration either as a day count alone or as zero-padded hours, minutes and
 * seconds. The layout is inflated in init, then the child views are looked up, and each
 * updateCountdown call (or setRemainingTime, which forwards to it) chooses which container is
 * visible and fills its texts.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import res.LayoutRes
import res.ViewIds
import app.theme.StringRes2
import java.text.DecimalFormat

class PvCountdownTimerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    /**
     * This block must stay above the view fields: Kotlin runs init blocks and property
     * initializers in declaration order, so requireViewById would fail if the layout were not
     * inflated first.
     */
    init {
        LayoutInflater.from(context).inflate(LayoutRes.pvCountdownTimer, this, true)
    }

    private val dayText: TextView = requireViewById(ViewIds.tvDay)
    private val hourText: TextView = requireViewById(ViewIds.tvHour)
    private val minuteText: TextView = requireViewById(ViewIds.tvMinute)
    private val secondText: TextView = requireViewById(ViewIds.tvSecond)
    private val dayContainer: FrameLayout = requireViewById(ViewIds.flDay)
    private val timeContainer: LinearLayout = requireViewById(ViewIds.llTime)
    
    /**
     * Integer division drops any sub-second remainder. For 3725000 ms: 3725 s gives 0 days, 1 h, 2
     * min and 5 s, shown as 01 02 05. For 90061000 ms: 90061 s gives 1 day, so only the day text
     * is shown.
     */
    fun updateCountdown(millisUntilFinished: Long) {
        val totalSeconds = millisUntilFinished / 1000
        
        // 计算天、时、分、秒
        val days = totalSeconds / 86400 // 1天 = 24 * 3600 秒
        val hours = (totalSeconds % 86400) / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        
        val decimals = DecimalFormat("00") // 格式化为两位数

        // While days are shown, the hour, minute and second texts keep whatever they last held.
        // Zero or negative input takes the time branch.
        if (days > 0) {
            // 有天数，隐藏时分秒
            dayContainer.visibility = View.VISIBLE
            timeContainer.visibility = View.GONE

            // 显示天数
            dayText.text = "${days}${context.getString(StringRes2.daySuffix)}"
        } else {
            // 无天数，隐藏天
            dayContainer.visibility = View.GONE
            timeContainer.visibility = View.VISIBLE

            // 显示时分秒
            hourText.text = decimals.format(hours)
            minuteText.text = decimals.format(minutes)
            secondText.text = decimals.format(seconds)
        }
    }

    fun setRemainingTime(remainingTimeMillis: Long) {
        updateCountdown(remainingTimeMillis)
    }
}
