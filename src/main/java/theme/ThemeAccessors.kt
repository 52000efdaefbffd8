/*
 * Top-level theme accessors: themeTypography, currentTypography, appTypography2 and the
 * themeTypography property all return AppTypography.current(), currentThemeColors returns
 * ThemeColors.current(), and both composables pass their content to EvaTheme unchanged.
 */
package theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.AppTypography
import app.theme.EvaColor
import app.theme.EvaTheme
import app.theme.ThemeColors

/** The app theme's colours and text styles under the names these screens use. */
fun currentThemeColors(): EvaColor = ThemeColors.current()

fun themeTypography(): AppTypography = AppTypography.current()

val themeTypography: AppTypography get() = AppTypography.current()

fun currentTypography(): AppTypography = AppTypography.current()

fun appTypography2(): AppTypography = AppTypography.current()

@Immutable
class ThemeDimens(val sectionGap: Dp = 12.dp)

/**
 * Builds a new ThemeDimens on each call, so sectionGap is always the 12.dp default.
 */
fun themeDimens(): ThemeDimens = ThemeDimens()

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    EvaTheme(content = content)
}

@Composable
fun PlayerThemeBox(content: @Composable () -> Unit) {
    EvaTheme(content = content)
}
