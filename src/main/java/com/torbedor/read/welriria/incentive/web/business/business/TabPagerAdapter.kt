/*
 * Pages one PvSimpleH5Fragment per PvTabInfo in a ViewPager2. Each page's ID comes from its tab
 * URL, so getItemId and containsItem agree on which fragments are still valid.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.fragment.app.Fragment
import payment.gear.PvTabInfo

/**
 * ViewPager2 分页适配器
 * 
 * 本Adapter中的Fragment全部复用PvSimpleH5Fragment
 */
class TabPagerAdapter(
    activity: FragmentActivity,
    private val tabs: List<PvTabInfo>
) : FragmentStateAdapter(activity) {

    /**
     * PREVENT keeps the RecyclerView from restoring saved state for this adapter.
     */
    init {
        // 不恢复 Adapter 状态
        setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT)
    }
    
    override fun getItemCount(): Int = tabs.size
    
    override fun createFragment(position: Int): Fragment {
        // 防御性编程：确保 position 在有效范围内
        if (position < 0 || position >= tabs.size) {
            throw IllegalArgumentException("Invalid position: $position, tabs size: ${tabs.size}")
        }
        
        val tabInfo = tabs[position]
        return PvSimpleH5Fragment.newInstance(tabInfo.url, tabInfo.title, false)
    }
    
    /**
     * 基于 URL 生成稳定的哈希值
     */
    override fun getItemId(position: Int): Long {
        // An out-of-range position falls back to the position itself. An in-range one masks the
        // URL hash to 31 bits, so a hash of -5 becomes 2147483643 and IDs stay non-negative.
        if (position < 0 || position >= tabs.size) {
            return position.toLong()
        }
        
        // 使用 URL 的哈希码作为稳定的 Item ID
        return tabs[position].url.hashCode().toLong() and 0x7FFFFFFFL
    }
    
    /**
     * 验证 Item ID 是否仍然有效
     */
    override fun containsItem(itemId: Long): Boolean {
        // This must use the same masked hash as getItemId, or existing fragments would be judged
        // stale and removed.
        return tabs.any { it.url.hashCode().toLong() and 0x7FFFFFFFL == itemId }
    }
}
