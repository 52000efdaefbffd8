package app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Kept in an object so every list shares one lambda instance per gap.
 */
object SpacerItemLambdas {
    // Lazy list item contents that only add a fixed vertical gap
    val spacerItem18: @Composable LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(18.dp)) }

    /**
     * Height is 16.5 dp despite the name.
     */
    val spacerItem16: @Composable LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(16.5.dp)) }
}
