/*
 * Supplies the page-level Trackable to composables through a static composition local.
 */
package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import app.track.PageViewTrack
import app.track.Trackable

object EvaTrack {

    /**
     * The fallback throws, so reading LocalTrackable.current anywhere outside EvaTrackPage raises
     * IllegalStateException.
     */
    val LocalTrackable: ProvidableCompositionLocal<Trackable> =
        staticCompositionLocalOf { defaultTrackable() }

    /**
     * 页面级埋点
     */
    @Composable
    fun EvaTrackPage(
        pageTrack: PageViewTrack,
        content: @Composable () -> Unit
    ) {
        // Every composable inside content that reads LocalTrackable gets this pageTrack.
        CompositionLocalProvider(
            value = LocalTrackable provides pageTrack,
            content = content
        )
    }

    private fun defaultTrackable(): Trackable {
        throw IllegalStateException("当前的页面未设置 PvITrackable ，需要添加 LocalTrackable")
    }
}
