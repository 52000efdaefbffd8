package app.ixdatra.ui

import androidx.compose.runtime.Composable

import theme.AppTheme

object ComposeSingletons {
    val recScreen: @Composable () -> Unit = { RecScreen() }

    /**
     * Wraps recScreen so RecScreen is drawn inside AppTheme.
     */
    val themedRecScreen: @Composable () -> Unit = { AppTheme { recScreen() } }
}
