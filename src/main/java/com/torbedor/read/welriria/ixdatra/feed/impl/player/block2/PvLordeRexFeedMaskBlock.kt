/*
 * Draws the control layer over a feed video and keeps it in step with the player and the current
 * episode. Player events arrive on the play_back_event channel and move the seek bar, buffer bar,
 * play icon and delayed loading indicator. Seek-bar drags either seek the player or hand the
 * episode to viewScope.onTouch. Like and collect taps toggle the episode's InteractionStatus,
 * redraw the icon and count, play a Lottie animation and call a viewScope callback. A coroutine
 * moves the watermark between the top corners while the view is attached to the window.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.block2

import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import animres.PvPlaceholder
import app.callback2.CallbackHolder
import app.theme.ColorRes
import app.theme.StringRes2
import databinding.MaskBinding
import app.libbase.SoldaTiaUtils
import app.request.InteractionStatus
import playerres.DrawableRes2
import playerres.LottieRes
import app.unlock.stat.StringFormatter
import time.TimeFormatter
import app.track.TrackInfo
import app.track.ViewTrackBase
import app.track.putIfAbsent
import app.track.trackViewEvent
import app.density.ViewUtils
import app.unlock.LordeRexEpisodeVodUI

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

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
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.view.BaseBlock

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
 * Overlay for a feed video: seek bar, like, collect and episode controls, loading state and a
 * moving watermark. It reads the episode from the LordeRexEpisodeVodUI block and the player
 * from the VideoView block. When either is absent, the actions that need it do nothing.
 */
