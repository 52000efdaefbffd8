/*
 * Renders the one-line label for the bulk download toggle, with wording chosen from a count fixed
 * when the label is built.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.detail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import theme.StringRes
import app.theme.appTypography
import app.theme.themeColors

class DownloadToggleLabel(
    private val count: Int
) {

    @Composable
    fun renderLabel() {
        // A positive count shows the pause-all text, and zero or a negative count shows start-all,
        // so the label names what a tap would do.
        val text = if (count > 0) {
            stringResource(StringRes.pause_all)
        } else {
            stringResource(StringRes.start_all)
        }
        Text(
            text = text,
            color = themeColors().textColor(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = appTypography().labelStyle()
        )
    }
}
