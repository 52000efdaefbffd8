/*
 * Holds the list of media items under preview and the index being shown, and exposes both as
 * read-only StateFlows.
 */
package unnamed

import androidx.lifecycle.ViewModel
import com.torbedor.read.welriria.business.base.media.preview.PvMediaItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class MediaPreviewViewModel : ViewModel() {

    private val mediaItems = MutableStateFlow(listOf<PvMediaItem>())
    val mediaItemsFlow = mediaItems.asStateFlow()

    // 记录当前预览的位置
    private val currentIndex = MutableStateFlow(0)
    val currentIndexFlow = currentIndex.asStateFlow()

    /**
     * The this@ qualifiers are needed because the currentIndex parameter shadows the property; the
     * index is stored as given, without a check against the list.
     */
    fun updateItems(items: List<PvMediaItem>, currentIndex: Int) {
        this@MediaPreviewViewModel.mediaItems.value = items
        this@MediaPreviewViewModel.currentIndex.value = currentIndex
    }
}
