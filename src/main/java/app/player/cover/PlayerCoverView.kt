/*
 * Builds a card with rounded corners and a border that stacks a cover image, a video surface and a
 * subtitle label, from bottom to top. Callers load a cover with setCoverUrl, attach a source with
 * setMediaSource and a PlaybackController with bindController, and then call startPlayback. The
 * controller's events come back through playbackListener into handleEvent. By event code,
 * handleEvent re-dispatches the event, applies looping, hides the video view, detaches the
 * listener or shows subtitle text. The cover image's size sets the aspect ratio on the shared
 * displayModeHelper.
 */
package app.player.cover

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.theme.ColorRes
import app.theme.DrawableRes2
import com.bytedance.playerkit.player.Player
import com.bytedance.playerkit.player.event.InfoSubtitleTextUpdate
import com.bytedance.playerkit.player.playback.DisplayModeHelper
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.utils.event.Dispatcher
import com.bytedance.playerkit.utils.event.Event
import com.torbedor.read.welriria.image.api.PvImageSource
import image.ImageListener
import image.fetch
import app.density.ViewUtils

/**
 * 播放器封面视图
 * 
 * 展示视频封面和播放器封面效果
 * 1. 加载远程封面图片
 * 2. 绑定播放器播放视频
 * 3. 支持循环播放、字幕和圆角裁切
 */
class PlayerCoverView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleEventObserver, Observer<MediaSource> {
    
    companion object
    
    private var scene = "play"
    private val coverImage: ImageView
    private val videoView: VideoView
    private val displayModeHelper = DisplayModeHelper()
    private val dispatcher = Dispatcher(Looper.getMainLooper())
    private var looping = true
    private var releaseEnabled = true
    private val subtitleView: TextView
    
    // 圆角剪裁
    private var roundCorners = Pair(true, ViewUtils.dpToPx(8))
    /**
     * The eight values are four x/y radius pairs, one for each corner, and all of them equal the
     * corner radius. For example, a 16px radius fills every entry with 16f, so all four corners
     * get the same circular curve.
     */
    private var cornerRadii = FloatArray(8) { roundCorners.second }
    private var strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var strokeWidth = ViewUtils.dpFloatToPx(1f)
    private var strokeColor = Color.parseColor("#1AFFFFFF")
    /**
     * Reset and refilled on every draw rather than reallocated; clipBounds is also the rectangle
     * that the border is stroked along.
     */
    private var clipPath = Path()
    private var clipBounds = RectF()
    
    /**
     * A single instance, so the object that bindController adds is the same one that event 20002
     * later removes.
     */
    private val playbackListener = object : Dispatcher.EventListener {
        override fun onEvent(event: Event) {
            handleEvent(event)
        }
    }
    
    init {
        // 更新边框画笔
        updateStrokePaint()
        
        // 创建封面图片
        coverImage = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        }
        // Added first, so the video view and the subtitle drawn after it sit above the cover.
        addView(coverImage)
        
