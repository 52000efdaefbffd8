/*
 * Draws one line of bold, theme-colored text followed by a 12 dp arrow, and makes the whole row
 * clickable when a callback is given. The text shrinks and ends in an ellipsis so the arrow stays
 * visible, and the arrow is flipped horizontally in right-to-left layouts.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.recfeed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.EvaFontFamilies
import app.theme.ThemeColors
import ui.clickableDefault

class TagTextArrowContent(
    private val onClick: (() -> Unit)?,
    private val truncated: Boolean,
    private val text:String
) {
    @Composable
    fun textArrowContent() {
        Row(
            modifier = onClick?.let { clickToDo ->
                Modifier.clickableDefault { clickToDo() }
            } ?: Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The three dots are added before measuring, so they appear even when the text fits.
            val renderText = if (truncated) "$text..." else text
            Text(
                text = renderText,
                modifier = Modifier.weight(1f, false),
                color = ThemeColors.current().textColor(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTypography2.current().textStyle().copy(
                    fontFamily = EvaFontFamilies.bold()
                )
            )
            Spacer(Modifier.width(4.dp))
            // This is read here because the graphicsLayer block below runs outside composition and
            // cannot read CompositionLocals.
            val isRtl =
                LocalLayoutDirection.current == LayoutDirection.Rtl
            Image(
                painter = painterResource(DrawableRes2.arrow),
                contentDescription = null,
                modifier = Modifier
                    .size(12.dp)
                    .graphicsLayer {
                        // Mirror the arrow for right-to-left layouts
                        scaleX = if (isRtl) -1f else 1f
                    }
            )
        }
    }
}
