/*
 * Shows video from a MediaPlayer through an aspect-ratio texture view that fills this layout. The
 * Surface is made when the texture becomes available and kept in a field, so it reaches the player
 * whether setMediaPlayer is called before or after that moment. When the texture is destroyed or
 * release() is called, the current player is detached and the Surface released. The texture view's
 * aspect ratio is set from the player's video size in setMediaPlayer and then updated by a size
 * listener.
 */
package video.player

import app.player.SurfaceTextureCallback
import texture.AspectRatioTextureView

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Gravity
import android.view.Surface
import android.widget.FrameLayout

class VideoSurfaceView(context: Context) : FrameLayout(context) {
    private val textureView = AspectRatioTextureView(context)
    var playerListener: ImageLoadListener? = null

    private var surface: Surface? = null
    private var mediaPlayer: MediaPlayer? = null

    private inner class SurfaceTextureListener: SurfaceTextureCallback {
        override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
            val sf = Surface(surfaceTexture)
            // The new surface goes to whichever player is set at this moment; a player set later
            // gets it in setMediaPlayer.
            setPlayerSurface(sf)
            surface = sf
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            playerListener?.onSurfaceDestroyed()
            setPlayerSurface(null)
            releaseSurface()
            return true
        }
    }

    private fun setPlayerSurface(surface: Surface?) {
        // Failures from setSurface are caught and dropped, so attaching or detaching does not
        // throw out of the callbacks or release().
        runCatching {
            mediaPlayer?.setSurface(surface)
        }
    }

    private fun releaseSurface() {
        surface?.release()
        surface = null
    }

    init {
        textureView.apply {
            setSurfaceTextureListener(SurfaceTextureListener())
        }
        addView(textureView, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        ))
    }

    fun release() {
        setPlayerSurface(null)
        releaseSurface()
        mediaPlayer = null
        // Removing the listener stops later texture callbacks from creating or releasing a Surface
        // for this view.
        textureView.setSurfaceTextureListener(null)
    }

    fun setVideoAspectRatio(aspectRatio: Float) {
        textureView.setAspectRatio(aspectRatio)
    }

    fun setMediaPlayer(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.apply {
            // The ratio is width over height, so 1920 by 1080 gives about 1.78.
            setVideoAspectRatio(videoWidth.toFloat() / videoHeight)
            setOnVideoSizeChangedListener(VideoSizeListener())
        }
        this.mediaPlayer = mediaPlayer
        setPlayerSurface(surface)
    }

    private inner class VideoSizeListener : MediaPlayer.OnVideoSizeChangedListener {
        override fun onVideoSizeChanged(player: MediaPlayer, width: Int, height: Int) {
            setVideoAspectRatio(width.toFloat() / height)
        }
    }
}
