/*
 * Shows a VIP hint pill near the top of the player, driven by the view model's gate state, a pair
 * of an open flag and the tip text. ViewState reads that pair, waits 5 seconds, then slides the
 * pill up by 100dp and fades it out over 500ms. When the slide finishes, it writes the pair back
 * with open set to false and the text kept, so the next composition returns early. VipUi only
 * draws the pill from the modifier, offset and alpha it is given.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.R2
import app.theme.appTypography
import app.theme.themeColors
import kotlinx.coroutines.delay

//弹出 vip 提示，5秒后收起
@Composable
fun ViewState(
    viewModel: PvLordeRexPlayerViewModel,
    modifier: Modifier = Modifier
        .padding(top = 114.dp)
        .fillMaxWidth()
) {
    val (open, vipTip) = viewModel.gateState()
    // Nothing is drawn while closed or when the tip is null or blank, and this check lets vipTip
    // be passed on as a non-null String.
    if (!open || vipTip.isNullOrBlank()) return

    // Past the guard, open is true, so the pill starts shown; remember keeps the flag across
    // recompositions, so only the timer below changes it.
    var visible by remember { mutableStateOf(open) }
    // The Unit key runs the timer once each time this part enters composition; the early return
    // above removes it from composition when the gate closes, which also cancels a pending timer.
    LaunchedEffect(Unit) {
        delay(5_000)
        // This retargets both animations, offset 0 to -100dp and alpha 1 to 0, so the pill is gone
        // about 5.5 seconds after it appears.
        visible = false
    }

    //位移
    val offsetY by animateDpAsState(
        targetValue = if (visible) 0.dp else (-100).dp,
        animationSpec = tween(500),
        finishedListener = {
            viewModel.setGateState(false to viewModel.gateState().second)
        }
    )
    //透明度
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(500)
    )

    VipUi(modifier, vipTip, offsetY, alpha)
}

/**
 * Stateless, so it can be reused with any offset and alpha.
 */
@Composable
fun VipUi(
    modifier: Modifier, text: String, offsetY: Dp, alpha: Float
) {
    // Offset and alpha sit on the outer box, so the border, background, icon and text move and
    // fade together.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .offset(y = offsetY)
            .alpha(alpha),
        contentAlignment = Alignment.TopStart
    ) {
        // The pill is at most 260dp wide and the text wraps to at most 2 lines with an ellipsis;
        // padding comes after background, so it insets the content inside the rounded fill.
        Row(
            modifier = Modifier
                .widthIn(max = 260.dp)
                .border(
                    width = 1.dp,
                    color = themeColors().tipBorder,
                    shape = RoundedCornerShape(36.dp)
                )
                .background(
                    color = Color.Black.copy(alpha = 0.55f),
                    shape = RoundedCornerShape(36.dp)
                )
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .align(Alignment.Center),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Image(
                painter = painterResource(R2.drawable.ic_vip_shadow),
                contentDescription = "",
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.CenterVertically)
            )
            // Gives a 4dp gap between icon and text.
            Spacer(
                Modifier
                    .size(4.dp)
                    .align(Alignment.CenterVertically)
            )
            // 主文字：5秒消失
            Text(
                text = text,
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = appTypography().tipText
            )
        }
    }
}
