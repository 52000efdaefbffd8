/*
 * Shows placeholder screens for a paging LoadState (empty, error, loading), a full-screen blocking
 * loader and a spinning progress icon. EvaStateBox supplies a dark-mode flag through a composition
 * local, and stateDarkMode reads it back in the empty, message and blocking-loader views. When
 * showState is false, EvaStateBox draws the caller's content instead of a placeholder. StateEmpty
 * and StateError both hand their image, text and button title to the shared StateLayout.
 */
package com.torbedor.read.welriria.business.resource.component

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import app.theme.AppTypography2
import app.theme.ColorRes
import app.theme.DrawableRes2
import app.theme.StringRes2
import app.theme.ThemeColors
import app.ui.EvaBtnMedium
import app.ui.SpacerItemLambdas

/**
 * Defaults to true when no provider is present. EvaStateBox always provides its own darkMode
 * argument, which defaults to false, so only callers outside it get the dark variant by default.
 */
private val LocalDarkMode = staticCompositionLocalOf {
    true
}

@Composable
fun BoxScope.StateEmpty(
    title: String? = null,
    message: String = "",
    onClick: () -> Unit = {}
) {
    // The title defaults to null, so no button appears unless the caller passes a non-blank title.
    StateLayout(
        painter = painterResource(if (stateDarkMode()) DrawableRes2.emptyDark else DrawableRes2.empty),
        message = message,
        title = title,
        onClick = onClick
    )
}

/**
 * Unlike StateEmpty, the title defaults to a string resource, so the error view shows its button
 * by default. The message always comes from a fixed resource.
 */
@Composable
fun BoxScope.StateError(
    title: String? = stringResource(StringRes2.errorAction),
    containerColor: Color = colorResource(ColorRes.stateBackground),
    elevation: Dp = 0.dp,
    onClick: () -> Unit
) {
    StateLayout(
        painter = painterResource(DrawableRes2.error),
        message = stringResource(StringRes2.errorMessage),
        title = title,
        containerColor = containerColor,
        onClick = onClick,
        elevation = elevation
    )
}

@Composable
private fun BoxScope.StateLayout(
    painter: Painter,
    message: String,
    title: String? = null,
    containerColor: Color = colorResource(ColorRes.stateBackground),
    onClick: () -> Unit = {},
    elevation: Dp = 0.dp
) {
    // Scrolling is disabled, so the column only serves to centre the items vertically. Elevation
    // becomes top padding applied after the background, so the background still fills the area
    // while the centred content shifts down by that amount.
    return LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(containerColor)
            .padding(top = elevation),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        userScrollEnabled = false
    ) {
        item {
            Image(
                painter = painter,
                contentDescription = null,
            )
        }
        item(content = SpacerItemLambdas.spacerItem18)
        item {
            Text(
                message,
                modifier = Modifier.padding(horizontal = 60.dp),
                color = if (stateDarkMode()) {
                    // The message colour follows the dark-mode flag: darkMessageText when it is
                    // set, text otherwise.
                    ThemeColors.current().darkMessageText()
                } else {
                    ThemeColors.current().text()
                },
                textAlign = TextAlign.Center,
                style = AppTypography2.current().messageText().copy(
                    lineHeight = 18.5.sp
                )
            )
        }
        // The spacer and button are added only for a non-null, non-blank title. A title of "  "
        // therefore shows no button, and neither does the empty state that EvaStateBox builds.
        if (!title.isNullOrBlank()) {
            item(content = SpacerItemLambdas.spacerItem16)
            item {
                // The gradient is painted by a background modifier with 20dp rounded corners,
                // placed on the modifier passed into the button.
                EvaBtnMedium(
                    onClick,
                    modifier = Modifier
                        .width(160.dp)
                        .background(
                            brush = Brush.linearGradient(
                                listOf(Color(0xFF47BAAF), Color(0xFFC0DB8B))
                            ),
                            shape = RoundedCornerShape(20.dp)
                        )
                ) {
                    Text(title, textAlign = TextAlign.Center, style = AppTypography2.current().buttonText())
                }
            }
        }
    }
}

/**
 * Returns the nearest provided LocalDarkMode value, or true outside any provider.
 */
@Composable
private fun stateDarkMode(): Boolean = LocalDarkMode.current

@Composable
fun BoxScope.StateLoading() {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LoadingProgress(modifier = Modifier.size(36.dp))
    }
}

@Composable
fun EvaStateBox(
    state: LoadState,
    showState: Boolean = false,
    darkMode: Boolean = false,
    elevation: Dp = 0.dp,
    onClick: () -> Unit = {},
    content: @Composable BoxScope.() -> Unit
) {
    CompositionLocalProvider(LocalDarkMode provides darkMode) {
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // When showState is false the LoadState is ignored and only content is drawn. The when
            // covers the three LoadState subclasses: NotLoading maps to empty, Loading to the
            // spinner and Error to the error view.
            if (showState) {
                when (state) {
                    is LoadState.NotLoading -> StateEmpty(onClick = onClick)
                    is LoadState.Loading -> StateLoading()
                    is LoadState.Error -> StateError(
                        elevation = elevation,
                        onClick = onClick
                    )
                }
            } else {
                // Passes this Box's scope, so the content can use BoxScope modifiers such as
                // align.
                content(this)
            }
        }
    }
}

/**
 * 封锁页面
 */
@Composable
fun BoxScope.BlockLoading(showMessage: Boolean = false, onBack: () -> Unit) {

    // While this composable is in the composition, the system back action calls onBack.
    BackHandler(onBack = onBack)
    // The full-size box gets a pointerInput handler with an empty block and a constant Unit key,
    // so the handler is never restarted and the box takes part in hit testing over its whole area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {

            },
        contentAlignment = Alignment.TopStart
    ) {
        val shape = RoundedCornerShape(8.dp)
        // Background comes before size and padding, so the shaded square is exactly 80dp and the
        // padding sits inside it. With the message shown, the bottom padding grows from 4dp to
        // 10dp.
        Column(
            modifier = Modifier
                .background(ThemeColors.current().loadingBackground(), shape)
                .size(80.dp)
                .padding(
                    top = 4.dp,
                    bottom = if (showMessage) 10.dp else 4.dp
                )
                .align(Alignment.Center),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LoadingProgress(modifier = Modifier.size(36.dp))
            if (showMessage) {
                Spacer(Modifier.height(2.dp))
                Text(
                    stringResource(StringRes2.loadingMessage),
                    color = if (stateDarkMode()) {
                        ThemeColors.current().darkLoadingText()
                    } else {
                        ThemeColors.current().text()
                    },
                    style = AppTypography2.current().loadingText()
                )
            }
        }
    }
}

@Composable
fun LoadingProgress(
    modifier: Modifier,
    color: Color = ThemeColors.current().progressColor(),
    strokeWidth: Dp = 3.dp
) {
    val infiniteTransition = rememberInfiniteTransition()
    // Rotates linearly from 0 to 360 degrees over 1000 ms and then jumps back to 0, giving one
    // full turn per second. For example, 250 ms in, the angle is 90 degrees.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )
    // With Color.Unspecified as the tint, the loading drawable keeps its own colours.
    Icon(
        painter = painterResource(DrawableRes2.loading),
        modifier = modifier
            .rotate(rotation),
        contentDescription = null,
        tint = Color.Unspecified
    )
}
