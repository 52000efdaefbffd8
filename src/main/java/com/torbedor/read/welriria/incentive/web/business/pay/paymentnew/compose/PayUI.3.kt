package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import res.DrawableIds
import app.theme.themeColors
import app.ui.clickableWithDebounce

/**
 * Small toggle with a fading background; the arrow icon points up while [expanded].
 */
@Composable
private fun TipToggleButton(
    expanded: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The whole 40x17 area takes the click, including the 12dp left of the gradient strip.
    Box(
        modifier = modifier
            .size(40.dp, 17.dp)
            .clickableWithDebounce { onClick() },
    ) {
        // The 28dp strip starts fully transparent and is opaque from 48% onward, so whatever lies
        // to its left fades out before reaching the 14dp icon box aligned at the same end.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(28.dp, 16.dp)
                .background(
                    Brush.horizontalGradient(
                        0f to Color(0x001B1B1B),
                        0.48f to Color(0xFF1B1B1B),
                        1.0f to Color(0xFF1B1B1B),
                    ),
                ),
        )
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(14.dp)
                .clip(RoundedCornerShape(3.5.dp))
                .background(Color.White.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(DrawableIds.ARROW),
                contentDescription = null,
                modifier = Modifier
                    .size(10.dp)
                    .rotate(if (expanded) 180f else 0f),
                tint = Color.White.copy(alpha = 0.55f),
            )
        }
    }
}

/**
 * Rounded card frame for a recharge item; a selected card gets a tinted background and a shimmer.
 */
@Composable
private fun PayRechargeCardBorder(
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val background = if (selected) {
        themeColors().primary.copy(alpha = 0.08f)
    } else {
        themeColors().cardBackground
    }
    // Without onClick, the card has no click handling at all.
    val clickModifier = if (onClick != null) {
        Modifier.clickableWithDebounce { onClick() }
    } else {
        Modifier
    }
    // Clip comes before background so the fill follows the rounded corners. The border uses the
    // same 8dp shape.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(background)
            .border(0.5.dp, themeColors().border, RoundedCornerShape(8.dp))
            .then(clickModifier),
    ) {
        // The shimmer is drawn before content so it stays underneath. matchParentSize keeps it
        // from changing the Box size, and its 8dp radius matches the clip.
        if (selected) {
            DramaShimmer(modifier = Modifier.matchParentSize(), cornerRadius = 8.dp)
        }
        content()
    }
}
