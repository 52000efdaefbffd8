/*
 * Gives code outside composition direct access to the theme. Every colour accessor here returns
 * the shared ThemeColors instance, and both typography accessors return the shared AppTypography
 * one.
 */
package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

/** Spacing tokens EvaTheme provides. */
typealias EvaSpacer = PvEvaSpacer

/** Reads the gradient set; EvaTheme provides the same one through [localEvaGradient]. */
object LocalEvaGradient {
    /**
     * Built once from the shared colours; localEvaGradient falls back to it when nothing provides
     * another.
     */
    private val default = EvaGradient(ThemeColors.current())

    fun current(): EvaGradient = default
}

internal val localEvaGradient = staticCompositionLocalOf { LocalEvaGradient.current() }

@Composable
fun currentEvaSpacer(): EvaSpacer = LocalEvaSpacer.current

fun evaColors(): EvaColor = ThemeColors.current()

fun appColors(): EvaColor = ThemeColors.current()

fun themeColors(): EvaColor = ThemeColors.current()

val themeColors: EvaColor get() = ThemeColors.current()

fun appTypography(): AppTypography = AppTypography.current()

val appTypography: AppTypography get() = AppTypography.current()
