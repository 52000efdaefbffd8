/*
 * Full-screen themed background: content sits in a filling Surface, and tonal elevation is reset
 * to zero for everything inside.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalAbsoluteTonalElevation
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.evaColors

@Composable
fun EvaBackground(
    modifier: Modifier = Modifier,
    color: Color = evaColors().bgColor,
    content: @Composable () -> Unit,
) {
    // Passing Color.Unspecified gives a transparent fill rather than the theme's bgColor default.
    val tempColor = if (color != Color.Unspecified) color else Color.Transparent
    Surface(
        modifier = modifier.fillMaxSize(),
        color = tempColor,
    ) {
        // Overrides any absolute tonal elevation inherited from ancestors, so Material components
        // inside tint from zero.
        CompositionLocalProvider(
            LocalAbsoluteTonalElevation provides 0.dp,
        ) {
            content()
        }
    }
}
