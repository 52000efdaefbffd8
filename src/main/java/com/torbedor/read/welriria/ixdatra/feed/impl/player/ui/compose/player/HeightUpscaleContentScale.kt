/*
 * Scales content uniformly from height alone, enlarging it to fill the destination height but
 * never shrinking it.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.ScaleFactor

/**
 * 根据 srcH 决定是否放大，宽度自动按比例缩放。
 * 只有 dstH > srcH 时才 upscale；否则保持原始比例。
 */
internal object HeightUpscaleContentScale : ContentScale {
    override fun computeScaleFactor(srcSize: Size, dstSize: Size): ScaleFactor {
        val srcH: Float = srcSize.height
        val dstH: Float = dstSize.height

        val s: Float = dstH / srcH
        // Source height 200 to destination 300 gives 1.5 on both axes, while 200 to 150 gives 0.75
        // and is kept at 1. A NaN ratio also fails this test.
        if (!(s > 1f)) {
            return ScaleFactor(1f, 1f) // 高度不放大：原比例显示
        }

        return ScaleFactor(s, s)
    }
}
