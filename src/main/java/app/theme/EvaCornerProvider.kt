/*
 * Exposes the current EvaCorner through a static composition local whose fallback is a default
 * EvaCorner, so reading it outside any provider still works.
 */
package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

object EvaCornerProvider {
    /**
     * Because it is static, providing a new value recomposes the whole provided subtree, not only
     * its readers.
     */
    val LocalEvaCorner: ProvidableCompositionLocal<EvaCorner> =
        staticCompositionLocalOf { defaultCorner() }

    private fun defaultCorner(): EvaCorner {
        return EvaCorner()
    }

    @Composable
    fun current(): EvaCorner {
        return LocalEvaCorner.current
    }
}
