package previewplay

import android.content.Context
import androidx.lifecycle.ViewModel
import com.bytedance.playerkit.player.playback.VideoView

/**
 * Holds the preview screen's video view, so recompositions bind the same view.
 */
class PreviewPlayViewModel : ViewModel() {
    private var videoView: VideoView? = null

    fun getPlayerState(context: Context): VideoView =
        videoView?.takeIf { it.context === context } ?: VideoView(context).also { videoView = it }
}
