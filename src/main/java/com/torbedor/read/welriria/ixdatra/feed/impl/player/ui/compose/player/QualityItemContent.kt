/*
 * Draws one tile in a list of playback quality choices. It reads the track at the given index,
 * works out a numeric quality that falls back to 720, and compares that number with the shared
 * selectedQuality state to choose the selected or unselected look. A click calls the selectQuality
 * method of a SelectQualityAction built from the tile's quality and the same shared state.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import app.theme.AppTypography2
import app.theme.ThemeColors
import ui.clickableDefault
import com.bytedance.playerkit.player.source.Track

class QualityItemContent(
    private val tracks: List<Track>,
    private val selectedQuality: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val currentTrack = tracks[index]
        // A track without quality info counts as 720
        val quality = currentTrack.quality?.qualityRes ?: 720
        // Selection compares quality values, not indexes. For example, with selectedQuality at
        // 720, both a 720 track and a track with no quality info show as selected.
        val isSelected = quality == selectedQuality.intValue
        // A selected tile gets an 8% alpha accent fill and a 1dp accent border, and an unselected
        // tile gets the card background with no border. The click handler is remembered per
        // quality, so the action object is rebuilt only when this tile's quality changes.
        Box(
            modifier = androidx.compose.ui.Modifier
                .size(width = 88.dp, height = 44.dp)
                .background(
                    color = if (isSelected) ThemeColors.current().accent().copy(alpha = 0.08f) else ThemeColors.current().cardBackground(),
                    shape = RoundedCornerShape(size = 8.dp)
                )
                .then(
                    if (isSelected) androidx.compose.ui.Modifier
                        .border(
                            width = 1.dp,
                            color = ThemeColors.current().accent(),
                            shape = RoundedCornerShape(size = 8.dp)
                        )
                    else androidx.compose.ui.Modifier
                )
                .clickableDefault(
                    onClick = remember(quality) { SelectQualityAction(quality, selectedQuality)::selectQuality }
                ),
            contentAlignment = Alignment.Center
        ) {
            // A track with no quality info shows an empty label even though it still matches 720.
            Text(
                text = currentTrack.quality?.qualityDesc ?: "",
                color = if (isSelected) {
                    ThemeColors.current().accent()
                } else {
                    ThemeColors.current().primaryText()
                },
                style = AppTypography2.current().regularText()
            )
        }
    }
}
