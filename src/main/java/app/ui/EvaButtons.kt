/*
 * Compose button wrappers in three fixed heights, 48, 40 and 32 dp, that all default to the colors
 * from btnColors. The large and medium variants fill the available width, while the small one
 * takes its width from its content or the caller's modifier. The Material-based variants set
 * content padding to zero. One medium variant skips Material Button and builds a clickable Surface
 * without indication, so a press draws no ripple.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.theme.ThemeColors

@Composable
fun EvaBtnLarge(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = btnColors(),
    enabled: Boolean = true,
    content: @Composable () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .height(48.dp)
            .fillMaxWidth(),
        enabled = enabled,
        colors = colors,
        contentPadding = PaddingValues(0.dp),
        content = { content() }
    )
}

@Composable
fun EvaBtnMedium(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = btnColors(),
    content: @Composable () -> Unit
) {
    // This variant takes no enabled flag, so it is always clickable.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(40.dp)
            .fillMaxWidth(),
        colors = colors,
        contentPadding = PaddingValues(0.dp),
        content = { content() }
    )
}

@Composable
fun EvaBtnMediumWithoutRipple(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = btnColors(),
    enabled: Boolean = true,
    content: @Composable () -> Unit
) {
    // Only containerColor and contentColor are read here, so with enabled false the click is
    // blocked but the look stays the same.
    Surface(
        modifier = modifier
            .height(40.dp)
            .fillMaxWidth()
            // No indication, so the click shows no ripple
            .clickable(
                interactionSource = null,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            ),
        color = colors.containerColor,
        contentColor = colors.contentColor
    ) {
        // The Row copies Material Button's minimum size and centered layout so this variant lines
        // up with the others.
        Row(
            modifier = Modifier
                .defaultMinSize(
                    minWidth = ButtonDefaults.MinWidth,
                    minHeight = ButtonDefaults.MinHeight
                )
                .padding(0.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = { content() }
        )
    }
}

@Composable
fun EvaBtnSmall(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    colors: ButtonColors = btnColors(),
    content: @Composable () -> Unit
) {
    // Without fillMaxWidth the width follows the content or the caller's modifier.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(32.dp),
        colors = colors,
        contentPadding = PaddingValues(0.dp),
        content = { content() }
    )
}

/**
 * Both container colors are Color.Unspecified, and both content states use the theme textColor, so
 * enabled and disabled buttons look alike.
 */
@Composable
fun btnColors() = ButtonColors(
    containerColor = Color.Unspecified,
    contentColor = ThemeColors.colors().textColor,
    disabledContainerColor = Color.Unspecified,
    disabledContentColor = ThemeColors.colors().textColor
)
