/*
 * Full-screen overlay offering ways to unlock an episode: pay to unlock, watch an ad, return to an
 * earlier episode, or close. bind() reads the view model to decide which controls show and what
 * they say, and sends exposure tracking events as it goes. Each click handler checks network,
 * rapid clicks and the loading indicator, then sends a click event. It then either acts on the
 * view model directly or calls a callback set through the set*Listener methods, whose defaults do
 * nothing. curEpisode supplies the episode fields added to tracking events.
 */
package app.refresh.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesViewModel
import app.libbase.SoldaTiaUtils
import org.json.JSONObject
import app.unlock.stat.LocalizedStrings
import app.theme.ColorRes
import app.theme.StringRes2
import app.track.ViewTrack
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.LordeRexEpisodeVodUI
import app.unlock.LordeRexFeeTemplateUI
import app.DimensionUtil
import app.ToastUtil
import app.ui.binding.ShortUnlockBinding
import app.density.isVisible
import app.density.setGone
import app.density.setVisible

internal class LordeRexUnlockView(
    context: Context,
    private val viewTrack: ViewTrack,
    private val viewModel: PvLordeRexEpisodesViewModel,
    private var curEpisode: LordeRexEpisodeVodUI?,
) : FrameLayout(context) {

    // ===================== 常量 =====================
    private val sourceTag: String = "ad_Reward"

    // ===================== ViewBinding =====================
    private val binding: ShortUnlockBinding = ShortUnlockBinding.inflate(LayoutInflater.from(context))

    // ===================== 回调（均有默认实现，直接赋值覆盖即可）=====================
    private var closeAction: () -> Unit = ::defaultClose
    private var unlockAction: () -> Unit = ::defaultUnlockNow
    private var returnToLatestAction: () -> Unit = ::defaultReturnToLatest
    private var watchAdAction: () -> Unit = ::defaultWatchAd

    /**
     * This only affects the episode fields of tracking events sent after the call.
     */
    fun setCurEpisode(episodeVodUI: LordeRexEpisodeVodUI?) {
        this.curEpisode = episodeVodUI
    }

    init {
        // 添加 rootView 到 LordeRexUnlockView
        addView(
            binding.root.apply {
                setBackgroundColor(
                    context.getColor(ColorRes.unlockBackground)
                )
            }
        )
        // 设置点击事件
        binding.run {
            // Each handler gets this view passed in and reads its current callbacks, so listeners
            // set after construction still take effect.
            pvClose.setOnClickListener { view -> onCloseClick(this@LordeRexUnlockView, view) }
            pvUnlockNow.setOnClickListener { view -> onUnlockNowClick(context, this@LordeRexUnlockView, view) }
            pvWatchAd.setOnClickListener { view -> onWatchAdClick(context, this@LordeRexUnlockView, view) }
            pvReturnToLatest.setOnClickListener { view -> onReturnToLatestClick(this@LordeRexUnlockView, view) }
        }
    }

    // ===================== 公开 API =====================

    /**
     * 根据 ViewModel 刷新 UI 状态
     */
    fun bind() {
        // Each step also sends an exposure event, so every call to bind reports again.
        // updateUnlockVisibility reports only when the ad button is shown.
        updateUnlockVisibility()
        updateAutoUnlock()
        updateEpisodeCount()
        updateUnlockRange()
    }

    fun setCloseListener(close: () -> Unit) {
        closeAction = close
    }

    fun setUnlockNowListener(pvUnlockNow: () -> Unit) {
        unlockAction = pvUnlockNow
    }

    fun setReturnToLatestListener(returnToLatest: () -> Unit) {
        returnToLatestAction = returnToLatest
    }

    fun setWatchAdListener(watchAd: () -> Unit) {
        watchAdAction = watchAd
    }

    // ===================== 默认回调 =====================

    private fun defaultClose() {}

    private fun defaultUnlockNow() {}

    private fun defaultReturnToLatest() {}

    private fun defaultWatchAd() {}

    // ===================== 事件点击处理 =====================
    private fun onCloseClick(unlockView: LordeRexUnlockView, v: View) {
        // Clicks are ignored during a rapid repeat or while the loading view is visible.
        if (DimensionUtil.isFrequentClick() || unlockView.isLoading()) {
            return
        }
        unlockView.closeAction.invoke()
    }

    private fun onUnlockNowClick(context: Context, unlockView: LordeRexUnlockView, v: View) {
        // 网络判断
        if (SoldaTiaUtils.isNetworkAvailable(context).not()) {
            ToastUtil.showText(LocalizedStrings.getString2(StringRes2.networkUnavailable))
            return
        }
        if (DimensionUtil.isFrequentClick() || unlockView.isLoading()) {
            return
        }
        // 上报
        unlockView.reportUnlockClick()

        val selectRange = viewModel.popupLive.value
        // With a pending fee template, the view unlocks through the view model itself; without
        // one, it hands off to the unlock callback.
        if (selectRange != null) {
            // The checkbox is visible only when auto-unlock is off, so the setting is written only
            // then; otherwise the existing value stays.
            if(binding.pvAutoUnlock.visibility == VISIBLE){
                val checked = binding.pvAutoUnlock.isChecked
                viewModel.setAutoLock(checked)
            }
            viewModel.unlockEpisodeIfNeed(selectRange.vodUI, "click")
            unlockView.setGone()
            // Clearing the template means a later bind or click sees no pending popup.
            viewModel.popupLive.value = null
        } else {
            unlockView.unlockAction()
        }
    }

    private fun onReturnToLatestClick(unlockView: LordeRexUnlockView, v: View) {
        if (DimensionUtil.isFrequentClick() || unlockView.isLoading()) {
            return
        }
        // 上报
        unlockView.reportReturnClick()

        unlockView.setGone()

        unlockView.viewModel.popupLive.value = null
        unlockView.returnToLatestAction()
    }

    private fun onWatchAdClick(context: Context, unlockView: LordeRexUnlockView, v: View) {
        // 网络判断
        if (SoldaTiaUtils.isNetworkAvailable(context).not()) {
            ToastUtil.showText(LocalizedStrings.getString2(StringRes2.networkUnavailable))
            return
        }
        if (DimensionUtil.isFrequentClick() || unlockView.isLoading()) {
            return
        }
        // 上报
        unlockView.reportAdUnlockClick()
        unlockView.watchAdAction()
    }

    // ===================== 内部工具方法 =====================
    private fun updateAutoUnlock() {
        // If auto-unlock is already enabled, the box is hidden. Otherwise it is shown pre-checked,
        // so unlocking via a template turns auto-unlock on unless the user unchecks it.
        if (viewModel.isAutoLock) {
            binding.pvAutoUnlock.setGone()
        } else {
            binding.pvAutoUnlock.isChecked = true
            binding.pvAutoUnlock.setVisible()
        }
    }

    private fun updateEpisodeCount() {
        // One before firstUnlockOrder, never below 1: 5 gives 4, while 1 or 0 gives 1.
        val index = (viewModel.firstUnlockOrder - 1).coerceAtLeast(1)
        binding.pvReturnToLatest.text = LocalizedStrings.getFormattedString2(
            StringRes2.returnToEpisode, index
        )
        // Reported after the text is set, because the event reads the button label.
        reportReturnPlay()
    }

    private fun updateUnlockRange() {
        // The range shows only when skipping ahead; for example, first 3 and current 7 fill the
        // text with 3 and 7, and equal orders hide it. The exposure event is sent either way.
        if (viewModel.firstUnlockOrder < viewModel.curPlayOrder) {
            binding.pvUnlockRangeOrders.setVisible()
            binding.pvUnlockRangeOrders.text = LocalizedStrings.getFormattedString2(
                StringRes2.unlockRangeOrders, viewModel.firstUnlockOrder, viewModel.curPlayOrder
            )
        } else {
            binding.pvUnlockRangeOrders.setGone()
        }
        reportUnlockPlay()
    }

    private fun updateUnlockVisibility() {
        // The ad button shows only when not skipping ahead, the template has not reached its
        // target, and the request state is available. A missing template counts as not reached and
        // a missing request state as available. For example, first 3, current 3, no template and a
        // null state give VISIBLE.
        val isSkipRange: Boolean = viewModel.firstUnlockOrder < viewModel.curPlayOrder
        val template: LordeRexFeeTemplateUI? = viewModel.popupLive.value
        val canPlay: Boolean = template?.feeTemplate?.isTargetReached ?: false

        val isObserved = viewModel.requestState?.isAvailable(null) ?: true
        binding.pvWatchAd.visibility = if (!isSkipRange && !canPlay && isObserved) {
            reportAdPlay()
            VISIBLE
        } else {
            GONE
        }
    }

    private fun isLoading(): Boolean {
        // The loading indicator acts as a busy flag checked by all four click handlers.
        return binding.pvLoadingView.isVisible()
    }

    private fun reportReturnClick() {
        // 创建JSONObject
        val params = JSONObject()
        params.putIfAbsent("position", "返回原始进度")
        fillEpisodeInfo(params)
        params.putIfAbsent("content", binding.pvReturnToLatest.text.toString())

        // Click events use click_play_content, and the matching exposure reports below send mostly
        // the same fields under get_play_content.
        this.viewTrack.trackWithFlags("click_play_content", params)
    }

    private fun reportUnlockClick() {
        // 创建JSONObject
        val params = JSONObject()
        params.putIfAbsent("position", "充值解锁按钮")
        fillEpisodeInfo(params)
        // Equal first-unlock and current orders mean a sequential unlock, otherwise a skip-ahead
        // unlock. The auto-unlock flag is read before setAutoLock runs, so it holds the state from
        // before this click.
        val method = if (viewModel.firstUnlockOrder == viewModel.curPlayOrder) "顺序播放解锁" else "跳集播放解锁"
        params.putIfAbsent("unlock_method", method)
        params.putIfAbsent("is_check_auto_unlock", viewModel.isAutoLock)
        this.viewTrack.trackWithFlags("click_play_content", params)
    }

    private fun reportAdUnlockClick() {
        // 创建JSONObject
        val params = JSONObject()
        params.putIfAbsent("position", "广告解锁按钮")
        fillEpisodeInfo(params)
        this.viewTrack.trackWithFlags("click_play_content", params)
    }

    private fun reportReturnPlay() {
        // 创建JSONObject
        val params = JSONObject()
        params.putIfAbsent("position", "返回原始进度")
        fillEpisodeInfo(params)
        params.putIfAbsent("content", binding.pvReturnToLatest.text.toString())
        this.viewTrack.trackWithFlags("get_play_content", params)
    }

    private fun reportUnlockPlay() {
        // 创建JSONObject
        val params = JSONObject()
        params.putIfAbsent("position", "充值解锁按钮")
        fillEpisodeInfo(params)
        val method = if (viewModel.firstUnlockOrder == viewModel.curPlayOrder) "顺序播放解锁" else "跳集播放解锁"
        params.putIfAbsent("unlock_method", method)
        params.putIfAbsent("is_check_auto_unlock", viewModel.isAutoLock)
        this.viewTrack.trackWithFlags("get_play_content", params)
    }

    private fun reportAdPlay() {
        // 创建JSONObject
        val params = JSONObject()
        // Unlike the ad click event, no episode fields are added here.
        params.putIfAbsent("position", "广告解锁按钮")
        this.viewTrack.trackWithFlags("get_play_content", params)
    }

    private fun fillEpisodeInfo(params: JSONObject) {
        // With no current episode, events carry no episode fields.
        curEpisode?.run {
            params.putIfAbsent("duanju_name", lordeRex.name)
            params.putIfAbsent("duanju_id", lordeRexId)
            params.putIfAbsent("juji_name", episode.name.toString())
            params.putIfAbsent("juji_id", episode.id)
        }
    }
}
