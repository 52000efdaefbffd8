/*
 * Backs a ViewPager2 of ranking child tabs keyed by channel key. Item ids are the key's hash, so
 * tabs that survive an update keep their fragment. Created fragments are remembered by key, so
 * updates can push new data into live fragments instead of recreating them.
 */
package app.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvSecondChannelItemModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvHomeRankingsChildFragment

class RankChildTabPagerAdapter(
    supportFragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val parentChannelIndex: Int
) :
    FragmentStateAdapter(supportFragmentManager, lifecycle) {

    private val channelTabs = ArrayList<PvSecondChannelItemModel>()
    /**
     * Filled in createFragment and pruned to the current keys on each update; getFragment returns
     * an entry only while it is added.
     */
    private val fragments = HashMap<String, PvFragmentBase>()
    private val logTag = "PvHomeRankChildTabPagerAdapter"
    private var isLocal = false
    fun getFragment(position: Int): PvFragmentBase? {
        val fragment: PvFragmentBase? = null
        if (position >= channelTabs.size) {
            return fragment
        }
        val channelId = channelTabs[position].key
        return fragments[channelId]?.takeIf { it.isAdded }
    }

    fun updateChannels(
        newData: ArrayList<PvSecondChannelItemModel>, isLocal: Boolean
    ) {
        channelTabs.clear()
        channelTabs.addAll(newData)
        fragments.keys.retainAll(newData.map { it.key }.toSet())
        this.isLocal = isLocal
        // Notified before the loop, so the pager diffs by the new keys while surviving fragments
        // still receive updateData with their new index i.
        notifyDataSetChanged()
        newData.forEachIndexed { i, data ->
            val channelId = data.key
            PvLOG.logDebug(logTag, "setData:=====$isLocal -- channel title: ${data.title}")
            if (fragments.containsKey(channelId)) {
                val fragment = fragments[channelId]
                if (fragment is PvHomeRankingsChildFragment) {
                    fragment.updateData(isLocal, data, i)
                }
            }
        }
    }

    override fun containsItem(itemId: Long): Boolean =
        channelTabs.any { it.key.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment {
        val model = channelTabs[position]
        val fragment = PvHomeRankingsChildFragment.newInstance(
            model,
            isLocal, parentChannelIndex
        )
        fragments[model.key] = fragment
        return fragment
    }

    override fun getItemCount(): Int {
        return channelTabs.size
    }

    override fun getItemId(position: Int): Long {
        return channelTabs[position].key.hashCode().toLong()
    }
}
