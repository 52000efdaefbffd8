/*
 * Holds one shared composable lambda for a history list item.
 */
package app.ui.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.history.showLoadingMoreIndicator

/** HistoryScreen 列表 item 内容的单例 lambda */
internal object HistoryScreenSingletons {
    /**
     * Created once in the object; it ignores its LazyItemScope and only shows the loading-more
     * indicator.
     */
    val historyItemLambda: @Composable (LazyItemScope) -> Unit = {
        showLoadingMoreIndicator()
    }
}
