/*
 * Runs the overlay drawn on top of an episode's video: a seek bar with time labels, a play/pause
 * icon, like, collect and episode-picker buttons, a looping animation and a moving watermark.
 * onCreateView must run first, because it sets the nullable binding that the other methods read;
 * most of them do nothing while it is null. Player events come in through
 * observe("play_back_event"). Each one updates the seek bar, the labels or the icon, then goes to
 * handlePlayerEvent, which by event code shows the status icon at once or hands over to the
 * loading bar after a delay. The dragging flag and the watermark job are shared mutable state.
 * Outward effects go through viewScope callbacks and the click tracking built in trackClick.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.block2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.ui.binding.IxdaTraControlsBinding
import app.callback2.CallbackHolder
import com.airbnb.lottie.LottieDrawable
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.event.ActionRelease
import com.bytedance.playerkit.player.event.ActionStart
import com.bytedance.playerkit.player.event.InfoBufferingUpdate
import com.bytedance.playerkit.player.event.InfoProgressUpdate
import com.bytedance.playerkit.player.event.InfoVideoRenderingStart
import com.bytedance.playerkit.player.event.StateCompleted
import com.bytedance.playerkit.player.event.StatePaused
import com.bytedance.playerkit.player.event.StateStarted
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.view.BaseBlock
import com.torbedor.read.welriria.view.PvLifecycleBinder
import app.density.ViewUtils
import libbase.TextViewUtils
import app.request.InteractionStatus
import time.TimeFormatter
import app.track.TrackInfo
import app.track.ViewTrackBase
import app.track.putIfAbsent
import app.track.trackViewEvent
import app.unlock.LordeRexEpisodeVodUI
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 短剧播放器遮罩块。
 *
 * 负责进度条以及播放/收藏/点赞/选集按钮的展示与交互，并且：
 * 1. 监听播放器事件，更新进度、播放状态图标和加载提示。
 * 2. 监听剧集数据，把点赞/收藏状态回填到交互区。
 * 3. 根据 attach、长按、沉浸模式等上下文切换控件显隐。
 * 4. 上报点击埋点。
 */
