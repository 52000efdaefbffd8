package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import app.interaction.InteractionCenter
import theme.appColors
import theme.appTypography
import ui.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun FeedInteraction(
    status: InteractionCenter.Status,
    enable: Boolean = true,
    onClick: () -> Boolean,
) {
    var isAnimating by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The second argument is the Lottie image-assets folder. The clip is chosen from the current
    // status.
    val composition1 by rememberLottieComposition(
        LottieCompositionSpec.RawRes(
            status.getAnimationType()
        ), "images"
    )
    Column(
        modifier = Modifier
            .width(50.dp)
            .clickable(enable) {
                // The animation is gated on onClick returning true, so a rejected click changes
                // nothing. The status here is the one captured at composition, so it reflects the
                // state before this click.
                if (onClick()) {
                    // Only play the animation when switching into the selected state
                    if (!status.isSelected()) {
                        isAnimating = true
                        // After 1000 ms the Lottie clip is swapped back for the static icon. Each
                        // accepted click starts its own timer.
                        scope.launch {
                            delay(1000L)
                            isAnimating = false
                        }
                    }
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(50.dp),
            contentAlignment = Alignment.Center,
        ) {
            if (isAnimating) {
                // The 38dp clip is slightly larger than the 32dp icon. Both are centred in the
                // same 50dp box, so the swap does not shift the layout.
                LottieAnimation(composition1, modifier = Modifier.size(38.dp))
            } else {
                // Unspecified tint keeps the drawable's own colours.
                Icon(
                    painter = painterResource(status.getIconResource()),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = Color.Unspecified
                )
            }
        }
        val countText = status.getCount().formatCount()
        // formatCount can yield null, and then no label is drawn.
        if (countText != null) {
            Text(
                text = countText,
                modifier = Modifier.offset(x = 0.dp, y = (-5).dp),
                style = appTypography().labelStyle().copy(color = appColors().labelColor())
            )
        }
    }
}

@Composable
fun BoxScope.PlayerMask(type: Int) {
    // 0x000000 as an Int has zero alpha, so it is transparent black. 0x66 alpha is about 40%
    // black.
    val colors = listOf(Color(0x000000), Color(0x66000000))
    // The top shade is skipped when type is 2. The bottom shade is always drawn.
    if (type != 2) {
        // The gradient runs from the bottom edge (transparent) to the top edge (darkest).
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(120.dp)
                .background(
                    Brush.linearGradient(
                        colors = colors, start = Offset(0f, Float.POSITIVE_INFINITY),
                        end = Offset(0f, 0f),
                    )
                )
                .align(Alignment.TopCenter)
        )
    }
    // The gradient runs from the top edge (transparent) to the bottom edge (darkest).
    Spacer(
        Modifier
            .fillMaxWidth()
            .height(150.dp)
            .background(
                Brush.linearGradient(
                    colors = colors,
                    start = Offset(0f, 0f),
                    end = Offset(0f, Float.POSITIVE_INFINITY),
                )
            )
            .align(Alignment.BottomCenter)
    )
}
