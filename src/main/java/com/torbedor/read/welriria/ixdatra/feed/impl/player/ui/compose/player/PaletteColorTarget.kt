/*
 * A Glide target that waits for a bitmap, runs Palette on it in the background, and writes the
 * dominant color into the Compose state.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.palette.graphics.Palette
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 从加载完成的位图中异步提取主色，并写入颜色状态
 */
internal class PaletteColorTarget(private val state: MutableState<Color>) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // generate returns at once, and its callback sets the color later.
        Palette.from(resource).generate { palette ->
            applyDominantColor(state, palette = palette)
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {

    }
}

private fun applyDominantColor(
    state: MutableState<Color>,
    palette: Palette?,
) {
    // 0 is the default passed in, so a zero or null result leaves the previous color in place.
    palette?.getDominantColor(0)
        ?.takeIf { it != 0 }
        ?.let { state.value = Color(it) }
}
