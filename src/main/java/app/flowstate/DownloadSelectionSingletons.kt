/*
 * Holds two composable lazy-item lambdas, each emitting a 12 dp horizontal spacer, as shared
 * object properties so call sites reuse one instance.
 */
package app.flowstate

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object DownloadSelectionSingletons {
    val `LambdaSpacer#1`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.width(12.dp))
    }
    /**
     * Same body as the first spacer, but a separate lambda instance.
     */
    val `LambdaSpacer#2`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.width(12.dp))
    }
}
