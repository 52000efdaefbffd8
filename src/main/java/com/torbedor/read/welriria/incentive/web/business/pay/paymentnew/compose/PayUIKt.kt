package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.cashier.mock.PvTipUiState
import app.theme.AppTypography2
import theme.StringIds
import app.theme.ThemeColors

@Composable
private fun PaySubscribeRightItemView(text: String, modifier: Modifier = Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // Small rounded dot in front of the text
        Box(
            Modifier
                .size(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(ThemeColors.current().accent)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text,
            style = AppTypography2.current().caption,
            color = ThemeColors.current().accent,
            maxLines = 1
        )
    }
}

@Composable
fun PayTipItem(
    uiState: PvTipUiState,
    expanded: Boolean = false,
    onExpandedChange: ((Boolean) -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(12.dp),
    textEndPadding: Dp = 0.dp
) {
    // Keyed on the tip text, so new text resets the local state to collapsed, while the same text
    // keeps its state across recreation.
    var localExpanded by rememberSaveable(uiState.text) { mutableStateOf(false) }
    // With a callback the caller owns the expanded state, otherwise it is kept here
    val isExpanded = if (onExpandedChange != null) expanded else localExpanded
    // Animates the height change when the text switches between two lines and all lines.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White.copy(alpha = 0.05f))
                .padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                stringResource(StringIds.payTipTitle),
                style = AppTypography2.current().subtitle,
                color = ThemeColors.current().primaryText
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 34.dp),
                contentAlignment = Alignment.BottomEnd
            ) {
                // Collapsed shows two lines and clips the rest without an ellipsis.
                Text(
                    uiState.text,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = textEndPadding),
                    style = AppTypography2.current().body,
                    color = ThemeColors.current().secondaryText,
                    maxLines = if (isExpanded) Int.MAX_VALUE else 2,
                    overflow = TextOverflow.Clip
                )
                // Drawn after the text so it overlays the last line at the bottom end;
                // textEndPadding lets callers keep the text clear of it.
                TipToggleButton(isExpanded, Modifier.align(Alignment.BottomEnd)) {
                    // Flips whichever state is active, so both modes toggle from what is currently
                    // shown.
                    val newExpanded = !isExpanded
                    // When a callback is given, the local state is never written, so the caller
                    // must pass the new value back as expanded or the toggle has no visible
                    // effect.
                    if (onExpandedChange != null) {
                        onExpandedChange(newExpanded)
                    } else {
                        localExpanded = newExpanded
                    }
                }
            }
        }
    }
}
