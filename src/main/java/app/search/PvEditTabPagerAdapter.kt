/*
 * Serves the edit-screen pager: each PvEditTabItem in data becomes one page, with its fragment
 * picked by the item's type. Every page gets the same editCallback, so all of them report
 * EditAction events to one receiver. Each fragment built is also stored by page position, so
 * callers can reach a live page through getCachedItem or the whole map through getCache.
 */
package app.search

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.edit.PvEditTabItem
import app.ixdatra.ui.PvEditableFragment
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.EditAction
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvCollectFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvHistoryComposeFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvPreviewPlayListFragment

class PvEditTabPagerAdapter(
    supportFragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val data: List<PvEditTabItem>,
    private val editCallback: (action: EditAction) -> Unit,
) : FragmentStateAdapter(supportFragmentManager, lifecycle) {

    /**
     * Fragment缓存
     */
    private val fragmentCache = HashMap<Int, PvEditableFragment>()

    override fun createFragment(position: Int): PvFragmentBase {
        return when (data[position].type) {
            1 -> PvCollectFragment.newInstance(editCallback)
            2 -> PvPreviewPlayListFragment.createFragment(editCallback)
            3 -> PvHistoryComposeFragment.newInstance(editCallback)
            else -> throw IllegalArgumentException("Invalid position: $position")
        }.also {
            // A later createFragment for the same position replaces the stored entry. The cast
            // requires every fragment built above to implement PvEditableFragment; any other type
            // throws ClassCastException here.
            fragmentCache[position] = it as PvEditableFragment
        }
    }

    fun getCachedItem(position: Int): PvEditableFragment? {
        return fragmentCache[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Returns the adapter's own map rather than a copy, so a caller's changes are also seen by
     * getCachedItem.
     */
    fun getCache(): HashMap<Int, PvEditableFragment> {
        return fragmentCache
    }

}
