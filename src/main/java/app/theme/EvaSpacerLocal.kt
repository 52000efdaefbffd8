package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal used to expose [PvEvaSpacer] tokens to the Compose tree.
 */
internal val LocalEvaSpacer = staticCompositionLocalOf {
    // Default used when no provider above supplies a spacer.
    PvEvaSpacer()
}

@Composable
internal fun evaSpacer(): PvEvaSpacer = LocalEvaSpacer.current
