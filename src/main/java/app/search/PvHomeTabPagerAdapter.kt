/*
 * Builds the home screen's channel pages from a list of PvLocalChannelItemModel, choosing a
 * rankings, category or general content fragment for each channel. Pages are identified by the
 * hash of the channel key rather than by position, and the weak-reference cache uses the same hash
 * as its key. setData first pushes new channel data into fragments that are still alive, then
 * makes the pager rebind, then drops cache entries whose key left the list or whose fragment was
 * collected. A FragmentManager callback registered at construction prunes entries as fragments are
 * destroyed, and release unregisters it.
 */
package app.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvCategoryFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvHomeContentFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvHomeRankingsFragment
import java.lang.ref.WeakReference

class PvHomeTabPagerAdapter(
    supportFragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(supportFragmentManager, lifecycle) {

    /**
     * 日志标签
     */
    private val tag = "PvHomeTabPagerAdapter"

    /**
     * Set only by setData and passed to each content and rankings fragment that is built or
     * updated afterwards.
     */
    private var local = false

    /**
     * 频道标签
     */
    private val channelTabs = ArrayList<PvLocalChannelItemModel>()

    private val fragmentManager = supportFragmentManager

    /**
     * Fragment缓存，使用弱引用避免内存泄漏
     */
    private val fragmentCache = HashMap<Int, WeakReference<PvFragmentBase>>()

    /**
     * 注册Fragment生命周期回调，监听Fragment销毁事件
     */
    private val lifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            // 当Fragment销毁时，从缓存中移除
            if (f is PvFragmentBase) {
                removeFragment(f)
            }
        }
    }

    init {
        // 注册生命周期回调
        fragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks, false)
    }

    override fun createFragment(position: Int): Fragment {
        val channel = channelTabs[position]
        return createFragmentFor(position, channel)
    }

    private fun createFragmentFor(position: Int, channel: PvLocalChannelItemModel): Fragment {
        // commonPrefixWith returns the longest shared start of the two strings, so it equals
        // rankingsPrefix only when the key begins with the whole prefix. A key sharing just the
        // first two characters yields a two-character string and falls through to the later
        // branches.
        val keyPrefix = channel.key.commonPrefixWith(PvLocalChannelItemModel.rankingsPrefix)

        PvLOG.logDebug(tag, "createFragment: == $keyPrefix")
        val result = when {
            keyPrefix == PvLocalChannelItemModel.rankingsPrefix -> {
                PvHomeRankingsFragment.create(channel, local, position)
            }

            // Rankings keys are tested first, so a channel that passes both tests gets a rankings
            // page.
            channel.isCategoryChannel() -> {
                PvCategoryFragment.newInstance(channel)
            }

            else -> {
                PvHomeContentFragment.newInstance(channel, local, position)
            }
        }
        // 将创建的Fragment添加到缓存中
        fragmentCache[channel.key.hashCode()] = WeakReference(result)
        PvLOG.logDebug(tag, "createFragment:position: $position -- channel: $channel")
        return result
    }


    /**
     * 根据position获取对应的Fragment
     *
     * @param position 位置
     * @return 当前position对应的Fragment，如果不存在则返回null
     */
    fun getFragment(position: Int): PvFragmentBase? {
        // An index at or past the end returns null instead of throwing.
        if (position >= channelTabs.size) {
            return null
        }

        val channel = channelTabs[position]
        val reference = fragmentCache[channel.key.hashCode()]

        // Also null when the fragment was never created, was destroyed and pruned, or has been
        // garbage-collected.
        return reference?.get()
    }

    /**
     * 从缓存中移除指定的Fragment
     *
     * @param fragment 要移除的Fragment
     */
    private fun removeFragment(fragment: PvFragmentBase) {
        val iterator = fragmentCache.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // Entries whose fragment was already collected are swept in the same pass. Removing
            // through the iterator avoids a ConcurrentModificationException on the HashMap.
            if (entry.value.get() == null || entry.value.get() == fragment) {
                iterator.remove()
            }
        }
    }


    fun setData(channelTabs: ArrayList<PvLocalChannelItemModel>, local: Boolean) {
        // An empty list is ignored, so the previous tabs and local flag stay in place.
        if (channelTabs.isEmpty()) return
        this.channelTabs.clear()
        this.channelTabs.addAll(channelTabs)
        this.local = local
        // Live fragments get their new channel and index before notifyDataSetChanged, so a page
        // the pager keeps, because its id is still contained, shows the updated data without being
        // recreated. Category pages are updated only when local is false.
        channelTabs.forEachIndexed { index, channel ->
            val fragment = fragmentCache[channel.key.hashCode()]?.get()
            if (fragment != null) {
                when (fragment) {
                    is PvHomeContentFragment -> {
                        fragment.updateChannel(this.local, channel, index)
                    }

                    is PvHomeRankingsFragment -> {
                        fragment.setChannelData(channel, this.local, index)
                    }

                    is PvCategoryFragment -> {
                        if (!this.local) {
                            fragment.setChannel(channel)
                        }
                    }

                    else -> {
                        // no-op
                    }
                }
            }
        }
        notifyDataSetChanged()

        // 验证并清理不必要的Fragment
        val validKeys = channelTabs.map { it.key.hashCode() }.toSet()
        // Keys are gathered first and removed afterwards, because removing inside forEach would
        // change the map while it is being iterated.
        val removingKeys = mutableListOf<Int>()
        fragmentCache.forEach { key, reference ->
            // 如果keyHash不在validKeys中，或者fragment已被回收，则清理
            if (key !in validKeys || reference.get() == null) {
                removingKeys.add(key)
            }
        }
        removingKeys.forEach { key ->
            val reference = fragmentCache.remove(key)
            PvLOG.logDebug(tag, "setData: 移除多余的fragment, keyHash: $key, fragment: ${reference?.get()?.hashCode()}")
        }
        PvLOG.logDebug(tag, "setData: channelTabs size: ${channelTabs.size}, fragments size: ${fragmentCache.size}")
    }

    override fun getItemCount(): Int {
        return channelTabs.size
    }

    /**
     * Paired with containsItem, these ids tell FragmentStateAdapter which fragments still belong
     * to the data. A channel therefore keeps its fragment when the list is reordered, and a
     * channel whose key hash disappears loses its fragment.
     */
    override fun getItemId(position: Int): Long {
        val channel = channelTabs[position]
        return channel.key.hashCode().toLong()
    }

    override fun containsItem(itemId: Long): Boolean {
        return channelTabs.any { it.key.hashCode().toLong() == itemId }
    }

    /**
     * 释放资源，清理缓存
     */
    fun release() {
        // After release the cache is empty, so getFragment returns null until createFragment runs
        // again.
        fragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleCallbacks)
        fragmentCache.clear()
    }
}
