/*
 * Shows a swipeable set of list pages (types 1 and 3 by default, with type 2 added by an AB
 * result) and an edit bar that covers the screen and is shared by all pages. onViewCreated builds
 * the pager and indicator through initTabs, creates the edit bar once, and rebuilds the tabs when
 * AB values become ready. The pager adapter reports edit state back as EditAction values that
 * update the enter-edit button and the bar, while the bar's buttons act on whichever cached page
 * is current. showEditView and hideEditView each reverse what the other did: attaching the bar,
 * the header visibility, the paging lock, the float-view flag and the main-tab action.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import account.LoginBindProvider
import app.ixdatra.ui.PvEditableFragment
import app.edit.PvEditTabItem as TabItem
import app.abtest.getABTestValueProvider
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.ActivityStack
import app.AppLaunchInfo
import app.DimensionUtil
import app.MainThreadHandler
import player.control.EventBus
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.impl.PvFeedProviderImpl
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvEditView
import app.density.ViewUtils
import feed.BackPressListener
import indicators.LinePagerIndicator
import kotlinx.coroutines.flow.collectLatest
import app.account.LoginSource
import navigator.CommonNavigator
import navigatorabs.CommonNavigatorAdapter
import navigatorabs.IPagerIndicator
import navigatorabs.IPagerTitleView
import operation.tab.OperationManager
import operation.tab.TabAction
import app.search.PvEditTabPagerAdapter
import pagerhelper.ViewPagerHelper
import app.theme.ColorRes
import app.theme.IdRes
import app.theme.StringRes2
import app.unlock.stat.StringResources
import app.tabs.TabItemView
import viewbinding.ListTabBinding

@Module("feed_module")
@Route(path = "/main/feed_module/ListFragment")
class PvListTabFragment: PvFragmentBase(), BackPressListener {

    /**
     * Assigned in onCreateView, so currentPage and the adapter callback check isInitialized before
     * touching it.
     */
    private lateinit var binding: ListTabBinding
    private var pagerAdapter: PvEditTabPagerAdapter? = null
    /**
     * Attached to the top activity's content root, not to this fragment's layout; built by
     * ensureEditView and released in onDestroyView.
     */
    private var editView: PvEditView? = null
    /**
     * The navigator reads this list's size and entries each time it is called, and onViewCreated
     * clears and refills it in place when AB results arrive.
     */
    private val tabs = mutableListOf(
        TabItem(StringResources.getStringFromRes(StringRes2.collectTab), 1),
        TabItem(StringResources.getStringFromRes(StringRes2.historyTab), 3))

    /**
     * Falls back to a LiveData fixed at 0 when no main-tab provider exists.
     */
    private val mainTabIndex: LiveData<Int> =
        PvIMainTabProvider.getProvider()?.getCurTabIndexLiveData() ?: MutableLiveData(0)

    private fun bindClickListeners() {
        binding.pvEnterEditView.setOnClickListener {
            showEditView()
        }
    }

    /**
     * Returns null before the view is inflated or when the adapter has no cached page at the
     * current position.
     */
    private fun currentPage(): PvEditableFragment? {
        if (!::binding.isInitialized) return null
        return pagerAdapter?.getCachedItem(binding.viewPager.currentItem)
    }

    private fun getContentRoot(): ViewGroup? {
        val activity = ActivityStack.getInstance().topActivity
        return activity?.findViewById<ViewGroup>(android.R.id.content)
    }

    /**
     * Adjust mode starts off here; initTabs switches it on after the navigator is bound to the
     * pager.
     */
    private fun createNavigator() = CommonNavigator(requireContext()).apply {
        isAdjustMode = false
        adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = tabs.size
            // With no tabs there is no indicator line.
            override fun getIndicator(ctx: Context?): IPagerIndicator? =
                if (tabs.size > 0 && ctx != null) {
                    LinePagerIndicator(ctx).apply {
                        id = IdRes.tabIndicator
                        mode = 2
                        lineHeight = ViewUtils.dpFloatToPx(2f)
                        lineWidth = ViewUtils.dpFloatToPx(24f)
                        roundRadius = ViewUtils.dpFloatToPx(2f)
                        startInterpolator = AccelerateDecelerateInterpolator()
                        endInterpolator = AccelerateDecelerateInterpolator()
                        color = ContextCompat.getColor(ctx, ColorRes.indicatorColor)
                    }
                } else null

            // The selected state is read from the pager when the title is created, and the view
            // uses the application context rather than ctx.
            override fun getTitleView(ctx: Context?, index: Int): IPagerTitleView =
                TabItemView(
                    context = AppLaunchInfo.getContext(),
                    text = tabs[index].label,
                    isSelect = index == binding.viewPager.currentItem,
                    textSize = 20f).also { v ->
                    v.setPadding(
                        ViewUtils.dpFloatToPx(12f).toInt(), ViewUtils.dpFloatToPx(0f).toInt(),
                        ViewUtils.dpFloatToPx(12f).toInt(), ViewUtils.dpFloatToPx(0f).toInt()
                    )
                    v.setOnClickListener {
                        // Tapping the tab that is already shown does nothing, so no scroll
                        // animation restarts.
                        if (binding.viewPager.currentItem == index) return@setOnClickListener
                        binding.viewPager.setCurrentItem(index, true)
                    }
                }
        }
    }

    /**
     * Runs once per view; the callbacks look up currentPage at click time, so they always act on
     * the tab shown at that moment.
     */
    private fun ensureEditView() {
        if (editView != null) return
        val ctx = binding.root.context
        editView = PvEditView(ctx).apply {
            setListeners(
                pvSelectAll = { selected -> currentPage()?.setSelectAll(selected) },
                cancel = { hideEditView() },
                delete = { currentPage()?.deleteSelected() }
            )
        }
    }

    private fun createPagerAdapter(): PvEditTabPagerAdapter =
        PvEditTabPagerAdapter(childFragmentManager, lifecycle, tabs) { action ->
            when (action) {
                is EditAction.PvUpdateEditEnterVisible -> {
                    // The callback can fire before binding is assigned, so it is guarded here.
                    if (::binding.isInitialized) {
                        binding.pvEnterEditView.visibility = if (action.visible) View.VISIBLE else View.GONE
                    }
                }
                is EditAction.PvUpdateDeleteUI -> {
                    // editView is null until ensureEditView runs, so updates that arrive before
                    // then are dropped.
                    editView?.updateSelectCount(action.selectedSize)
                }
                is EditAction.PvUpdateSelectedAllUI -> {
                    editView?.setSelectAll(action.isSelectedAll)
                }
                is EditAction.PvExitEditMode -> {
                    hideEditView()
                }
            }
        }

    /**
     * The status-bar margin replaces the old value instead of adding to it, so calling this again
     * after the AB rebuild gives the same offset.
     */
    private fun initTabs() {
        val params = binding.headerContainer.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = DimensionUtil.getStatusBarHeight()
        binding.headerContainer.layoutParams = params

        // Each call makes a new adapter and navigator, which is how the rebuilt tab list reaches
        // the pager.
        pagerAdapter = createPagerAdapter()
        binding.viewPager.adapter = pagerAdapter

        binding.indicator.navigator = createNavigator()
        ViewPagerHelper.bind(binding.indicator, binding.viewPager)

        (binding.indicator.navigator as? CommonNavigator)?.setAdjustMode(true)
    }

    fun setPagerInputEnabled(enable: Boolean) =
        binding.viewPager.setUserInputEnabled(enable)

    /**
     * Every cached page leaves edit mode, not just the current one, and the other steps undo those
     * of showEditView.
     */
    fun hideEditView() {
        pagerAdapter?.let { pager ->
            pager.getCache().let { map ->
                for ((_, frag) in map) {
                    (frag as PvEditableFragment?)?.exitEditMode()
                }
            }
        }
        editView?.let { view ->
            getContentRoot()?.removeView(view)
        }
        binding.headerContainer.setVisibility(View.VISIBLE)
        binding.viewPager.setUserInputEnabled(true)
        EventBus.getInstance().getChannel("KEY_HIDE_FLOAT_VIEW").postValue(false)
        // Sends the expand action for the MainCollect tab index; showEditView sends the pack-up
        // action for the same index.
        OperationManager.Manager?.dispatchAction(TabAction.PvExpandAction(PvIMainTabProvider.PvTab.MainCollect.index))
    }

    fun showEditView() {
        // Clears the count and select-all state so the bar shows no selection left from an earlier
        // session.
        editView?.let { view ->
            view.updateSelectCount(0)
            view.setSelectAll(false)
            // addView throws if the view already has a parent, so it is added only when detached.
            if (view.parent == null) {
                getContentRoot()?.addView(
                    view,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }
        binding.headerContainer.setVisibility(View.INVISIBLE)
        // Only the current page enters edit mode; the pager is then locked so the selection stays
        // on that page.
        currentPage()?.enterEditMode()
        binding.viewPager.setUserInputEnabled(false)
        EventBus.getInstance().getChannel("KEY_HIDE_FLOAT_VIEW").postValue(true)
        OperationManager.Manager?.dispatchAction(TabAction.PvPackUpAction(PvIMainTabProvider.PvTab.MainCollect.index))
    }

    override fun onBackPressed(): Boolean {
        // A parent means the edit bar is on screen: back closes it and consumes the event,
        // otherwise it returns false.
        return editView?.parent?.let {
            hideEditView()
            true
        } ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ListTabBinding.inflate(inflater)
        return binding.root
    }

    /**
     * The bar lives outside this fragment's view, so it must be removed here or it would stay on
     * screen.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        editView?.let { view ->
            getContentRoot()?.removeView(view)
        }
        editView = null
        // Cleared only if the shared reference still points to this fragment.
        if (PvFeedProviderImpl.adWall == this) PvFeedProviderImpl.adWall = null
    }

    override fun onResume() {
        // Reads the bundle for the MainCollect tab; autoCollectId closes edit mode and jumps to
        // the first tab, otherwise key_history equal to history selects the type-3 tab.
        PvIMainTabProvider.getProvider()?.getCurTabIndexBundle(
            index = PvIMainTabProvider.PvTab.MainCollect.index
        ).let {
            if (it == null) return@let
            if (it.containsKey(KEY_AUTO_COLLECT)) {
                hideEditView()
                binding.viewPager.setCurrentItem(0, false)
            } else if (it.getString(KEY_HISTORY) == VALUE_HISTORY){
                // The position depends on the AB tab: with types [1, 3] the index is 1, and with
                // [1, 2, 3] it is 2.
                val index = tabs.indexOfFirst { tab -> tab.type == 3 }
                if (index >= 0) binding.viewPager.setCurrentItem(index, false)
            }
        }
        super.onResume()
        // Registered on each resume and cleared in onDestroyView.
        PvFeedProviderImpl.adWall = this
        LoginBindProvider.provider?.showLoginBindDialogIfNeed(
            childFragmentManager,
            LoginSource.ListSource,
            getViewTrackOptional(),
            onFinishListener = { currentPage()?.setPageResumed(true) }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabs()
        ensureEditView()
        bindClickListeners()
        // collectLatest rebuilds on every true emission, always in the order 1, optional 2, 3, and
        // then calls initTabs again.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // Rebuild the tabs once the AB test results are ready
            getABTestValueProvider().observeReady().collectLatest { onIt ->
                if (onIt) {
                    val abResult: String? = PvABTest.PvPreviewPlay.getCurrentValue()
                    PvLOG.logDebug("ABTestinit", "onViewCreated: 预约剧AB结果：$abResult")
                    tabs.clear()
                    tabs.add(TabItem(StringResources.getStringFromRes(StringRes2.collectTab), 1))
                    // Only the exact string yes adds the type-2 tab; null or any other value
                    // leaves two tabs.
                    if (abResult == "yes") {
                        tabs.add(TabItem(StringResources.getStringFromRes(StringRes2.extraTab), 2))
                    }
                    tabs.add(TabItem(StringResources.getStringFromRes(StringRes2.historyTab), 3))
                    initTabs()
                }
            }
        }
        mainTabIndex.observe(viewLifecycleOwner) { intex ->
            if (intex == null) return@observe
            // Leaving the MainCollect tab closes edit mode after a 10 ms delay, even when it was
            // not open.
            if (intex != PvIMainTabProvider.PvTab.MainCollect.index) {
                MainThreadHandler.postDelayed(10) {
                    hideEditView()
                }
            }
        }
    }

    /**
     * Bundle keys and value read in onResume.
     */
    companion object {
        private const val KEY_AUTO_COLLECT = "autoCollectId"
        private const val KEY_HISTORY = "key_history"
        private const val VALUE_HISTORY = "history"
    }
}
