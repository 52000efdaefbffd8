/*
 * Binds one video card: onCreateView inflates the layout and hands its cover and root to a
 * DisplayModeHelper, and onBindView configures the video view and subscribes to live data. A new
 * MediaSource rebinds the video, restarts playback and loads the cover, whose drawable size then
 * sets the display aspect ratio. Detach or unbind signals stop playback, and while a controller is
 * bound every playback event is logged and forwarded as play_back_event.
 */
package app.player.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.InstallSourceUtil
import app.density.ViewUtils
import app.soldatia.EmptyVideoViewListener
import app.ui.binding.VideoCardBinding
import com.bytedance.playerkit.player.playback.DisplayModeHelper
import com.bytedance.playerkit.player.playback.PlaybackController
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.utils.event.Dispatcher
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.image.api.PvImageSource
import ha.TagKeys
import image.ImageListener
import image.ImageRequestBuilder
import image.loadImage

class VideoCardHolder(
    private val rootView: View,
    private val displayMode: Int
) : EmptyVideoViewListener() {

    /**
     * Null until onCreateView; every later access uses ?. so calls made before inflation do
     * nothing.
     */
    private var binding: VideoCardBinding? = null

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        binding = VideoCardBinding.inflate(inflater!!, parent, false).also {
            displayModeHelper.setDisplayView(it.coverView)
            displayModeHelper.setContainerView(it.root)
        }
        return binding!!.root
    }

    override fun onBindView() {
        super.onBindView()
        // rootView gets the video view under TagKeys.VIDEO_VIEW, so code holding only the card
        // root can reach it.
        binding?.videoView?.let { videoView ->
            videoView.setDisplayMode(displayMode)
            displayModeHelper.setDisplayMode(displayMode)
            videoView.setPlayScene(1)
            videoView.selectDisplayView(0)
            rootView.setTag(TagKeys.VIDEO_VIEW, videoView)
            videoView.setTag(TagKeys.PLAY_SCENE, currentScene())
            bindVideoView(videoView)
        }

        liveData(MediaSource::class.java).observe { bindMediaSource(it) }
        val booleanType: Class<Boolean> = Boolean::class.java
        liveData("is_attach_from_window", booleanType).observe {
            stopPlaybackWhenDetached(it)
        }
        liveData("view_holder_bind", booleanType).observe {
            stopPlaybackWhenUnbound(it)
        }

        // The position label and its adapterPosition observer exist only if
        // InstallSourceUtil.sourceResolved is true at bind time.
        if (InstallSourceUtil.sourceResolved) {
            binding?.positionText?.let { ViewUtils.setVisible(it) }
            liveData("adapterPosition", Int::class.java).observe {
                updateAdapterPosition(it)
            }
        }
    }

    override fun onVideoViewBindController(controller: PlaybackController?) {
        // Bind and unbind report video_view_bind as true and then false, and add or remove the
        // same playbackListener so events stop after unbind.
        reportEvent("video_view_bind", true)
        controller?.addPlaybackListener(playbackListener)
    }

    override fun onVideoViewUnbindController(controller: PlaybackController?) {
        reportEvent("video_view_bind", false)
        controller?.removePlaybackListener(playbackListener)
    }

    private fun bindMediaSource(mediaSource: MediaSource) {
        binding?.videoView?.run {
            bindDataSource(mediaSource)
            controller()?.run {
                // Stop, then start, so playback begins on the source just bound.
                stopPlayback()
                startPlayback()
            }
        }
        binding?.coverView?.loadImage(mediaSource.coverUrl) {
            loadCover(this)
        }
    }

    private fun loadCover(imageRequest: ImageRequestBuilder) {
        imageRequest.addListener(CoverLoadCallback(this))
    }

    /**
     * A string template renders a null position as "null".
     */
    private fun updateAdapterPosition(position: Int?) {
        binding?.positionText?.setText("$position")
    }

    /**
     * Only a false value stops playback; true is ignored, so reattaching does not restart it.
     */
    private fun stopPlaybackWhenDetached(isAttached: Boolean) {
        if (!isAttached) {
            binding?.videoView?.let { videoView ->
                videoView.controller()?.let { controller ->
                    controller.stopPlayback()
                }
            }
        }
    }

    /**
     * Same stop-only rule as for detach, driven by view_holder_bind.
     */
    private fun stopPlaybackWhenUnbound(bind: Boolean) {
        if (!bind) {
            binding?.videoView?.let { videoView ->
                videoView.controller()?.let { controller ->
                    controller.stopPlayback()
                }
            }
        }
    }

    /**
     * Declared below onBindView but initialised with the object, before any controller can bind.
     */
    private val playbackListener = Dispatcher.EventListener { event ->
        PvLOG.logDebug("player_event", "event ${event::class.simpleName} code:${event.code()}")
        reportEvent("play_back_event", event)
    }

    /**
     * Shared with CoverLoadCallback through its holder reference.
     */
    private val displayModeHelper = DisplayModeHelper()

    /**
     * Static nested class holding the holder explicitly; only a Drawable result updates the aspect
     * ratio, while other image types and failures are ignored.
     */
    private class CoverLoadCallback(private val holder: VideoCardHolder) : ImageListener {
        override fun onResourceReady(
            model: Any?,
            image: Any,
            imageSource: PvImageSource,
            isFirstResource: Boolean
        ) {
            if (image is Drawable) {
                holder.displayModeHelper.setDisplayAspectRatio(
                    DisplayModeHelper.calDisplayAspectRatio(image.intrinsicWidth, image.intrinsicHeight, 0f)
                )
            }
        }

        override fun onLoadFailed(model: Any?, isFirstResource: Boolean, e: Exception?) = Unit
    }
}
