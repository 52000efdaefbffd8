/*
 * Shows a full-screen welfare screen with one or two web tabs in a ViewPager2, plus a tab
 * indicator and a close button above it. Callers launch it with the Intent from createIntent.
 * onCreate builds the tab list from config and an AB test, can replace the first tab's URL, clamps
 * the requested start tab, then sets up the pager, the indicator and tracking in that order.
 * currentTabs is the shared state read by the pager adapter, the navigator adapter and the page
 * callback. firstSelection makes the page callback ignore its first selection, so only later
 * switches send a click_welfare_content event.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.DimensionUtil
import app.density.ViewUtils
import app.incentive.IncentiveCfgRouter
import app.pop.PvApplicationProvider
import app.theme.ColorRes
import app.theme.StringRes2
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.unlock.stat.StringResources
import com.gyf.immersionbar.ImmersionBar
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvActivityBase
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import databinding.ActivityDoubleTabWebContainerBinding
import indicatorhelper.ViewPager2Binder
import indicators.TabBarHost
import navigator.PvCommonNavigator
import navigatorapi.PageChangeListener
import navigatorapi.PvNavigatorAdapter
import navigatorapi.PvPagerIndicator
import org.json.JSONObject
import payment.gear.PvTabInfo
import tabtitle.TabTitleView

/**
 * 双Tab福利容器Activity
 * 使用 MagicIndicator + ViewPager2 实现多Tab滑动
 * 支持左右滑动切换Tab
 *
 * Special Rules:
 * - Welfare Page Position 0: Always "Rewards"
 * - Welfare Page Position 1: "VIP Points" (only when vippoint_page AB test active)
 */
class PvDoubleTabWebContainerActivity : PvActivityBase() {

    /**
     * The extra keys are private, so createIntent is the only way callers can set the start tab
     * and the first tab's URL.
     */
    companion object {
        private const val EXTRA_DEFAULT_TAB_INDEX = "extra_default_tab_index"
        private const val EXTRA_WELFARE_URL_APPEND_PARAM = "extra_welfare_url_append_param"
        
        // AB Test constants for logic reference
        private const val VIPPOINT_PAGE = "vippoint_page"

        /**
         * The URL extra is written only when non-null, so onCreate's getStringExtra returns null
         * when no URL is given.
         */
        fun createIntent(context: Context, defaultTabIndex: Int, urlContainParam: String?): Intent {
            val intent = Intent(context, PvDoubleTabWebContainerActivity::class.java)
            intent.putExtra(EXTRA_DEFAULT_TAB_INDEX, defaultTabIndex)
            urlContainParam?.let { 
                intent.putExtra(EXTRA_WELFARE_URL_APPEND_PARAM, it)
            }
            return intent
        }

        /**
         * Always returns one or two tabs, with Rewards first, so index 0 exists and size - 1 is
         * never negative in onCreate.
         */
        private fun buildTabs(): List<PvTabInfo> {
            val tabs = ArrayList<PvTabInfo>()
            
            // Position 0: Always "Rewards" -> URL 1
            tabs.add(
                PvTabInfo(
                    StringResources.getStringFromRes(StringRes2.welfareTabTitle),
                    IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfarePageUrl ?: "https://h5.dramapage.com/playlet/drama/welfare.html?hideNav=true",
                    eventParam = "Rewards"
                )
            )

            // Position 1: "VIP Points" -> URL 2 (Only when AB Test is vippoint_page)
            val isVipPointAb = PvABTest.VipPointsDisplay.getCurrentValue() == VIPPOINT_PAGE
            // Only an exact match with VIPPOINT_PAGE adds the second tab; any other AB value,
            // including null, leaves a single tab.
            if (isVipPointAb) {
                tabs.add(
                    PvTabInfo(
                        StringResources.getStringFromRes(StringRes2.vipPointsTabTitle),
                        IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareTitle ?: "https://h5.dramapage.com/playlet/drama/vip-points.html?hideNav=true",
                        eventParam = "VIP Points"
                    )
                )
            }
            
            return tabs
        }
    }

    /**
     * The lazy delegate delays inflation until setContentView first reads binding, after the
     * Activity has a usable layoutInflater.
     */
    private val binding by lazy { createBinding() }
    
    /**
     * Used to skip the first onPageSelected callback (only user-initiated switches are tracked)
     */
    private var firstSelection = true
    
