/*
 * Draws a padded, untinted player icon whose drawable follows a shared boolean state.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import res.DrawableRes2

// Icon shown inside the player's animated visibility, chosen by the state flag
internal class PlaybackIconContent(private val state: MutableState<Boolean>) {

    /**
     * Reading state.value during composition makes this icon recompose each time the flag flips.
     */
    @Composable
    fun IconContent(scope: AnimatedVisibilityScope) {
        // True picks iconOn and false picks iconOff. Color.Unspecified keeps the drawable's own
        // colors, and the null contentDescription leaves it unlabeled for accessibility.
        val paintRes = if (state.value) DrawableRes2.iconOn else DrawableRes2.iconOff
        Icon(
            painter = painterResource(id = paintRes),
            contentDescription = null,
            modifier = Modifier.padding(20.dp),
            tint = Color.Unspecified
        )
    }
}