class PvLordeRexPlayerMaskBlock(
    private val pageViewBlock: PvLifecycleBinder?,
    private val viewScope: CallbackHolder,
    private val trackPage: TrackInfo?,
) : BaseBlock() {

    /**
     * Set only in onCreateView; each later access is null-checked, so handlers that fire without a
     * view are skipped.
     */
    private var binding: IxdaTraControlsBinding? = null
    /**
     * Non-null only while the watermark loop runs; startWaterPositionJob uses it as a guard so
     * that only one loop exists.
     */
    private var waterPositionJob: Job? = null
    /**
     * True between the start and stop of a seek-bar touch. While it is set, InfoProgressUpdate
     * leaves the bar's progress alone so the player does not pull the thumb away from the finger.
     */
    private var dragging: Boolean = false
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(pvSeekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Labels follow the thumb only during a drag; progress changes set by the player are
            // ignored here.
            if (dragging) {
                updateProgressLabels(progress)
            }
        }

        override fun onStartTrackingTouch(pvSeekBar: SeekBar) {
            // Runs on every tracking start, even when a drag is already in progress; only the
            // visual switch below is guarded.
            fireStartCallback()
            if (!dragging) {
                dragging = true
                // Swaps in the drag-state thumb and track drawables and shows the seek-time group
                // in place of the interaction and time labels; onStopTrackingTouch reverses
                // exactly these changes.
                pvSeekBar.thumb = pvSeekBar.context.getDrawable(R.drawable.player_seek_bar_collapse_drawable)
                pvSeekBar.progressDrawable = pvSeekBar.context.getDrawable(R.drawable.player_seek_bar_collapse_bg)
                binding?.pvSeekTimeGroup?.let { ViewUtils.setVisible(it) }
                binding?.pvInteractionGroup?.let { ViewUtils.setGone(it) }
                binding?.pvCurrentTime?.let { ViewUtils.setGone(it) }
                binding?.pvDuration?.let { ViewUtils.setGone(it) }
                // Fills the seek labels straight away, since onProgressChanged only updates them
                // on later moves.
                updateProgressLabels(pvSeekBar.progress)
            }
        }

        override fun onStopTrackingTouch(pvSeekBar: SeekBar) {
            // Re-arms the auto-hide on every release, whether or not a drag was recorded.
            scheduleAutoHide()
            if (dragging) {
                dragging = false
                pvSeekBar.thumb = pvSeekBar.context.getDrawable(R.drawable.player_seek_bar_expand_drawable)
                pvSeekBar.progressDrawable = pvSeekBar.context.getDrawable(R.drawable.player_seek_bar_expand_bg)
                binding?.pvSeekTimeGroup?.let { ViewUtils.setGone(it) }
                binding?.pvInteractionGroup?.let { ViewUtils.setVisible(it) }
                binding?.pvCurrentTime?.let { ViewUtils.setVisible(it) }
                binding?.pvDuration?.let { ViewUtils.setVisible(it) }

                // Releasing at the very end does not seek; it passes the current episode to
                // viewScope.onTouch instead. Any other position seeks the player.
                if (pvSeekBar.progress == pvSeekBar.max) {
                    getData(LordeRexEpisodeVodUI::class.java)?.let { viewScope.onTouch?.invoke(it) }
                } else {
                    // Progress values are in the player's duration units, because
                    // InfoProgressUpdate sets max to the duration; for example progress 15000
                    // seeks to 15000.
                    seekPlayerTo(pvSeekBar.progress)
                }

                getData(LordeRexEpisodeVodUI::class.java)?.let {
                    it.trackClick("拖拽进度条")
                }
            }
        }
    }

    /**
     * Posted by scheduleHide and removed by showControls; when it runs it fades the status icon
     * and shows the loading bar.
     */
    private val autoHideRunnable = Runnable {
        resetControls()
    }

    /**
     * All five groups are hidden for immersive mode and all shown otherwise. It is called on each
     * immersive change and once at the end of onViewCreated.
     */
    private fun setImmersive(immerse: Boolean) {
        val v = binding ?: return
        if (immerse) {
            ViewUtils.setGone(v.pvShadowGroup)
            ViewUtils.setGone(v.pvStatusIcon)
            ViewUtils.setGone(v.pvSeekGroup)
            ViewUtils.setGone(v.pvProgressGroup)
            ViewUtils.setGone(v.pvInteractionGroup)
        } else {
            ViewUtils.setVisible(v.pvShadowGroup)
            ViewUtils.setVisible(v.pvStatusIcon)
            ViewUtils.setVisible(v.pvSeekGroup)
            ViewUtils.setVisible(v.pvProgressGroup)
            ViewUtils.setVisible(v.pvInteractionGroup)
        }
    }

    private fun updateProgressLabels(progress: Int) {
        val v = binding ?: return
        v.pvSeekProgress.text = TimeFormatter.getStringForTime(progress.toLong())
        // Reads the duration from the player each time; shows a zero time when no VideoView or
        // player is attached.
        v.pvSeekDuration.text = TimeFormatter.getStringForTime((player?.duration ?: 0L))
    }

    /**
     * Looked up on each access from the block's data rather than cached, so it follows whichever
     * VideoView is bound at the moment.
     */
    private val player
        get() = getData(VideoView::class.java)?.player()

    private fun toggleCollect() {
        val ui = getData(LordeRexEpisodeVodUI::class.java) ?: return
        // The state is toggled before bindCollectStatus, so the icon and count show the new state.
        // The callback and tracking below both read it after the toggle.
        ui.lordeRex.collectStatus.toggle()
        bindCollectStatus(ui.lordeRex.collectStatus)
        if (ui.lordeRex.collectStatus.isStatus) {
            showCollectLottie()
            // onLoad receives the episode when it becomes collected; onUpdate receives it when it
            // becomes uncollected.
            viewScope.onLoad?.invoke(ui)
        } else {
            viewScope.onUpdate?.invoke(ui)
        }
        ui.trackClick("收藏", if (ui.lordeRex.collectStatus.isStatus) "收藏" else "未收藏")
    }

    private fun toggleLike() {
        val ui = getData(LordeRexEpisodeVodUI::class.java) ?: return
        ui.episode.likeStatus.toggle()
        bindLikeStatus(ui.episode.likeStatus)
        if (ui.episode.likeStatus.isStatus) {
            showLikeLottie()
            // Like mirrors collect, but uses onDismiss for a new like and onShow for an unlike.
            viewScope.onDismiss?.invoke(ui)
        } else {
            viewScope.onShow?.invoke(ui)
        }
        ui.trackClick("点赞", if (ui.episode.likeStatus.isStatus) "点赞" else "未点赞")
    }

    /**
     * Invokes viewScope.onComplete. It is called when a seek drag starts and when a long press
     * begins.
     */
    private fun fireStartCallback() {
        viewScope.onComplete?.invoke()
    }

    /**
     * Cancels the loop and clears the field so the next attach can start a fresh one.
     */
    private fun cancelWaterPositionJob() {
        waterPositionJob?.cancel()
        waterPositionJob = null
    }

    /**
     * Only passes the delay, 5000 by default, to viewScope.onProgress; this block posts no timer
     * of its own here.
     */
    private fun scheduleAutoHide(delayTime: Long = 5000L) {
        viewScope.onProgress?.invoke(delayTime)
    }

    // 按播放器事件码切换加载提示和状态图标
    private fun handlePlayerEvent(event: Event) {
        when (event.code()) {
            // For these codes the event's Player decides the outcome. If it is neither buffering
            // nor preparing, the icon is shown at once; otherwise the loading bar is scheduled.
            // Nothing happens when the event has no Player owner.
            1001, 2004, 3004, 3006 -> {
                val owner = event.owner(Player::class.java)
                if (owner != null) {
                    if (!owner.isBuffering && !owner.isPreparing) {
                        showControls()
                    } else {
                        scheduleHide()
                    }
                }
            }

            // These codes always schedule the delayed switch to the loading bar.
            1002, 1003, 3007 -> scheduleHide()

            // These codes cancel any pending switch and show the status icon.
            1004, 1005, 1006, 2008, 3008, 10003 -> showControls()

            // This pair and the next set only alpha, so the bar keeps its layout space and its
            // visibility state.
            100004 -> binding?.progressBar?.alpha = 0f

            100005 -> binding?.progressBar?.alpha = 1f

            // A Y scale of zero collapses the icon and the bar visually without changing
            // visibility; code 100007 restores both to full scale.
            100006 -> {
                binding?.pvStatusIcon?.scaleY = 0f
                binding?.progressBar?.scaleY = 0f
            }

            100007 -> {
                binding?.pvStatusIcon?.scaleY = 1f
                binding?.progressBar?.scaleY = 1f
            }

            else -> {
            }
        }
    }

    private fun showControls() {
        // Removing the pending runnable first stops an earlier scheduleHide from fading the icon
        // straight after it is shown.
        requireView().removeCallbacks(autoHideRunnable)
        binding?.pvStatusIcon?.alpha = 1f
        binding?.progressBar?.let { ViewUtils.setGone(it) }
    }

    private fun scheduleHide() {
        requireView().removeCallbacks(autoHideRunnable)
        // Re-posting after removal restarts the one-second wait, so a burst of buffering events
        // gives a single switch one second after the last one.
        requireView().postDelayed(autoHideRunnable, 1000L)
    }

    /**
     * The inverse of showControls: the icon becomes transparent and the loading bar visible.
     */
    private fun resetControls() {
        binding?.pvStatusIcon?.alpha = 0f
        binding?.progressBar?.let { ViewUtils.setVisible(it) }
    }

    private fun seekPlayerTo(progress: Int) {
        val p = player ?: return
        // Outside a playback state the seek is dropped. A completed or paused player is started
        // before the seek, so a drag also resumes playback.
        if (p.isInPlaybackState) {
            if (p.isCompleted || p.isPaused) {
                p.start()
            }
            p.seekTo(progress.toLong())
        }
    }

    private fun showCollectLottie() {
        val b = binding ?: return
        b.pvCollectLottie.setImageAssetsFolder("images")
        b.pvCollectLottie.repeatCount = 0
        b.pvCollectLottie.setAnimation(R.raw.player_collect)
        // Old listeners are removed before a new one is added, so repeated taps do not pile up
        // callbacks that toggle the icon more than once.
        b.pvCollectLottie.removeAllAnimatorListeners()
        b.pvCollectLottie.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The static icon is hidden while the animation plays over it, then restored when
                // the animation ends, and the animation view is set gone again.
                ViewUtils.setInvisible(b.pvCollectIcon)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                ViewUtils.setGone(b.pvCollectLottie)
                ViewUtils.setVisible(b.pvCollectIcon)
            }
        })
        ViewUtils.setVisible(b.pvCollectLottie)
        b.pvCollectLottie.playAnimation()
    }

    /**
     * Same sequence as showCollectLottie, using the like animation and icon.
     */
    private fun showLikeLottie() {
        val b = binding ?: return
        b.pvLikeLottie.setImageAssetsFolder("images")
        b.pvLikeLottie.repeatCount = 0
        b.pvLikeLottie.setAnimation(R.raw.player_like)
        b.pvLikeLottie.removeAllAnimatorListeners()
        b.pvLikeLottie.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                ViewUtils.setInvisible(b.pvLikeIcon)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                ViewUtils.setGone(b.pvLikeLottie)
                ViewUtils.setVisible(b.pvLikeIcon)
            }
        })
        ViewUtils.setVisible(b.pvLikeLottie)
        b.pvLikeLottie.playAnimation()
    }

    private fun startWaterPositionJob() {
        // A second attach while the loop is alive is ignored.
        if (waterPositionJob != null) return
        // The loop waits on Dispatchers.Default and switches to Main for each layout change. It is
        // tied to lifecycleScope, and detaching from the window cancels it.
        waterPositionJob = lifecycleScope.launch(Dispatchers.Default) {
            var left = Random.Default.nextBoolean()
            withContext(Dispatchers.Main) {
                applyWaterPosition(left)
            }
            while (true) {
                // Waits at least 20000 ms and less than 50000 ms between moves, then flips the
                // side.
                delay(20000 + Random.Default.nextLong(30000L))
                left = !left
                withContext(Dispatchers.Main) {
                    applyWaterPosition(left)
                }
            }
        }
    }

    /**
     * Public so that data updates and attach events can refresh the icon; a count from formatCount
     * that is null leaves the label text null.
     */
    fun bindCollectStatus(status: InteractionStatus) {
        val v = binding ?: return
        v.pvCollectIcon.setImageResource(if (status.isStatus) R.drawable.player_cover_collect_selected else R.drawable.player_cover_collect)
        v.pvCollectCount.text = formatCount(status.count)
    }

    fun bindLikeStatus(status: InteractionStatus) {
        val v = binding ?: return
        v.pvLikeIcon.setImageResource(if (status.isStatus) R.drawable.player_progress_like_selected else R.drawable.player_progress_like)
        v.pvLikeCount.text = formatCount(status.count)
    }

    /**
     * Examples: 1_500_000 gives "1.5M", 1_234 gives "1.2K", 999_999 gives 999.999 and then
     * "1000K", exactly 1000 gives "1000" because the K branch needs more than 1000, and zero or a
     * negative count gives null.
     */
    private fun formatCount(count: Int): String? {
        return when {
            count >= 1_000_000 -> "${COUNT_FORMAT.format(count / 1_000_000f)}M"
            count > 1_000 -> "${COUNT_FORMAT.format(count / 1_000f)}K"
            count > 0 -> count.toString()
            else -> null
        }
    }

    /**
     * Does nothing when there is no page TrackInfo or no binding. The event name is built from the
     * page display name; a displayName of "home" gives "click_home_content".
     */
    private fun LordeRexEpisodeVodUI.trackClick(
        position: String,
        content: String = "",
        paramsBlock: JSONObject.() -> Unit = {},
    ) {
        val info = trackPage ?: return
        val b = binding ?: return
        val root = b.root
        val event = "click_${info.displayName}_content"
        val params = JSONObject()
        // The caller's block runs first, and putIfAbsent then only fills gaps, so keys such as
        // content set in the block are kept.
        params.paramsBlock()
        params.putIfAbsent("position", position)
        params.putIfAbsent("content", content)
        // The episode adds its own fields through reportUnlock before the event is sent from the
        // root view.
        reportUnlock(params)
        root.trackViewEvent(event, params)
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        val g = IxdaTraControlsBinding.inflate(inflater!!, parent, false)
        // Created on the root view and not stored.
        ViewTrackBase(g.root)
        binding = g
        return g.root
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // Must come before the observe calls below, which bind to this block's lifecycle.
        bindLifecycle(this)
        binding?.apply {
            TextViewUtils.applyStyle(pvLongPressedTip)
            seekBar.setOnSeekBarChangeListener(seekBarListener)
            // Touches on the wider area are forwarded to the seek bar, so drags there move the
            // thumb. Returning false leaves the event unconsumed by the listener.
            pvTouchArea.setOnTouchListener { _, event ->
                seekBar.dispatchTouchEvent(event)
                false
            }
            pvLikeClick.setDebounceClickListener {
                scheduleAutoHide()
                toggleLike()
            }
            pvCollectClick.setDebounceClickListener {
                scheduleAutoHide()
                toggleCollect()
            }
            // A tap pauses while playing and otherwise starts playback, including when the player
            // is not in a playback state. The tracked play_state records that choice; it stays
            // "play" when no player is present.
            pvStatusIcon.setDebounceClickListener {
                scheduleAutoHide()
                getData(VideoView::class.java)?.controller()?.let { ctrl ->
                    var isPlay = true
                    ctrl.player()?.let { p ->
                        if (p.isInPlaybackState) {
                            if (p.isPlaying) {
                                isPlay = false
                                ctrl.pausePlayback()
                            } else {
                                ctrl.startPlayback()
                            }
                        } else {
                            ctrl.startPlayback()
                        }
                    }
                    getData(LordeRexEpisodeVodUI::class.java)?.let { ui ->
                        ui.trackClick("播放按钮") {
                            putIfAbsent("play_state", if (isPlay) "play" else "pause")
                            putIfAbsent("is_collectstatus", ui.lordeRex.collectStatus.isStatus)
                        }
                    }
                }
            }
            // Passes the episode to viewScope.onBind and tracks the picker's current label text.
            pvOrderClick.setDebounceClickListener {
                scheduleAutoHide()
                getData(LordeRexEpisodeVodUI::class.java)?.let {
                    viewScope.onBind?.invoke(it)
                    it.trackClick("选集", pvOrderText.text.toString())
                }
            }
            // The loop animation is set to repeat forever once per view creation and starts at
            // once.
            pvLoopLottie.setImageAssetsFolder("images")
            pvLoopLottie.repeatCount = LottieDrawable.INFINITE
            pvLoopLottie.repeatMode = LottieDrawable.RESTART
            pvLoopLottie.setAnimation(R.raw.player_loop)
            pvLoopLottie.playAnimation()
        }

        // Each event first gets its type-specific handling, then goes on to handlePlayerEvent, so
        // one event can change both the icon image and its visibility.
        observe("play_back_event", Event::class.java).subscribe { event ->
            when (event) {
                is InfoProgressUpdate -> {
                    binding?.apply {
                        // The bar's max is kept equal to the duration. With duration 60000 and
                        // position 15000, progress is 60000 * 15000 / 60000 = 15000.
                        if (seekBar.max != event.duration.toInt()) {
                            seekBar.max = event.duration.toInt()
                        }
                        // Skipped while dragging, and when the duration is zero, which would
                        // otherwise divide by zero.
                        if (!dragging && event.duration > 0) {
                            seekBar.progress =
                                (seekBar.max * event.currentPosition / event.duration).toInt()
                        }
                        pvCurrentTime.text = TimeFormatter.getStringForTime(event.currentPosition)
                        pvDuration.text = TimeFormatter.getStringForTime(event.duration)
                    }
                }

                is InfoBufferingUpdate -> {
                    binding?.apply {
                        // A buffered percent is scaled to the bar's range; 40 percent with max
                        // 60000 gives 24000.
                        seekBar.secondaryProgress = (event.percent * seekBar.max / 100)
                    }
                }

                is ActionStart -> {
                    binding?.pvStatusIcon?.setImageResource(R.drawable.player_ic_pause)
                    scheduleAutoHide()
                }

                is StateStarted -> {
                    binding?.pvStatusIcon?.setImageResource(R.drawable.player_ic_pause)
                    scheduleAutoHide()
                }

                is StatePaused -> {
                    binding?.pvStatusIcon?.setImageResource(R.drawable.player_ic_play)
                }

                is StateCompleted -> {
                    binding?.pvStatusIcon?.setImageResource(R.drawable.player_ic_play)
                    // On completion the episode goes to viewScope.onRecycle, and the icon switches
                    // back to play.
                    getData(LordeRexEpisodeVodUI::class.java)?.let { viewScope.onRecycle?.invoke(it) }
                }

                is InfoVideoRenderingStart -> {
                    binding?.pvStatusIcon?.setImageResource(R.drawable.player_ic_pause)
                    scheduleAutoHide()
                }

                is ActionRelease -> {
                    binding?.pvStatusIcon?.setImageResource(R.drawable.player_ic_pause)
                    scheduleAutoHide()
                }

                else -> {}
            }
            // Runs for every event, including ones that none of the branches above match.
            handlePlayerEvent(event)
        }

        // Motion events from elsewhere on the page are fed into the seek bar as if it had been
        // touched directly.
        observe("drag_seek_event", MotionEvent::class.java).subscribe {
            binding?.seekBar?.dispatchTouchEvent(it)
        }

        // Each new episode object refreshes the like and collect state.
        observeData(LordeRexEpisodeVodUI::class.java).subscribe {
            bindLikeStatus(it.episode.likeStatus)
            bindCollectStatus(it.lordeRex.collectStatus)
        }

        // On attach, progress and times are reset to zero before the first progress update
        // arrives. The watermark loop starts, and the interaction state is re-bound from the
        // current data. Detach only stops the watermark loop.
        observe("is_attach_from_window", Boolean::class.java).subscribe {
            if (it) {
                binding?.seekBar?.progress = 0
                binding?.pvCurrentTime?.text = TimeFormatter.getStringForTime(0L)
                binding?.pvDuration?.text = TimeFormatter.getStringForTime(0L)
                startWaterPositionJob()
                getData(LordeRexEpisodeVodUI::class.java)?.let {
                    bindLikeStatus(it.episode.likeStatus)
                    bindCollectStatus(it.lordeRex.collectStatus)
                }
            } else {
                cancelWaterPositionJob()
            }
        }

        observe("long_press_event", Boolean::class.java).subscribe {
            scheduleAutoHide()
            val v = binding ?: return@subscribe
            // During a long press the bar cannot be dragged, and only the long-press tip, shadow
            // and seek group are shown.
            v.seekBar.isEnabled = !it
            if (it) {
                v.pvLongPressedGroup.let { s -> ViewUtils.setVisible(s) }
                ViewUtils.setVisible(v.pvShadowGroup)
                ViewUtils.setGone(v.pvStatusIcon)
                ViewUtils.setVisible(v.pvSeekGroup)
                ViewUtils.setGone(v.pvProgressGroup)
                ViewUtils.setGone(v.pvInteractionGroup)
                fireStartCallback()
            } else {
                ViewUtils.setGone(v.pvLongPressedGroup)
                // When the long press ends, visibility is restored from the page's current
                // immersive value. Auto-hide is re-armed only when not immersive.
                var immerse = pageViewBlock?.getValue("immerse_state_change", Boolean::class.java) == true
                if (immerse) {
                    ViewUtils.setGone(v.pvShadowGroup)
                    ViewUtils.setGone(v.pvStatusIcon)
                    ViewUtils.setGone(v.pvSeekGroup)
                    ViewUtils.setGone(v.pvProgressGroup)
                    ViewUtils.setGone(v.pvInteractionGroup)
                } else {
                    ViewUtils.setVisible(v.pvShadowGroup)
                    ViewUtils.setVisible(v.pvStatusIcon)
                    ViewUtils.setVisible(v.pvSeekGroup)
                    ViewUtils.setVisible(v.pvProgressGroup)
                    ViewUtils.setVisible(v.pvInteractionGroup)
                    scheduleAutoHide()
                }
            }
        }

        pageViewBlock?.observe("immerse_state_change", Boolean::class.java)?.subscribe {
            setImmersive(it)
        }
        // Applies the current immersive value at once, since the observer above only reacts to
        // later changes.
        setImmersive(pageViewBlock?.getValue("immerse_state_change", Boolean::class.java) == true)
    }

    companion object {
        /**
         * Uses a US locale, so the decimal separator is always a dot; applyPattern("#.#") in the
         * init block keeps at most one decimal digit.
         */
        private val COUNT_FORMAT: DecimalFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat

        init {
            COUNT_FORMAT.applyPattern("#.#")
        }

        // 水印在左上角和右上角之间切换
        private fun PvLordeRexPlayerMaskBlock.applyWaterPosition(left: Boolean) {
            val target = binding?.pvWatermark
            (target?.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                if (left) {
                    // Left pins the watermark to the parent's start and top. Right pins it to the
                    // parent's end and top. The unused horizontal constraint and the bottom
                    // constraint are cleared so that no old anchor remains.
                    lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.endToEnd = ConstraintLayout.LayoutParams.UNSET
                    lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                } else {
                    lp.startToStart = ConstraintLayout.LayoutParams.UNSET
                    lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                }
                // Assigning the layout params back makes the changed constraints take effect.
                binding?.pvWatermark?.layoutParams = lp
            }
        }
    }
}