    /**
     * The currently displayed tabs
     */
    private lateinit var currentTabs: List<PvTabInfo>

    /**
     * currentTabs is lateinit and must be set before the pager adapter, the navigator adapter or
     * the page callback reads it; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // The window background is set before the content view, so the window shows this color
        // while the web pages load.
        window.setBackgroundDrawableResource(ColorRes.windowBackground)
        setContentView(binding.root)
        
        ImmersionBar.with(this)
            .fullScreen(false)
            .transparentStatusBar()
            .navigationBarColorInt(android.graphics.Color.BLACK)
            .navigationBarDarkIcon(false)
            .statusBarDarkFont(false)
            .init()
        
        // Initialize tab configuration (rules: position 0 always rewards, position 1 vip points if AB)
        currentTabs = buildTabs()
        
        // Apply the extra URL param to the first tab
        val appendParam = intent.getStringExtra(EXTRA_WELFARE_URL_APPEND_PARAM)
        // A blank or missing extra keeps the configured URL; otherwise the extra replaces the
        // whole URL of the first tab and is not appended to it.
        if (appendParam != null && appendParam.isNotBlank()) {
            // Rewards always at index 0
            currentTabs[0].url = appendParam
        }
        // Log the final URL of every tab
        currentTabs.forEachIndexed { index, tab ->
            PvLOG.logDebug("WELFARE_DEBUG", "福利页 Tab[$index] 最终URL: ${tab.url}")
        }

        // Clamped to a valid page: with two tabs a request of 5 becomes 1 and -1 becomes 0; with
        // one tab every request becomes 0.
        val defaultTabIndex = intent.getIntExtra(EXTRA_DEFAULT_TAB_INDEX, 0)
            .coerceIn(0, currentTabs.size - 1)

        // Push the title bar below the status bar
        binding.titleContainer.let { titleContainer ->
            (titleContainer.layoutParams as FrameLayout.LayoutParams).apply {
                // The status bar is transparent and the layout is full screen, so this margin
                // keeps the title row below it. The cast requires the parent of titleContainer to
                // be a FrameLayout.
                topMargin = DimensionUtil.getStatusBarHeight()
            }.let { titleContainer.layoutParams = it }
        }

        // Close button
        binding.closeButton.setOnClickListener {
            // Closing the Activity is the only action of the close button; the web pages have no
            // in-page back handling here.
            finish()
        }

        // Setup ViewPager2
        binding.viewPager.adapter = TabPagerAdapter(this, currentTabs)
        // With the limit equal to the tab count, ViewPager2 keeps every tab's page alive, so
        // switching tabs does not rebuild a page.
        binding.viewPager.offscreenPageLimit = currentTabs.size
        // With a single tab, swiping is turned off, so the pager cannot be dragged.
        binding.viewPager.isUserInputEnabled = currentTabs.size > 1
        // Disable automatic ViewPager2 state saving
        binding.viewPager.isSaveEnabled = false

        // Initialize MagicIndicator
        initMagicIndicator()

        // Set default tab
        binding.viewPager.setCurrentItem(defaultTabIndex)
        // Sends the start position to the indicator directly, so its highlight matches the pager
        // before any scroll event arrives.
        binding.magicIndicator.dispatchPageSelected(defaultTabIndex)
        
        (binding.magicIndicator.getNavigator() as? PvCommonNavigator)?.isSkipTouchEvent = true
        
        // PV tracking: Listen page changes (distinguish default load vs manual swipe)
        initPageChangeListener()
    }
    
    // ==================== MagicIndicator Initialization ====================

    /**
     * Initialize MagicIndicator navigation bar
     */
    private fun initMagicIndicator() {
        val commonNavigator = PvCommonNavigator(this)
        // Touch skipping is off while the navigator is set up; onCreate turns it on after the
        // default tab has been dispatched.
        commonNavigator.isSkipTouchEvent = false
        commonNavigator.setAdapter(object : PvNavigatorAdapter() {
            // The count comes from currentTabs, so the navigator and the pager adapter both report
            // the same number of items.
            override fun getCount(): Int = currentTabs.size

            /**
             * Create indicator
             * Returns plain colored line indicator
             */
            override fun getIndicator(context: Context?): PvPagerIndicator? {
                // With a single tab no underline is drawn, since there is nothing to switch
                // between.
                if (getCount() <= 1 || context == null) return null

                // Line sizes are given in dp and converted to pixels: 2 high, 24 wide, radius 2,
                // and 9 offset from the bottom.
                return TabBarHost(context).apply {
                    setMode(2)
                    setLineHeight(ViewUtils.dpFloatToPx(2f))
                    setLineWidth(ViewUtils.dpFloatToPx(24f))
                    setRoundRadius(ViewUtils.dpFloatToPx(2f))
                    setYOffset(ViewUtils.dpFloatToPx(9f))
                    setStartInterpolator(AccelerateDecelerateInterpolator())
                    setEndInterpolator(AccelerateDecelerateInterpolator())
                    setColor(ContextCompat.getColor(context, ColorRes.indicatorColor))
                }
            }

            /**
             * Create navigation item
             * Returns tab title view; supports RTL layout
             */
            override fun getTitleView(context: Context?, index: Int): PageChangeListener {
                val tab = currentTabs[index]
                // The view is built with the Activity rather than the context passed in, so it is
                // still created when that context is null.
                val titleView = TabTitleView(this@PvDoubleTabWebContainerActivity, tab.title)

                // Padding of 8 dp goes on the side that faces the other tab. In LTR, tab 0 is on
                // the left and gets right padding. In RTL the order is mirrored, so tab 0 gets
                // left padding.
                val isRtl = context?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL
                if (context != null && isRtl) {
                    if (index == 0) {
                        titleView.setPadding(ViewUtils.dpFloatToPx(8f).toInt(), 0, 0, 0)
                    } else {
                        titleView.setPadding(0, 0, ViewUtils.dpFloatToPx(8f).toInt(), 0)
                    }
                } else {
                    if (index == 0) {
                        titleView.setPadding(0, 0, ViewUtils.dpFloatToPx(8f).toInt(), 0)
                    } else {
                        titleView.setPadding(ViewUtils.dpFloatToPx(8f).toInt(), 0, 0, 0)
                    }
                }

                titleView.setOnClickListener {
                    // A tap animates the pager. The indicator follows through the pager binding,
                    // and the page callback treats the move like a swipe.
                    binding.viewPager.setCurrentItem(index, true)
                }

                return titleView
            }
        })
        binding.magicIndicator.setNavigator(commonNavigator)
        // Binding after setNavigator lets pager scroll events move the indicator that was just
        // installed.
        ViewPager2Binder.bind(binding.magicIndicator, binding.viewPager)
    }
    
