/*
 * Draws the selected playback quality as a fixed-size tag with rounded corners and an outline
 * inside a lazy list item. It reads the shared MutableIntState during composition, so a write to
 * that state, such as the one SelectQualityAction makes, recomposes the tag with the new label.
 * Colours and text style come from the current theme.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.theme.AppTypography2
import app.theme.ThemeColors

import com.bytedance.playerkit.player.volcengine.VolcQuality

class QualityTagItem (
    private val selectedQuality: MutableIntState
) {
    @Composable
    fun LazyItemScope.renderQualityTag() {
        // Falls back to 720P when the stored quality is not known
        val quality = VolcQuality.quality(selectedQuality.intValue) ?: VolcQuality.QUALITY_720P
        Box(
            modifier = Modifier
                .size(88.dp, 44.dp)
                .background(ThemeColors.current().primary().copy(alpha = 0.08f), shape = RoundedCornerShape(8.dp))
                .border(1.dp, ThemeColors.current().primary(), shape = RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            // An empty label is shown when the resolved quality has no description.
            Text(quality.qualityDesc ?: "", color = ThemeColors.current().primary(), style = AppTypography2.current().labelStyle())
        }
    }

}