        // 创建视频视图
        videoView = VideoView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            // 不消费点击事件
            isClickable = false
        }
        // Added after the cover, so the video surface is drawn on top of the image.
        addView(videoView)
        
        // 设置显示模式
        videoView.setDisplayMode(1)
        // The helper uses the same mode as the view, and CoverLoadCallback later sets its aspect
        // ratio from the cover image.
        displayModeHelper.setDisplayMode(1)
        
        // 设置播放场景
        videoView.setPlayScene(4)
        videoView.selectDisplayView(0)
        
        // 创建字幕显示
        subtitleView = TextView(context).apply {
            gravity = Gravity.CENTER
            paint.isFakeBoldText = true
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // Pinned to the bottom center, 24dp in from the left, right and bottom edges.
                gravity = Gravity.BOTTOM or Gravity.CENTER
                setMargins(
                    ViewUtils.dpFloatToPx(24f).toInt(),
                    0,
                    ViewUtils.dpFloatToPx(24f).toInt(),
                    ViewUtils.dpFloatToPx(24f).toInt()
                )
            }
            // A dark 4dp shadow with no offset outlines the text, so it stays readable over bright
            // frames.
            setShadowLayer(ViewUtils.dpFloatToPx(4f), 0f, 0f, Color.parseColor("#D9000000"))
            setTextColor(context.getColor(ColorRes.subtitleText))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
        addView(subtitleView)
    }
    
    /**
     * Copies strokeColor and strokeWidth into the paint; it must run before the first draw, so
     * init calls it first.
     */
    private fun updateStrokePaint() {
        strokePaint.apply {
            style = Paint.Style.STROKE
            color = strokeColor
            // Qualified with the outer class because, inside apply, the bare name would resolve to
            // the Paint's own strokeWidth.
            strokeWidth = this@PlayerCoverView.strokeWidth
        }
    }
    
    override fun dispatchDraw(canvas: Canvas) {
        // 在绘制子 View 之前应用剪裁
        if (roundCorners.first) {
            clipPath.reset()
            clipBounds.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.addRoundRect(clipBounds, cornerRadii, Path.Direction.CW)
            // Every child, including the video surface, is drawn only inside this rounded path.
            canvas.clipPath(clipPath)
        }
        
        // 绘制子 View
        super.dispatchDraw(canvas)
        
        // 在子 View 之后绘制边框
        if (strokeWidth > 0f) {
            // The clip is still active here, so only the inner half of the stroke, which straddles
            // the rounded edge, stays visible.
            canvas.drawRoundRect(clipBounds, roundCorners.second, roundCorners.second, strokePaint)
        }
    }
    
    /**
     * 加载封面
     */
    fun setCoverUrl(coverUrl: String) {
        // Shows the rectangular placeholder while loading; on success the callback updates the
        // display aspect ratio, and failures are ignored.
        coverImage?.fetch(coverUrl) {
            placeholder(DrawableRes2.rectangular)
            addListener(CoverLoadCallback(this@PlayerCoverView))
        }
    }
    
    /**
     * 设置媒体源
     */
    fun setMediaSource(mediaSource: MediaSource) {
        // Only binds the source; playback waits for startPlayback and a bound controller.
        videoView?.bindDataSource(mediaSource)
    }
    
    /**
     * 是否已就绪
     */
    fun isPlaybackReady(): Boolean {
        // True only when both a source and a controller are attached, the two things startPlayback
        // needs.
        return videoView?.dataSource != null && videoView?.controller() != null
    }
    
    /**
     * 开始播放
     */
    fun startPlayback() {
        // Does nothing without a source; with a source but no controller, the null-checked call
        // below also does nothing.
        if (videoView?.dataSource == null) return
        videoView?.controller()?.startPlayback()
    }
    
    /**
     * 绑定控制器
     */
    fun bindController(controller: PlaybackController) {
        // Makes the video view visible again, because event 10003 may have hidden it, then binds
        // it and subscribes so that controller events reach handleEvent.
        videoView?.let {
            ViewUtils.visible(it)
            controller.bind(it)
            controller.addPlaybackListener(playbackListener)
        }
    }
    
    /**
     * 获取播放器
     */
    fun getPlayer(): Player? = videoView?.player()
    
    /**
     * 获取字幕视图
     */
    fun getSubtitleView(): TextView = subtitleView
    
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }
    
    override fun onChanged(value: MediaSource) {
    }
    
    /**
     * 处理事件
     */
    private fun handleEvent(event: Event) {
        // Every event goes to the main-looper dispatcher first, before the code-specific handling
        // below.
        dispatcher.dispatchEvent(event)
        
        val code = event.code()
        when (code) {
            2003 -> {
                // Applies the looping flag to the current player; nothing happens if there is no
                // player yet.
                getPlayer()?.setLooping(looping)
            }
            
            10003 -> {
                if (releaseEnabled) {
                    // Hides the view without removing it, so bindController can show it again.
                    videoView?.let { ViewUtils.gone(it) }
                }
            }
            
            20002 -> {
                // Unsubscribes from the controller currently bound to the view, so its later
                // events no longer reach this view.
                videoView?.controller()?.removePlaybackListener(playbackListener)
            }
            
            3021 -> {
                // Events with this code that are not InfoSubtitleTextUpdate are ignored.
                val updateEvent = event as? InfoSubtitleTextUpdate ?: return
                subtitleView.setText(updateEvent.subtitleText.text)
            }
        }
    }

    /**
     * Holds the cover view so that the loaded image can set the aspect ratio on its
     * displayModeHelper.
     */
    class CoverLoadCallback(private val view: PlayerCoverView) : ImageListener {
        override fun onLoadFailed(model: Any?, isFirstResource: Boolean, e: Exception?) {}
        
        override fun onResourceReady(
            model: Any?,
            resource: Any,
            source: PvImageSource,
            isFirstResource: Boolean
        ) {
            // Only a Drawable has an intrinsic width and height, so any other resource is skipped.
            if (resource !is Drawable) return
            val displayMode = view.displayModeHelper
            displayMode.setDisplayAspectRatio(
                DisplayModeHelper.calDisplayAspectRatio(
                    resource.intrinsicWidth,
                    resource.intrinsicHeight,
                    0f
                )
            )
        }
    }
}