class PvLordeRexFeedMaskBlock(
    private val viewScope: CallbackHolder,
    private val trackPage: TrackInfo?
) : BaseBlock() {

    /**
     * Null until onCreateView runs, so every view access goes through it and becomes a no-op
     * before inflation.
     */
    private var binding: MaskBinding? = null
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; while set, player progress
     * updates leave the seek bar alone so they do not fight the user's thumb.
     */
    private var dragging = false
    /**
     * Non-null while the watermark coroutine runs; startWaterPositionJob checks it so only one
     * loop runs at a time.
     */
    private var waterJob: Job? = null

    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        // The time labels update only during a drag; programmatic progress changes from playback
        // leave them untouched.
        override fun onProgressChanged(pvSeekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (dragging) {
                updateTime(progress)
            }
        }

        // Switches to the dragging look: new thumb and track drawables, time labels shown, info
        // and action groups hidden, and the labels filled at once from the current progress.
        override fun onStartTrackingTouch(pvSeekBar: SeekBar) {
            if (!dragging) {
                dragging = true
                pvSeekBar.thumb = pvSeekBar.context.getDrawable(DrawableRes2.DRAWABLE_ID_PV_ANIMATOR_DR)
                pvSeekBar.progressDrawable = pvSeekBar.context.getDrawable(DrawableRes2.DRAWABLE_ID_PV_ANIMATOR_DT)
                binding?.pvSeekTimeGroup?.let { ViewUtils.setVisible(it) }
                binding?.pvInfoGroup?.let { ViewUtils.setGone(it) }
                binding?.pvActionGroup?.let { ViewUtils.setGone(it) }
                updateTime(pvSeekBar.progress)
            }
        }

        // Restores the idle drawables and groups, then acts on where the thumb was released.
        override fun onStopTrackingTouch(pvSeekBar: SeekBar) {
            if (dragging) {
                dragging = false
                pvSeekBar.thumb = pvSeekBar.context.getDrawable(DrawableRes2.DRAWABLE_ID_PV_ANIMATOR_DS)
                pvSeekBar.progressDrawable = pvSeekBar.context.getDrawable(DrawableRes2.DRAWABLE_ID_PV_ANIMATOR_DU)
                binding?.pvSeekTimeGroup?.let { ViewUtils.setGone(it) }
                binding?.pvInfoGroup?.let { ViewUtils.setVisible(it) }
                binding?.pvActionGroup?.let { ViewUtils.setVisible(it) }
                // A release at the very end does not seek; the episode block goes to
                // viewScope.onTouch instead, and nothing happens if that block is missing.
                if (pvSeekBar.progress == pvSeekBar.max) {
                    findBlock(LordeRexEpisodeVodUI::class.java)?.let {
                        viewScope.onTouch?.invoke(it)
                    }
                } else {
                    seekTo(pvSeekBar.progress)
                }
                // The drag is tracked whichever branch ran above, but only when the episode block
                // exists.
                findBlock(LordeRexEpisodeVodUI::class.java)?.let {
                    trackClick(it, "拖拽进度条", "")
                }
            }
        }
    }

    /**
     * Runs fadeMask on the handler; scheduleAutoHide posts it and showControls cancels it.
     */
    private val autoHideTask = Runnable { fadeMask() }

    /**
     * Returns early without an episode block, so nothing is toggled, drawn or tracked.
     */
    private fun onCollectClick() {
        val block = findBlock(LordeRexEpisodeVodUI::class.java) ?: return
        // The status is toggled before it is read, so isStatus below is the new state: turning
        // collect on plays the animation and calls onLoad, turning it off calls onUpdate.
        block.lordeRex.collectStatus.toggle()
        bindCollect(block.lordeRex.collectStatus)
        if (block.lordeRex.collectStatus.isStatus) {
            showCollectAnimation()
            viewScope.onLoad?.invoke(block)
        } else {
            viewScope.onUpdate?.invoke(block)
        }
        trackClick(block, "收藏", if (block.lordeRex.collectStatus.isStatus) "收藏" else "未收藏")
    }

    /**
     * Same flow as onCollectClick but on the episode's likeStatus; turning like on calls onShow,
     * turning it off calls onRecycle.
     */
    private fun onLikeClick() {
        val block = findBlock(LordeRexEpisodeVodUI::class.java) ?: return
        block.episode.likeStatus.toggle()
        bindLike(block.episode.likeStatus)
        if (block.episode.likeStatus.isStatus) {
            showLikeAnimation()
            viewScope.onShow?.invoke(block)
        } else {
            viewScope.onRecycle?.invoke(block)
        }
        trackClick(block, "点赞", if (block.episode.likeStatus.isStatus) "点赞" else "未点赞")
    }

    /**
     * Clearing the field after cancelling lets startWaterPositionJob launch a fresh loop on the
     * next attach.
     */
    private fun cancelWaterJob() {
        waterJob?.cancel()
        waterJob = null
    }

    // Player event codes: some show the controls at once, some show the loading state after a delay,
    // the rest decide by the owning player's buffering state.
    private fun handlePlayerEvent(event: Event) {
        when (event.code()) {
            2004, 3004, 1001, 3006 -> {
                // Without an owning Player these codes change nothing. When it is neither
                // buffering nor preparing the controls show at once; otherwise the loading state
                // shows after the delay.
                val player = event.owner(Player::class.java)
                if (player != null) {
                    if (!player.isBuffering() && !player.isPreparing()) {
                        showControls()
                    } else {
                        scheduleAutoHide()
                    }
                }
            }

            2008, 10003, 1004, 1005, 1006, 3008 -> {
                showControls()
            }

            1002, 1003, 3007 -> {
                scheduleAutoHide()
            }
        }
    }

    /**
     * Typed events update the seek bar and play icon first; then every event, of any type, is also
     * passed through handlePlayerEvent by its code.
     */
    private fun onPlaybackEvent(event: Event) {
        when (event) {
            is InfoProgressUpdate -> {
                // The bar's max follows the duration, so one progress unit equals one unit of
                // playback position.
                if (binding?.pvSeekBar?.max != event.duration.toInt()) {
                    binding?.pvSeekBar?.max = event.duration.toInt()
                }
                if (!dragging && event.duration > 0L) {
                    binding?.pvSeekBar?.let {
                        // With max equal to duration this equals currentPosition; for example
                        // duration 60000 and position 15000 give progress 15000. The duration > 0
                        // check above avoids dividing by zero.
                        it.progress = (it.max * event.currentPosition / event.duration).toInt()
                    }
                }
            }

            is InfoBufferingUpdate -> {
                binding?.pvSeekBar?.let {
                    // percent is scaled to the bar's range: 40 percent of a 60000 max gives a
                    // secondary progress of 24000.
                    it.secondaryProgress = event.percent * it.max / 100
                }
            }

            is ActionStart, is StateStarted, is InfoVideoRenderingStart, is ActionRelease -> {
                binding?.pvPlayIcon?.let { ViewUtils.setGone(it) }
            }

            is StatePaused -> {
                binding?.pvPlayIcon?.let { ViewUtils.setVisible(it) }
            }

            is StateCompleted -> {
                // When playback completes, the episode block goes to viewScope.onBind, the same
                // callback the episode button uses.
                findBlock(LordeRexEpisodeVodUI::class.java)?.let {
                    viewScope.onBind?.invoke(it)
                }
            }
        }
        handlePlayerEvent(event)
    }

    /**
     * Null when no VideoView block is found; callers then skip seeking and show a total time of
     * zero.
     */
    private fun currentPlayer(): Player? {
        return findBlock(VideoView::class.java)?.player()
    }

    private fun showControls() {
        // Cancelling the pending task means a delayed loading display never appears if the
        // controls come back within the wait.
        handler().removeCallbacks(autoHideTask)
        binding?.pvPlayIcon?.alpha = 1f
        binding?.pvLoading?.let { ViewUtils.setGone(it) }
    }

    /**
     * Hides the play icon and shows the loading view; it runs only through autoHideTask.
     */
    private fun fadeMask() {
        binding?.pvPlayIcon?.alpha = 0f
        binding?.pvLoading?.let { ViewUtils.setVisible(it) }
    }

    private fun scheduleAutoHide() {
        handler().removeCallbacks(autoHideTask)
        // Removing before posting means repeated calls restart the one-second wait instead of
        // queueing several runs.
        handler().postDelayed(autoHideTask, 1_000)
    }

    private fun seekTo(progress: Int) {
        val player = currentPlayer() ?: return
        // Seeks only while the player is in a playback state. A completed or paused player is
        // started first, so a seek also resumes playback.
        if (player.isInPlaybackState()) {
            if (player.isCompleted() || player.isPaused()) {
                player.start()
            }
            // Progress is passed unchanged as the position because the bar's max was set to the
            // duration.
            player.seekTo(progress.toLong())
        }
    }

    private fun showCollectAnimation() {
        binding?.let { binding ->
            binding.pvCollectLottie.apply {
                setImageAssetsFolder("images")
                setRepeatCount(0)
                setAnimation(LottieRes.COLLECT)
                // Listeners are cleared before one is added so repeated taps do not stack
                // callbacks on the same view.
                removeAllAnimatorListeners()
                // The static icon is hidden while the animation plays, and on the end the Lottie
                // view is removed and the icon shown again with the state bindCollect set.
                addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        ViewUtils.setInvisible(binding.pvCollectIcon)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        ViewUtils.setGone(binding.pvCollectLottie)
                        ViewUtils.setVisible(binding.pvCollectIcon)
                    }
                })
                // Made visible just before playAnimation is called on the configured view.
                ViewUtils.setVisible(binding.pvCollectLottie)
            }.playAnimation()
        }
    }

    private fun showLikeAnimation() {
        binding?.let { binding ->
            binding.pvLikeLottie.apply {
                setImageAssetsFolder("images")
                setRepeatCount(0)
                setAnimation(LottieRes.LIKE)
                removeAllAnimatorListeners()
                addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        ViewUtils.setInvisible(binding.pvLikeIcon)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        ViewUtils.setGone(binding.pvLikeLottie)
                        ViewUtils.setVisible(binding.pvLikeIcon)
                    }
                })
                ViewUtils.setVisible(binding.pvLikeLottie)
            }.playAnimation()
        }
    }

    /**
     * Runs the watermark loop. It is started by the attach event and stopped by cancelWaterJob on
     * detach.
     */
    private fun startWaterPositionJob() {
        if (waterJob != null) return

        // The loop runs in lifecycleScope, so it also ends with that lifecycle. Layout changes
        // switch to the main thread; waiting happens off it.
        waterJob = lifecycleScope.launch(Dispatchers.Default) {
            launch {
                // The first corner is random, then each pass flips it: one side pins the watermark
                // top-start, the other top-end.
                var end2Start = Random.nextBoolean()
                while (true) {
                    withContext(Dispatchers.Main) {
                        binding?.pvWaterMark?.layoutParams?.let {
                            if (it is ConstraintLayout.LayoutParams) {
                                if (end2Start) {
                                    it.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                                    it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                    it.endToEnd = ConstraintLayout.LayoutParams.UNSET
                                    it.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                                } else {
                                    it.startToStart = ConstraintLayout.LayoutParams.UNSET
                                    it.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                                    it.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                                    it.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                                }
                                // The params are set back on the view so the changed constraints
                                // take effect.
                                binding?.pvWaterMark?.layoutParams = it
                            }
                        }
                    }
                    // Each corner is held for 20 seconds plus a random extra below 30 seconds, so
                    // every move comes 20 to 50 seconds after the last.
                    delay(20_000 + Random.nextLong(30_000))
                    end2Start = !end2Start
                }
            }
        }
    }

    /**
     * Null for zero or negative counts, which clears the count text.
     */
    private fun formatCount(count: Int): String? {
        return when {
            // One decimal digit at most: 2,345,678 becomes "2.3M" and 2,000,000 becomes "2M".
            count >= 1_000_000 -> COUNT_FORMAT.format(count / 1_000_000f) + "M"
            // Strictly greater, so exactly 1000 prints as "1000" while 1500 prints as "1.5K".
            count > 1_000 -> COUNT_FORMAT.format(count / 1_000f) + "K"
            count > 0 -> count.toString()
            else -> null
        }
    }

    private fun trackClick(block: LordeRexEpisodeVodUI, position: String, content: String) {
        // Nothing is tracked without a track page or before the view is inflated.
        if (trackPage == null) return
        binding?.let { binding ->
            val event = "click_${trackPage.displayName}_content"
            // position and content go into the extras, which are then passed to block.reportUnlock
            // before the event is sent from the root view.
            val extras = JSONObject()
            extras.putIfAbsent("position", position)
            extras.putIfAbsent("content", content)
            block.reportUnlock(extras)
            binding.root.trackViewEvent(event, extras)
        }
    }

    /**
     * The current label shows the dragged progress; the total comes from the player's duration, or
     * zero when there is no player.
     */
    private fun updateTime(progress: Int) {
        binding?.let {
            it.pvCurrentTime.text = TimeFormatter.formatTimeMS(progress.toLong())
            it.pvTotalTime.text = TimeFormatter.formatTimeMS(currentPlayer()?.getDuration() ?: 0L)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // Throws if no inflater is given.
        val binding = MaskBinding.inflate(inflater!!, parent, false)
        ViewTrackBase(binding.root)
        val color = binding.root.context.getColor(ColorRes.LOTTIE_COLOR)
        // The "**" key path applies the theme colour filter to every layer of the placeholder
        // animation.
        binding.pvMaskLottie.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER, LottieValueCallback(SimpleColorFilter(color)))
        // A repeat count of -1 keeps the placeholder animation looping.
        binding.pvMaskLottie.setRepeatCount(-1)
        binding.pvMaskLottie.setAnimation(PvPlaceholder.MASK)
        binding.pvMaskLottie.playAnimation()
        // Stored only after setup, so listeners wired in onBindView see a fully prepared binding.
        this.binding = binding
        return binding.root
    }

    override fun onBindView() {
        super.onBindView()
        binding?.let { binding ->
            binding.pvSeekBar.setOnSeekBarChangeListener(seekBarListener)
            // Touches on the wider area are forwarded to the seek bar. Returning false leaves the
            // event unconsumed by this listener.
            binding.pvSeekTouchArea.setOnTouchListener { view, event ->
                binding.pvSeekBar.dispatchTouchEvent(event)
                false
            }
            SoldaTiaUtils.setMediumTypeface(binding.pvName)
            binding.pvLikeClick.setDebounceClickListener { onLikeClick() }
            binding.pvCollectClick.setDebounceClickListener { onCollectClick() }
            // The episode button sends the episode block to viewScope.onBind and tracks the label
            // it shows.
            binding.pvOrderClick.setDebounceClickListener {
                findBlock(LordeRexEpisodeVodUI::class.java)?.let {
                    viewScope.onBind?.invoke(it)
                    trackClick(it, "选集", binding.pvOrderText.text.toString())
                }
            }
        }
        // Player events come in on this channel, and drag gestures from elsewhere arrive as
        // MotionEvents fed straight into the seek bar.
        liveEvent("play_back_event", Event::class.java).observe { onPlaybackEvent(it) }
        liveEvent("drag_seek_event", MotionEvent::class.java).observe {
            binding?.pvSeekBar?.dispatchTouchEvent(it)
        }
        // Each new episode block refreshes the title, the episode progress text and both
        // interaction buttons.
        liveBlock(LordeRexEpisodeVodUI::class.java).observe {
            binding?.let { binding ->
                binding.pvName.text = it.lordeRex.name
                binding.pvEpisodes.text = StringFormatter.format(
                    StringRes2.EPISODE_PROGRESS,
                    it.episode.index,
                    it.lordeRex.totalEpisodes)

                bindLike(it.episode.likeStatus)
                bindCollect(it.lordeRex.collectStatus)
            }
        }
        // On attach the bar is reset, the watermark loop started and like and collect redrawn from
        // the current block; on detach only the watermark loop stops.
        liveEvent("is_attach_from_window", Boolean::class.java).observe {
            if (it) {
                binding?.pvSeekBar?.progress = 0
                startWaterPositionJob()
                findBlock(LordeRexEpisodeVodUI::class.java)
                    ?.let {
                        bindLike(it.episode.likeStatus)
                        bindCollect(it.lordeRex.collectStatus)
                    }
            } else {
                cancelWaterJob()
            }
        }
    }

    /**
     * Public so the same drawing is used after a toggle, on a new episode and on attach; it does
     * nothing before inflation.
     */
    fun bindCollect(status: InteractionStatus) {
        val binding = this.binding ?: return
        binding.pvCollectIcon.setImageResource(if (status.isStatus) DrawableRes2.DRAWABLE_ID_PV_COLLECT_ACTIVE else DrawableRes2.DRAWABLE_ID_PV_COLLECT_NORMAL)
        binding.pvCollectCount.text = formatCount(status.count)
    }

    /**
     * Same as bindCollect but for the like icon and count.
     */
    fun bindLike(status: InteractionStatus) {
        val binding = this.binding ?: return
        binding.pvLikeIcon.setImageResource(if (status.isStatus) DrawableRes2.DRAWABLE_ID_PV_LIKE_ACTIVE else DrawableRes2.DRAWABLE_ID_PV_LIKE_NORMAL)
        binding.pvLikeCount.text = formatCount(status.count)
    }

    companion object {
        /**
         * Locale.US keeps "." as the decimal separator, and "#.#" prints one fractional digit at
         * most and drops it when it is zero.
         */
        private val COUNT_FORMAT = (NumberFormat.getNumberInstance(Locale.US) as DecimalFormat).apply {
            applyPattern("#.#")
        }
    }
}