    // ==================== Page Change Listener (PV tracking) ====================
    
    /**
     * Listen ViewPager2 page changes; user switches track click_welfare_content
     * Note: the first onPageSelected callback comes from the initial setup and is skipped
     */
    private fun initPageChangeListener() {
        // Registered after setCurrentItem. The first onPageSelected call it receives is dropped by
        // firstSelection, whatever triggered it.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                
                // Skip the initial callback
                if (firstSelection) {
                    firstSelection = false
                    PvLOG.logDebug("DoubleTabWebContainer", "onPageSelected: position=$position (first time, skipped)")
                    return
                }
                
                // Ignore positions without a tab
                val tab = currentTabs.getOrNull(position) ?: return
                
                PvLOG.logDebug("DoubleTabWebContainer", "onPageSelected: position=$position, $tab (user switch)")
                
                // Common PV params
                val provider = PvApplicationProvider.INSTANCE
                // With no application provider, page and page_type are both null instead of
                // throwing.
                val (page, pageType) = provider?.getConsentTexts() ?: (null to null)

                val tracker = this@PvDoubleTabWebContainerActivity.getViewTrack()
                val params = JSONObject().apply {
                    // The position value is the same for every tab; only content_id tells the tabs
                    // apart.
                    putIfAbsent("position", "积分页")
                    // "Rewards" (position 0) or "VIP Points" (position 1)
                    putIfAbsent("content_id", tab.eventParam)
                    putIfAbsent("page", page)
                    putIfAbsent("page_type", pageType)
                }
                // Runs once per user switch, so going 0→1→0 sends two events.
                tracker.trackWithFlags("click_welfare_content", params)
            }
        })
    }

    // ==================== Activity Utilities ====================
    
    /**
     * Inflates the view binding
     */
    private fun createBinding(): ActivityDoubleTabWebContainerBinding {
        // Inflated with no parent; setContentView attaches the root.
        return ActivityDoubleTabWebContainerBinding.inflate(layoutInflater)
    }
}
