package app.ixdatra.ui

import androidx.compose.runtime.Composable

import theme.AppTheme

object ComposeSingletons {
    val screenLambda1: @Composable () -> Unit = { RecScreen() }

    /**
     * Wraps screenLambda1 so RecScreen is drawn inside AppTheme.
     */
    val screenLambda2: @Composable () -> Unit = { AppTheme { screenLambda1() } }
}
