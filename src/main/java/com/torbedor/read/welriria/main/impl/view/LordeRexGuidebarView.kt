/*
 * Shows a dismissible "continue watching" banner for one series inside a container supplied by the
 * caller. setData must run first, because showFloat refuses to show while no series is set.
 * showFloat fills in the cover, title and episode progress, wires the play and close clicks, and
 * starts a ten-second timer. Play, close and timer expiry all end by passing dismissReason to the
 * caller's onCloseClick, and the two click paths cancel the timer first.
 */
package com.torbedor.read.welriria.main.impl.view

import android.content.Context
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import databinding.GuidebarBinding
import app.density.dp
import app.density.isVisible
import image.ImageRequestBuilder
import image.fetch
import app.unlock.stat.LocalizedStrings
import org.json.JSONObject
import app.request.LordeRexOption
import app.service.PlayerProvider
import app.theme.ColorRes
import app.theme.StringRes2

/**
 * 短剧「继续播放」横幅视图。
 */
class LordeRexGuidebarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomBannerBar(context, attrs, defStyleAttr) {

    /**
     * Stays null until setData is called, and showFloat shows nothing while it is null.
     */
    private var series: PvLordeRex? = null
    /**
     * Inflated without a parent, then attached to this view in init.
     */
    private val binding: GuidebarBinding = GuidebarBinding.inflate(LayoutInflater.from(context))
    /**
     * Kept so the click handlers and reset can cancel a pending auto-dismiss.
     */
    private var countdownTimer: CountDownTimer? = null

    /**
     * The same value is reported to the caller for play, close and timeout.
     */
    val dismissReason: BannerType
        get() = BannerType.PvContinuePlay

    init {
        addView(binding.root)
        // Copies the configuration's direction onto this view, using LTR for anything that is not
        // RTL.
        layoutDirection = if (context.resources.configuration.layoutDirection == LAYOUT_DIRECTION_RTL) {
            LAYOUT_DIRECTION_RTL
        } else {
            LAYOUT_DIRECTION_LTR
        }
    }

    override fun onShow() {
        // Parses a new JSONObject from extraJson's text, or starts empty if that is null or fails
        // to parse, so the keys added below go into this copy. Nothing is sent when viewTrack is
        // null.
        val json = runCatching { extraJson?.toString()?.let { JSONObject(it) } }.getOrNull() ?: JSONObject()
        viewTrack?.let {
            json.putIfAbsent("duanju_id", series?.seriesId)
            json.putIfAbsent("duanju_name", series?.seriesName)
            it.trackWithFlags(
                event = "get_mod_guidebar",
                params = json
            )
        }
    }

    /**
     * 显示横幅并启动 10s 自动消失倒计时。
     * 条件：容器不可见、数据不为空才显示；否则记录日志返回 false。
     */
    override fun showFloat(container: FrameLayout, onCloseClick: (BannerType) -> Unit): Boolean {
        // Shows only when a series is set and the container is not already visible. Any exception
        // inside the block makes it return false, for example setSpan getting index -1 when the
        // formatted text has no "/".
        if (series != null && !container.isVisible()) {
            return runCatching {
                binding.pvFloatCover.fetch(series?.cover) {
                    bindImageStyle(this)
                }
                binding.title.text = series?.seriesName
                val prov = PlayerProvider.getPlayer()
                // Example: the player reports episode 3, so 3 is shown and played. With no player,
                // or a result of 0, the series' saved progressOrder is used instead.
                val order = prov?.getPlayingOrder(series?.seriesId ?: "") ?: 0
                // 播放器没有记录时使用历史进度
                val orderDis = if (order == 0) series?.progressOrder else order
                val text = LocalizedStrings.getString2(StringRes2.episodeProgress)
                    .format(orderDis, series?.targetEpisodeCount)
                val spanText = SpannableString(text)
                // Colors from the "/" to the end of the text, so the total-episodes part gets its
                // own color.
                spanText.setSpan(
                    ForegroundColorSpan(context.getColor(ColorRes.episodeTotalText)),
                    text.indexOf("/"),
                    text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                binding.episodeCount.text = spanText
                binding.root.setOnClickListener { onPlayClick(orderDis, onCloseClick, it) }

                // listen for click close
                binding.closeButton.setOnClickListener { onCloseButtonClick(onCloseClick, it) }

                // add view
                container.removeAllViews()
                container.addView(this)
                container.visibility = VISIBLE

                // Started only after the banner has been attached and made visible.
                startCountdown(onCloseClick)
                true
            }.getOrElse {
                false
            }
        }
        PvLOG.logDebug(TAG, "showFloat: 横幅正在展示 或者 data 历史数据为null")
        return false
    }

    private fun onPlayClick(
        orderDis: Int?,
        onCloseClick: (BannerType) -> Unit,
        view: View
    ) {
        reportClick("播放")
        startPlayback(orderDis)
        // Cancelling before notifying keeps onFinish from calling onCloseClick a second time.
        countdownTimer?.cancel()
        onCloseClick.invoke(dismissReason)
    }

    private fun onCloseButtonClick(
        onCloseClick: (BannerType) -> Unit,
        view: View
    ) {
        reportClick("关闭")
        countdownTimer?.cancel()
        onCloseClick.invoke(dismissReason)
    }


    /**
     * Cancelling here stops a pending timer from dismissing the banner after reset.
     */
    override fun reset() {
        super.reset()
        // clear
        countdownTimer?.cancel()
        countdownTimer = null
    }

    fun setData(data: PvLordeRex) {
        series = data
    }

    private fun startPlayback(orderDis: Int?){
        // A missing series id becomes an empty string, and a missing order becomes 0.
        PlayerProvider.getPlayer()?.setOptions(
            LordeRexOption(
                lordeRexId = series?.seriesId ?: "",
                episodeOrder = orderDis ?: 0,
                data = series,
                requestId = series?.chainId
            )
        )
    }

    private fun bindImageStyle(it: ImageRequestBuilder) {
        // Applies 4dp rounding to every corner plus a 0.5dp border.
        it.setCornerRadii(
            topLeft = 4f.dp.toInt(), topRight = 4f.dp.toInt(),
            bottomRight = 4f.dp.toInt(), bottomLeft = 4f.dp.toInt()
        )
        it.setBorder(0.5f.dp, context.getColor(ColorRes.coverBorder))
    }

    private fun startCountdown(onCloseClick: (BannerType) -> Unit) {
        countdownTimer = object : CountDownTimer(10_000, 1_000) {
            override fun onTick(millisUntilFinished: Long) {
                // Adds one so the remaining whole seconds round up: 9999 ms shows "10s" and 4500
                // ms shows "5s".
                binding.countdownText.text = "${millisUntilFinished / 1000 + 1}s"
            }

            // Expiry dismisses the banner without sending a click event.
            override fun onFinish() = onCloseClick.invoke(dismissReason)
        }
        countdownTimer?.start()
    }

    private fun reportClick(content: String) {
        val json = kotlin.runCatching { extraJson?.toString()?.let { JSONObject(it) } }.getOrNull() ?: JSONObject()
        viewTrack?.let {
            json.putIfAbsent("duanju_id", series?.seriesId)
            json.putIfAbsent("duanju_name", series?.seriesName)
            // Content is the label of the clicked control: "播放" for play and "关闭" for close.
            json.putIfAbsent("content", content)
            it.trackWithFlags(
                event = "click_mod_guidebar",
                params = json
            )
        }
    }
}
