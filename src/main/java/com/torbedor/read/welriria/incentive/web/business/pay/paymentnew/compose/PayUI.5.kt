package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTypography2
import app.theme.ThemeColors
import app.ui.clickableWithDebounce
import com.torbedor.read.welriria.app.language.LanguageHelper

@Composable
private fun PayRechargeTag(
    text: String?,
    modifier: Modifier = Modifier
) {
    // Null or blank text emits nothing, so no empty tag is drawn.
    if (text.isNullOrBlank()) return
    
    val isRtl = LanguageHelper.Rtl.isArabic()

    // Recomputed only when the text or the direction changes.
    val displayText = remember(text, isRtl) {
        fixArabicPlusSigns(text, isRtl)
    }
    
    // Arabic text containing '+' is laid out left to right
    val style = if (isRtl && displayText.contains("+")) {
        AppTypography2.current().tagTextStyle().copy(
            textDirection = TextDirection.Ltr
        )
    } else {
        AppTypography2.current().tagTextStyle()
    }
    
    Box(
        modifier = modifier
            .padding(start = 4.dp)
            .background(
                ThemeColors.current().tagBackgroundColor(),
                RoundedCornerShape(
                    topStart = 0.dp,
                    topEnd = 8.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 8.dp
                )
            )
            .padding(horizontal = 4.dp, vertical = 1.5.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = displayText,
            color = ThemeColors.current().tagTextColor(),
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun PaySubscribeCardBorder(
    showShimmer: Boolean,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    val cardShape = RoundedCornerShape(8.dp)
    // Both stops use alpha 0x8C, 140 of 255, so the gradient is about 55% opaque.
    val borderBrush: Brush = Brush.horizontalGradient(
        colors = listOf(Color(0x8C795722), Color(0x8CF5C157))
    )
    // Opaque black is drawn first so the translucent border gradient blends over black instead of
    // whatever lies behind the card.
    val maskBrush: Brush = Brush.horizontalGradient(
        colors = listOf(Color(0xFF000000), Color(0xFF000000))
    )
    val safeOnClick = onClick

    Box(
        modifier = modifier
            .clip(cardShape)
            .background(maskBrush)
            .background(borderBrush)
            .then(
                if (safeOnClick != null) {
                    // Keyed on the callback, so the wrapper lambda is only rebuilt when a
                    // different callback is passed.
                    Modifier.clickableWithDebounce(onClick = remember(safeOnClick) { { safeOnClick.invoke() } })
                } else {
                    Modifier
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        if (showShimmer) {
            Modifier
                .matchParentSize()
                .dramaShimmer(
                    cornerRadius = 8.dp,
                    gradientColor = ThemeColors.current().shimmerColor()
                )
        }
        content()
    }
}
