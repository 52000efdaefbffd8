/*
 * Installs one theme value of each kind into the composition and then renders content inside
 * MaterialTheme.
 */
package app.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

/**
 * 在这里获取各种类型的主题值，然后通过 CompositionLocalProvider 设置到 composition 里面
 */
@Composable
fun EvaTheme(
    appTypography: AppTypography = AppTypography2.current(),
    evaColor: EvaColor = ThemeColors.current(),
    evaGradient: EvaGradient = LocalEvaGradient.current(),
    evaSpacer: PvEvaSpacer = currentEvaSpacer(),
    evaCorner: EvaCorner = EvaCornerProvider.current(),
    content: @Composable () -> Unit
) {

    // The corner default is read from LocalEvaCorner, so a nested EvaTheme keeps the enclosing
    // corners unless new ones are passed.
    CompositionLocalProvider(
        localAppTypography provides appTypography,
        localThemeColors provides evaColor,
        localEvaGradient provides evaGradient,
        LocalEvaSpacer provides evaSpacer,
        EvaCornerProvider.LocalEvaCorner provides evaCorner
    ) {
        // Only content is passed, so MaterialTheme does not receive the Eva values.
        MaterialTheme(
            content = content
        )
    }
}
