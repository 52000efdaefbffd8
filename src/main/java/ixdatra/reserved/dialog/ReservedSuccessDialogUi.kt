/*
 * Builds the content of a reservation-success dialog as a column 272dp wide. The column holds a
 * 408dp panel with a title, a subtitle, the item's cover and a gradient action button, and a
 * separate close icon sits below the panel. Inside the panel's Box the background image is
 * declared before the content column, so it is drawn underneath the text and button. Both tap
 * targets report through the single onClick callback. The two private helpers only draw images:
 * one the panel backdrop, the other a frame over the cover. The code here neither shows nor
 * dismisses a dialog; it only reports taps.
 */
package ixdatra.reserved.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import res.DrawableRes
import app.zenrario.ZenraRioLocalIxdaTra
import app.theme.AppTypography
import app.theme.StringRes
import app.ui.EvaImageCover

/**
 * 预约成功弹窗实际展示内容。
 *
 * 卡片封面使用传入短剧的封面；点击按钮时 [onClick] 收到 0，点击底部图标时收到 1。
 */
@Composable
fun ReservedSuccessDialogContent(
    ixdaTra: ZenraRioLocalIxdaTra,
    onClick: (index: Int) -> Unit = {},
) {
    // The width matches the panel so the close icon centers under it; the height wraps to 408
    // panel + 16 spacer + 24 icon = 448dp.
    Column(
        modifier = Modifier
            .width(272.dp)
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top, // 顶部对齐
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Box stacks its children in declaration order, which is why the background comes first.
        Box(
            modifier = Modifier
                .width(272.dp)
                .height(408.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            ReservedDialogBackground()
            // The two padding calls add up to 16dp left and right, 20dp top and 24dp bottom. That
            // leaves 272 - 32 = 240dp of width, exactly the button's width.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 0.dp)
                    .padding(
                        start = 0.dp,
                        top = 20.dp,
                        end = 0.dp,
                        bottom = 24.dp,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(StringRes.reservedTitle),
                        modifier = Modifier.fillMaxWidth(),
                        color = Color(0xFFFFEE9A),
                        textAlign = TextAlign.Center,
                        style = AppTypography.current().dialogTitle(),
                    )
                    Spacer(Modifier.height(5.dp))
                    // Same hue as the title but with alpha 0xD9 (217 of 255, about 85%), so the
                    // subtitle reads slightly dimmer.
                    Text(
                        text = stringResource(StringRes.reservedSubtitle),
                        modifier = Modifier.fillMaxWidth(),
                        color = Color(0xD9FFEE9A),
                        textAlign = TextAlign.Center,
                        style = AppTypography.current().dialogBody(),
                    )
                }
                Spacer(Modifier.height(24.dp))
                ReservedCardCover(ixdaTra)
                Spacer(Modifier.height(44.dp))
                // The clip comes before the background so the gradient is cut to the rounded
                // shape. A 24dp radius exceeds half of the 44dp height, so both ends render as
                // full semicircles.
                Box(
                    modifier = Modifier
                        .width(240.dp)
                        .height(44.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(
                            brush = Brush.horizontalGradient(
                                colors = listOf(
                                    Color(0xFFE3C089),
                                    Color(0xFFF9E5C3),
                                ),
                            ),
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onClick(0) },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(StringRes.actionButton),
                        color = Color(0xFF4C3424),
                        style = AppTypography.current().buttonLabel(),
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // With contentDescription null, accessibility services get no label for this close
        // control.
        Image(
            painter = painterResource(DrawableRes.closeIcon),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick(1) },
                ),
        )
    }
}

@Composable
private fun ReservedCardCover(ixdaTra: ZenraRioLocalIxdaTra) {
    // The box is 3dp larger than the 120x160 cover in each direction. The frame stretched over it
    // with FillBounds therefore extends 1.5dp past each edge of the centered cover.
    Box(
        modifier = Modifier
            .width(123.dp)
            .height(163.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The border width is zero and its color transparent, so the only visible edge is the
        // frame image drawn on top.
        EvaImageCover(
            imageUrl = ixdaTra.coverUrl,
            cornerRadius = 8.dp,
            containerBorderWidth = 0.dp,
            containerBorderColor = Color.Transparent,
            modifier = Modifier
                .width(120.dp)
                .height(160.dp),
        )
        // 覆盖在封面上的卡片边框
        Image(
            painter = painterResource(DrawableRes.cardCoverFrame),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
    }
}

@Composable
private fun ReservedDialogBackground() {
    Box(
        modifier = Modifier
            .width(272.dp)
            .height(408.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // FillBounds stretches the drawable to the full 272x408 box and ignores its aspect ratio.
        Image(
            painter = painterResource(DrawableRes.dialogBackground),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
    }
}
