/*
 * Returns a new PvCategoryViewModel for the channel given at construction, whatever modelClass
 * asks for; the cast is unchecked, so callers must request PvCategoryViewModel.
 */
package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvCategoryViewModel

/**
 * 创建绑定到某个分类频道的 [PvCategoryViewModel]。
 */
class ChannelViewModelFactory(private val channel: PvLocalChannelItemModel) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PvCategoryViewModel(channel) as T
}
