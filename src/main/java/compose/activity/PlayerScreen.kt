/*
 * Renders the player page for an activity. It first makes sure the hosting view has a ViewTrack.
 * It then shows an error state when no playback option is given, or runs the player scene inside
 * PipBox. playerScreen is the public entry and forwards to the private drawer.
 */
package compose.activity

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import app.flowstate.ImmerseState
import app.request.LordeRexOption
import app.theme.StringRes2
import app.track.ViewTrackBase
import app.track.viewTrack
import app.ui.EvaBackground
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.business.resource.component.StateError
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipBox
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.LocalImmerseState
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.LordeRexPlayerScene

/**
 * 播放器主界面 Compose 内容。
 *
 * 管理 ViewTrack 绑定、播放错误状态展示以及沉浸式播放场景初始化。
 */
@Composable
private fun drawPlayerScreen(base: PvActivityBase, option: LordeRexOption?) {
    val view = LocalView.current
    // 当前 View 尚未绑定 ViewTrack 时为其绑定一个
    remember(view) {
        {
            // The check runs in SideEffect after every successful composition, and only the first
            // run attaches a ViewTrack. remember(view) rebuilds the lambda only when the view
            // changes.
            if (view.viewTrack == null) {
                view.viewTrack = ViewTrackBase(view)
            }
        }
    }.let { SideEffect(it) }
    // A null option leaves nothing to play, so the error message is shown and clicking it closes
    // the activity through base.finish().
    if (option == null) {
        EvaBackground {
            Box(modifier = Modifier.fillMaxSize()) {
                StateError(
                    stringResource(StringRes2.errorMessage),
                    onClick = remember(base) { { base.finish() } }
                )
            }
        }
        return
    }
    PipBox(base) {
        // The state is remembered so it survives recompositions, and it reaches the scene tree
        // through LocalImmerseState rather than as a parameter.
        val immerseState = remember { ImmerseState() }
        CompositionLocalProvider(LocalImmerseState provides immerseState) {
            LordeRexPlayerScene(option)
        }
    }

}

@Composable
fun playerScreen(base: PvActivityBase, option: LordeRexOption?) {
    drawPlayerScreen(base, option)
}
