/*
 * Keeps one lazy-list item lambda, built once inside an object, whose body only calls
 * showLoadingMoreIndicator.
 */
package app.ui.placeholder

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.tagchannel.showLoadingMoreIndicator

internal object ComposableSingletons {
    val itemContent: @Composable LazyItemScope.() -> Unit = {
        showLoadingMoreIndicator()
    }
}
