/*
 * Open base block that implements the VideoView.VideoViewListener callbacks with empty bodies, so
 * a subclass overrides only the events it handles.
 */
package app.soldatia

import android.content.res.Configuration
import android.view.Surface
import android.view.View
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.source.MediaSource
import com.torbedor.read.welriria.view.BaseBlock

open class EmptyVideoViewListener : BaseBlock(), VideoView.VideoViewListener {
    /**
     * Display-view callbacks for creation, replacement, display-mode changes and play-scene
     * changes are ignored by default.
     */
    override fun onVideoViewDisplayViewCreated(view: View?) {}
    override fun onVideoViewDisplayViewChanged(oldView: View?, newView: View?) {}
    override fun onVideoViewDisplayModeChanged(oldMode: Int, newMode: Int) {}
    override fun onVideoViewPlaySceneChanged(oldScene: Int, newScene: Int) {}
    override fun onVideoViewClick(videoView: VideoView?) {}
    override fun onVideoViewBindDataSource(source: MediaSource?) {}
    override fun onWindowFocusChanged(hasFocus: Boolean) {}
    /**
     * Surface callbacks covering availability, updates, size changes and destruction do nothing
     * here, so a subclass drawing on the surface has to override them.
     */
    override fun onSurfaceAvailable(surface: Surface?, width: Int, height: Int) {}
    override fun onSurfaceUpdated(surface: Surface?) {}
    override fun onSurfaceSizeChanged(surface: Surface?, width: Int, height: Int) {}
    override fun onSurfaceDestroy(surface: Surface?) {}

    override fun onConfigurationChanged(newConfig: Configuration?) {}
    /**
     * Intercepted start, pause and stop requests arrive with the view and a reason string; these
     * defaults ignore all three.
     */
    override fun onVideoViewStartPlaybackIntercepted(videoView: VideoView?, reason: String?) {}
    override fun onVideoViewPausePlaybackIntercepted(videoView: VideoView?, reason: String?) {}
    override fun onVideoViewStopPlaybackIntercepted(videoView: VideoView?, reason: String?) {}
}
