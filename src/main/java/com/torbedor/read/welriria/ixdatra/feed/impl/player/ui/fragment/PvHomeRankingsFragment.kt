/*
 * Hosts a row of sub-tabs above a horizontal ViewPager2 whose pages come from a
 * RankChildTabPagerAdapter built for one channel's sub-navigation list. Channel data arrives
 * either through the Factory arguments, read in onCreateView, or later through setChannelData,
 * which refreshes the adapter, rebuilds the tab navigator and rebinds it to the pager. The subNavs
 * list feeds the adapter, the tab count and titles, and the tracking payload sent on tab clicks. A
 * touch listener on the pager's inner RecyclerView turns the parent PvHomeTabFragment's paging off
 * while a horizontal swipe belongs to this pager, and back on when the gesture ends. The fragment
 * also shows an image from the activity's decor view on resume and hides it on pause.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.AppLaunchInfo
import app.density.dpFloatToPx
import app.density.gone
import app.density.visible
import app.indicator.IndicatorHelper
import app.navigator.CommonNavigator
import app.navigator.base.CommonNavigatorAdapter
import app.navigator.base.IPagerIndicator
import app.navigator.base.IPagerTitleView
import app.search.RankChildTabPagerAdapter
import app.tabs.GradientTabView
import app.track.TrackInfo
import app.track.putIfAbsent
import app.track.trackWithFlags
import com.bytedance.playerkit.utils.ReflectUtils
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvLocalChannelItemModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvSecondChannelItemModel
import com.torbedor.read.welriria.widget.magicindicator.PvMagicIndicator
import kotlin.math.abs
import org.json.JSONObject

class PvHomeRankingsFragment : PvFragmentBase(), TrackInfo {
    private val TAG = "PvHomeRankingsFragment"
    private val CHANNEL_INFO_KEY = "channel_info"
    private val IS_LOCAL_KEY = "is_local_data"
    private val CHANNEL_INDEX_KEY = "key_chennel_index"
    private var isLocal = false
    private var channelIndex = 0
    /**
     * Filled once from the arguments or replaced by setChannelData; the navigator adapter reads
     * its size and titles whenever it is asked, so the list must change before the navigator is
     * rebuilt.
     */
    private val subNavs = ArrayList<PvSecondChannelItemModel>()
    var channelItem: PvLocalChannelItemModel? = null
        private set
    private var magicIndicator: PvMagicIndicator? = null
    lateinit var viewPager: ViewPager2
    lateinit var rootView: View
    private var statusBarImage: ImageView? = null
    /**
     * Kept across view recreation so createContentView attaches the same adapter to each new
     * ViewPager2 instead of creating another.
     */
    private var pagerAdapter: RankChildTabPagerAdapter? = null

    /**
     * The two tab-title fields use getOrNull, so an index outside subNavs gives null there instead
     * of throwing.
     */
    private fun buildTrackData(index: Int): JSONObject {
        val data = JSONObject()
        data.putIfAbsent("bar_tab", "PvHome")
        data.putIfAbsent("position", "二级导航")
        data.putIfAbsent("top_tab", channelItem?.title)
        data.putIfAbsent("top_tab_type", channelItem?.key)
        data.putIfAbsent("top2_tab", subNavs.getOrNull(index)?.title)
        data.putIfAbsent("content", subNavs.getOrNull(index)?.title)
        return data
    }

    override fun getDisplayName(): String? = "duanju"

    override fun getDisplayType(): String? = "短剧页"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A channel already stored by setChannelData wins over the one in the arguments.
        channelItem = channelItem ?: arguments?.getSerializable(CHANNEL_INFO_KEY) as? PvLocalChannelItemModel
        // Arguments are read only while subNavs is still empty, so data from setChannelData or an
        // earlier view creation is not overwritten when the view is rebuilt.
        if (subNavs.isEmpty()) {
            isLocal = arguments?.getBoolean(IS_LOCAL_KEY, false) ?: false
            subNavs.addAll(channelItem?.subNavs ?: emptyList())
            channelIndex = arguments?.getInt(CHANNEL_INDEX_KEY, 0) ?: 0
        }
        // 布局包含标签栏和ViewPager2
        rootView = createContentView()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindStatusBarImage()
    }

    override fun onResume() {
        super.onResume()
        (parentFragment as? PvHomeTabFragment)?.setDisallowIntercept(true)
        // The decor-view image is shared with the activity, so it is shown and given this screen's
        // background on every resume and hidden again in onPause.
        refreshStatusBarImage()
    }

    override fun onPause() {
        super.onPause()
        statusBarImage?.gone()
    }

    override fun onDestroyView() {
        // Detaches the adapter before the view goes away, because pagerAdapter outlives this
        // ViewPager2 and is attached to the next one in createContentView.
        viewPager.adapter = null
        super.onDestroyView()
    }

    /**
     * Created once and reused; each call to attachTouchInterceptor adds it to the RecyclerView
     * inside the current ViewPager2.
     */
    private var touchListener: RecyclerView.OnItemTouchListener? = null
    private fun attachTouchInterceptor() {
        // Find ViewPager2's internal RecyclerView via reflection
        val vpRv = ReflectUtils.getField(
            viewPager,
            ViewPager2::class.java,
            "mRecyclerView"
        ) as RecyclerView
        // The listener reads the viewPager property at event time, so after view recreation it
        // follows the new pager, not the one present when it was built.
        if (touchListener == null) {
            touchListener = object : RecyclerView.OnItemTouchListener {
                var downX = 0f
                var downY = 0f

                override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                    when (e.action) {
                        // In a middle tab the parent is stopped on the first touch, before any
                        // movement is known; the first and last tabs wait for ACTION_MOVE to see
                        // the direction.
                        MotionEvent.ACTION_DOWN -> {
                            downX = e.x
                            downY = e.y
                            val total = rv.adapter?.itemCount ?: 0
                            if (viewPager.currentItem > 0 && viewPager.currentItem < total - 1) {
                                setParentPagingEnabled(false)
                                rv.parent.requestDisallowInterceptTouchEvent(true)
                            }
                        }
                        MotionEvent.ACTION_MOVE -> {
                            val dx = e.x - downX
                            val dy = e.y - downY
                            val total = rv.adapter?.itemCount ?: 0
                            if (total == 0) return false
                            if (viewPager.currentItem == 0) {
                                // First tab: only allow parent to take over for right swipe
                                if (abs(dy) - 30 < abs(dx) && dx < 0) {
                                    setParentPagingEnabled(false)
                                    rv.parent.requestDisallowInterceptTouchEvent(true)
                                }
                            } else if (viewPager.currentItem == total - 1) {
                                // Last tab: only allow parent to take over for left swipe
                                if (abs(dy) - 30 < abs(dx) && dx > 0) {
                                    setParentPagingEnabled(false)
                                    rv.parent.requestDisallowInterceptTouchEvent(true)
                                }
                            } else {
                                // Middle tabs: intercept in both directions
                                if (abs(dy) - 30 < abs(dx)) {
                                    setParentPagingEnabled(false)
                                    rv.parent.requestDisallowInterceptTouchEvent(true)
                                }
                            }
                        }
                        // Parent paging is restored on ACTION_UP or ACTION_CANCEL.
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // Runs for every gesture end, whichever branch turned paging off.
                            setParentPagingEnabled(true)
                        }
                    }
                    // Always false: the listener never claims the gesture, so the RecyclerView's
                    // own scrolling still handles it.
                    return false

                }

                override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
                override fun onRequestDisallowInterceptTouchEvent(raw: Boolean) {}
            }
        }
        vpRv.addOnItemTouchListener(touchListener!!)
    }

    /**
     * Does nothing when the parent fragment is not a PvHomeTabFragment.
     */
    fun setParentPagingEnabled(enable: Boolean) {
        // Enable or disable paging of the parent tab fragment
        (parentFragment as? PvHomeTabFragment)?.setPagerScrollEnabled(enable)

    }
    private fun bindStatusBarImage() {
        val decor = requireActivity().window.decorView
        // The view lives in the activity window, not in this fragment's layout; if the id is not
        // found the field stays null and the later show and hide calls do nothing.
        statusBarImage = decor.findViewById(com.torbedor.read.welriria.ixdatra.feed.impl.R.id.top_background_image)
    }
    fun refreshStatusBarImage(){
        statusBarImage?.visible()
        statusBarImage?.setImageResource(com.torbedor.read.welriria.ixdatra.feed.impl.R.drawable.rankings_top_background)
    }

    /**
     * The order matters: the adapter is attached before the navigator is created, because each
     * title view marks itself selected by comparing its index with viewPager.currentItem.
     */
    fun createContentView(): View {
        val context = requireContext()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // ViewPager2 (content area)
        viewPager = ViewPager2(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
        }

        // 使用缓存的适配器实例，避免重复创建
        if (pagerAdapter == null) {
            pagerAdapter = createPagerAdapter()
        }
        viewPager.adapter = pagerAdapter
        // Pushes the current subNavs into the reused adapter so a recreated view shows the latest
        // list.
        pagerAdapter?.updateChannels(subNavs, isLocal)

        // Only lists with more than four tabs keep extra pages alive; with five tabs, two pages on
        // each side of the current one stay built.
        if (subNavs.size > 4) {
            viewPager.offscreenPageLimit = 2
        }
        // The top padding is ImmersionBar.getStatusBarHeight(this) plus 90dp.
        root.setPadding(0,ImmersionBar.getStatusBarHeight(this@PvHomeRankingsFragment) + 90f.dpFloatToPx().toInt(),0,0)
        // MagicIndicator (top tabs)
        magicIndicator = PvMagicIndicator(requireContext()).apply {
            // A fixed id on the indicator, 44dp tall with 10dp side padding, placed above the
            // pager in the vertical layout.
            id = com.torbedor.read.welriria.ixdatra.feed.impl.R.id.rankings_indicator
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                44f.dpFloatToPx().toInt()
            )
            setPadding(10f.dpFloatToPx().toInt(), 0, 10f.dpFloatToPx().toInt(), 0)
        }
        magicIndicator?.setNavigator(createNavigator())


        // The indicator is added first so it sits above the pager in the vertical LinearLayout.
        root.addView(magicIndicator)
        root.addView(viewPager)

        // Bind indicator to pager
        IndicatorHelper.bind(magicIndicator, viewPager)

        // Attached on each new view because each createContentView builds a new ViewPager2 with
        // its own inner RecyclerView.
        attachTouchInterceptor()

       return root
    }

    fun createPagerAdapter(): RankChildTabPagerAdapter {
        // The channel index read at creation is passed to the adapter; later setChannelData calls
        // change the field but not the adapter already built.
        return RankChildTabPagerAdapter(this@PvHomeRankingsFragment.childFragmentManager,lifecycle, channelIndex)
    }

    fun createNavigator(): CommonNavigator {
        val navigator = CommonNavigator(requireContext())
        navigator.isAdjustMode = false
        navigator.layoutParams = LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        val adapter = object : CommonNavigatorAdapter() {
            // Read live from subNavs, so the navigator reflects whatever the list holds when it
            // asks.
            override fun getCount(): Int = subNavs.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
                val commonPagerTitleView = GradientTabView(
                    AppLaunchInfo.getApplication(),
                    null,
                    0,
                    subNavs[index].title,
                    index == viewPager.currentItem
                ).apply {
                    setPadding(
                        2f.dpFloatToPx().toInt(), 0, 2f.dpFloatToPx().toInt(), 0
                    )
                }
                commonPagerTitleView.setOnClickListener {
                    // A click on the tab already shown does nothing and sends no tracking event;
                    // other clicks scroll with animation and send click_duanju_content with that
                    // tab's data.
                    if (viewPager.currentItem != index) {
                        viewPager.setCurrentItem(index,true)
                        getViewTrack().trackWithFlags("click_duanju_content",
                            buildTrackData(index),
                        )
                    }
                }
                return commonPagerTitleView
            }

            // No indicator line is drawn under the tabs.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return null
            }
        }
        navigator.adapter = adapter
        return navigator
    }

    /**
     * Stores the new channel even when the fragment is not added or the list is empty;
     * onCreateView then finds subNavs filled and uses it instead of the arguments.
     */
    fun setChannelData(
        channel: PvLocalChannelItemModel,
        isLocal: Boolean,
        channelIndex: Int
    ) {
        this.channelItem = channel
        this.isLocal = isLocal
        this.channelIndex = channelIndex
        subNavs.clear()
        subNavs.addAll(channel.subNavs ?: emptyList())
        
        if (!isAdded || subNavs.isEmpty()) return
        // Returns when no view has been built yet, since there is no adapter or pager to update.
        val pagerAdapter = this.pagerAdapter ?: return
        // Read before the adapter update so the old position can be kept when it still fits.
        val curIndex = viewPager.currentItem
        // 更新适配器数据源
        pagerAdapter.updateChannels(subNavs, isLocal)

        // Rebind navigator after data change and reset indicator
        val newIndex = if (curIndex < subNavs.size) curIndex else 0

        // The navigator is rebuilt because its title views were made from the old list; the old
        // index is clamped, e.g. current 5 with a new size of 3 gives 0.
        magicIndicator?.setNavigator(createNavigator())
        // Rebind between indicator and pager after navigator changes
        IndicatorHelper.bind(magicIndicator, viewPager)

        // Reset position and indicator after adapter update
        viewPager.setCurrentItem(newIndex)
        // Tells the indicator directly which page is selected, alongside moving the pager to the
        // new index.
        magicIndicator?.dispatchPageSelected(newIndex)
        // Finally enable adjust mode on the rebuilt navigator
        (magicIndicator?.navigator as? CommonNavigator)?.isAdjustMode = true
    }

    /**
     * Safe to call before the view exists: it returns early while viewPager is uninitialized, and
     * any exception from the lookup is caught and logged.
     */
    fun scrollCurrentToTop() {
        // 检查ViewPager2是否已初始化
        if (!this::viewPager.isInitialized) {
            return
        }
        try {
            // 获取当前选中的Fragment
            val adapter = viewPager.adapter as? RankChildTabPagerAdapter
            val currentFragment = adapter?.getFragment(viewPager.currentItem)
            PvLOG.logDebug("scroll_top", "handleTabDoubleClickScrollToTop: 当前Fragment: $currentFragment")
            // 如果当前Fragment是PvHomeRankingsChildFragment，调用滚动到顶部方法
            if (currentFragment is PvHomeRankingsChildFragment) {
                PvLOG.logDebug("scroll_top", "handleTabDoubleClickScrollToTop: PvHomeRankingsChildFragment，执行滚动到顶部")
                // Only a PvHomeRankingsChildFragment page is asked to scroll; other page types are
                // just logged with their class name.
                currentFragment.scrollToTop()
            } else {
                PvLOG.logDebug("scroll_top", "handleTabDoubleClickScrollToTop: 不是HomeContentFragment，类型: ${currentFragment?.javaClass?.simpleName}")
            }
        } catch (e: Exception) {
            PvLOG.logError("scroll_top", "handleTabDoubleClickScrollToTop: 出错 ${e.message}")
        }
    }

    /**
     * Needs createContentView to have run first, since viewPager is a lateinit property.
     */
    fun setPagerInputEnabled(enabled: Boolean) {
        viewPager.isUserInputEnabled = enabled
    }

    companion object Factory {
        // Creates a fragment that reads the channel data from its arguments
        fun create(channel: PvLocalChannelItemModel, isLocal: Boolean, channelIndex: Int): PvHomeRankingsFragment {
            val fragment = PvHomeRankingsFragment()
            val bundle = Bundle().apply {
                // The keys are instance properties, so the new fragment instance supplies them;
                // onCreateView reads the same keys back.
                putSerializable(fragment.CHANNEL_INFO_KEY, channel)
                putBoolean(fragment.IS_LOCAL_KEY, isLocal)
                putInt(fragment.CHANNEL_INDEX_KEY, channelIndex)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
