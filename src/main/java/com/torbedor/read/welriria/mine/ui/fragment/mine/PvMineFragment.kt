/*
 * Renders the profile tab: the account header, wallet counts, VIP card and logo, service items, an
 * activity banner and a collapsible reward float bar. onViewCreated creates the view model, binds
 * views and listeners in initView, then calls updateUI, which loads cached and remote data.
 * LiveData observers push account state and the activity entry into onUserInfoChanged and
 * onActivityChanged, while AB-test change flows re-run initLanguageItems, updateVipEntrance and
 * updateDownloadVisibility. While the view is resumed, floatStateFlow, filtered by
 * needShowFloatBar, decides between scheduleFloatBarAnimator and collapseFloatBar. Exposure events
 * fire once per resume through view-model flags that onPause clears, and onTrackEvent stamps page
 * fields onto events.
 */
package com.torbedor.read.welriria.mine.ui.fragment.mine

import app.abtest.getABTestValueProvider
import android.animation.ValueAnimator
import android.app.Application
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.text.BidiFormatter
import androidx.core.text.TextDirectionHeuristicsCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.AppLaunchInfo
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.business.base.PvFragmentBase
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.common_business.ab.test.api.getNotifyValue
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.ext.setDebounceClickListener
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.mine.ui.activity.PvAboutActivity
import com.torbedor.read.welriria.mine.ui.activity.PvFeedBackActivity
import com.torbedor.read.welriria.mine.ui.activity.PvLanguageActivity
import com.torbedor.read.welriria.mine.ui.activity.PvSettingActivity
import com.torbedor.read.welriria.mine.ui.dialog.PvMembershipExpiryDateDialogFragment
import com.torbedor.read.welriria.mine.ui.dialog.PvRenewalReminderDialogFragment
import com.torbedor.read.welriria.mine.ui.widget.PvMineServiceItemLayout
import com.torbedor.read.welriria.mine.ui.widget.PvOptimizedScrollView
import com.torbedor.read.welriria.business.base.components.PvRoundImageView
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import com.torbedor.read.welriria.incentive.web.business.adapter.PvDramaShimmerLayout
import com.torbedor.read.welriria.web.api.PvIWebProvider
import commonres.R as CommonR
import app.image3.loadWithPlaceholder
import app.incentive.IncentiveCfgRouter
import app.incentive.PayProviderRouter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import storage.KeyValueStore
import com.torbedor.read.welriria.app.language.LanguageHelper
import app.unlock.stat.LocalizedStrings
import app.user.session.PvMineActEnter
import app.user.session.PvRecoveryStatusInfo
import app.user.session.UserAccountState
import account.LoginBindProvider
import account.MineCfgProviderAccess
import account.MineProvider
import mineres.R
import callback.Callback
import org.json.JSONObject
import pay.options.PvPayOptions
import permission.PermissionProvider
import app.service.PlayerProviderLocator
import app.track.TrackInfo
import app.track.Trackable
import app.track.trackWithFlags
import operation.tab.OperationManager
import operation.tab.TabAction
import app.track.putIfAbsent
import app.libbase.SoldaTiaUtils
import app.density.dpFloatToPx
import app.density.isVisible
import app.density.setGone
import app.density.setVisible
import welfareres.R as WelfareR

/**
 * Implements TrackInfo, so onTrackEvent adds page, page_type and bar_tab to the params of events
 * raised here, using putIfAbsent so values a caller already set are kept.
 */
@Module("mine_module")
@Route(path = "/main/mine_module/PvMineFragment")
class PvMineFragment : PvFragmentBase(), TrackInfo {
    /**
     * The display type and display name are the values that onTrackEvent writes as page_type and
     * page.
     */
    override fun getDisplayType(): String = "mine"

    override fun getDisplayName(): String = "我的"

    /**
     * Set in createViewModel, which onViewCreated runs before initView; initView registers
     * observers on it, and trackExposures and onPause read its flags. Touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mineViewModel: PvMineViewModel
    /**
     * All view fields stay null until initView runs, and every use goes through ?. so a missing id
     * or a call without a view does nothing.
     */
    private var scrollView: PvOptimizedScrollView? = null
    private var avatarImage: PvRoundImageView? = null
    private var nicknameText: TextView? = null
    private var vipInfoText: TextView? = null
    private var loginText: TextView? = null
    private var unreadCountText: TextView? = null
    private var vipLogoImage: ImageView? = null
    private var vipExpiryIcon: ImageView? = null
    private var shimmerLayout: PvDramaShimmerLayout? = null
    private var walletLayout: LinearLayout? = null
    private var activityBanner: FrameLayout? = null
    private var activityTitleText: TextView? = null
    private var activityIcon: ImageView? = null
    private var coinsText: TextView? = null
    private var bonusText: TextView? = null
    private var topUpText: TextView? = null
    private var vipTitleText: TextView? = null
    private var vipSubtitleText: TextView? = null
    /**
     * languageItem and settingItem are not bound to fixed ids: initLanguageItems points each of
     * them at either mine_menu_language or mine_menu_setting, depending on the AB value.
     */
    private var languageItem: PvMineServiceItemLayout? = null
    private var settingItem: PvMineServiceItemLayout? = null
    private var feedbackItem: PvMineServiceItemLayout? = null
    private var downloadItem: PvMineServiceItemLayout? = null
    private var welfareItem: PvMineServiceItemLayout? = null
    /**
     * floatBar is the card that slides and fades. floatBarContainer is the RelativeLayout whose
     * height is animated between 0 and 80dp in showFloatBar and collapseFloatBar.
     */
    private var floatBar: View? = null
    private var floatBarContainer: RelativeLayout? = null
    private var floatBarCountText: TextView? = null
    private var floatBarTitleText: TextView? = null
    private var floatBarSubtitleText: TextView? = null
    /**
     * Holds the pending delayed expand from scheduleFloatBarAnimator, which cancels it before
     * starting a new one so only one expand is ever queued.
     */
    private var expandJob: Job? = null
    /**
     * Holds the current badge collector started by initLanguageItems, which cancels it on each
     * call so only one collector writes the setting badge.
     */
    private var languageBadgeJob: Job? = null
    /**
     * Filled in onResume from the tab bundle's pos_id, but only when that value is not blank;
     * otherwise the last value is kept. openTopUpPage passes it to the pay options, and it is null
     * until a bundle supplies one.
     */
    private var posId: String? = null
    /**
     * The store key is this prefix plus the account name, so the closed flag is kept per account;
     * onFloatBarCloseClick writes it and needShowFloatBar reads it.
     */
    private val rewardFloatClosedKeyPrefix = "key_reward_float_closed_"

    /**
     * Scoped to the fragment, not the view, so the view model and its exposure flags outlive a
     * view that is destroyed and recreated.
     */
    private fun createViewModel() {
        mineViewModel = ViewModelProvider(this).get(PvMineViewModel::class.java)
    }

    private fun initView(view: View) {
        // Views are looked up first, then listeners are set, then observers are registered. The
        // observers use viewLifecycleOwner, so they are removed when the view is destroyed.
        scrollView = view.findViewById(R.id.scrollView)
        bonusText = view.findViewById(R.id.bonus_text)
        coinsText = view.findViewById(R.id.coins_text)
        topUpText = view.findViewById<TextView>(R.id.top_up_text)?.apply {
            SoldaTiaUtils.setMediumTypeface(this)
        }
        vipTitleText = view.findViewById(R.id.vip_title_text)
        vipSubtitleText = view.findViewById(R.id.vip_subtitle_text)
        avatarImage = view.findViewById(R.id.avatar_image)
        vipLogoImage = view.findViewById(R.id.vip_logo_image)
        vipExpiryIcon = view.findViewById(R.id.vip_expiry_icon)
        shimmerLayout = view.findViewById(R.id.shimmer_layout)
        activityBanner = view.findViewById(R.id.activity_banner)
        activityTitleText = view.findViewById(R.id.activity_title_text)
        activityIcon = view.findViewById(R.id.activity_icon)
        // The !! throws if the layout lacks vip_border_view; the view is captured for the posted
        // width calculation below.
        val vipBorderView: View = view.findViewById<View>(R.id.vip_border_view)!!
        // Sets a 30dp corner radius on the avatar.
        avatarImage?.setRound(30f.dpFloatToPx())

        walletLayout = view.findViewById(R.id.wallet_layout)
        vipInfoText = view.findViewById(R.id.vip_info_text)
        loginText = view.findViewById(R.id.log_in_text)
        unreadCountText = view.findViewById(R.id.title_message_count_text)
        nicknameText = view.findViewById<TextView>(R.id.name_text)?.apply {
            SoldaTiaUtils.setMediumTypeface(this)
        }

        // Posted so that it runs after layout, when the widths are no longer 0. For example, a
        // 300px border, a 40px logo and an 8px start margin give the nickname a maxWidth of 252px.
        view.post { updateNameMaxWidth(vipBorderView) }

        // When a scroll stops, exposure is re-checked and a delayed expand is requested for the
        // Mine tab's float operation. When a scroll starts, a pack-up action for the same tab
        // index is dispatched.
        scrollView?.setListener(object : PvOptimizedScrollView.ScrollListener {
            override fun onScrollStopped() {
                trackExposures()
                OperationManager.Manager?.delayExpandFloatOperationStatus(index = PvIMainTabProvider.PvTab.MainMine.index)
            }

            override fun onScrollStarted() {
                OperationManager.Manager?.dispatchAction(TabAction.PvPackUpAction(PvIMainTabProvider.PvTab.MainMine.index))
            }
        })

        // Tapping the VIP bulletin runs openVipCard, which opens the pay flow in VIP-benefits
        // mode.
        view.findViewById<View>(R.id.mine_bulletin_full_layout)?.setDebounceClickListener {
            openVipCard(it)
        }

        // Welfare 入口
        welfareItem = view.findViewById<PvMineServiceItemLayout>(R.id.service_welfare_layout)?.apply {
            setIconResource(WelfareR.drawable.ic_mine_welfare)
            setTitleResource(CommonR.string.service_welfare)
        }
        welfareItem?.setDebounceClickListener {
            openWelfareCenter(it)
        }

        // 悬浮提醒卡
        floatBar = view.findViewById(R.id.include)
        floatBarContainer = view.findViewById(R.id.rly)
        floatBarCountText = view.findViewById(R.id.tv_right)
        floatBarTitleText = view.findViewById(R.id.tv_title)
        floatBarSubtitleText = view.findViewById(R.id.tv_subtitle)

        // Tapping anywhere on the card opens the welfare page; only the close icon below collapses
        // it.
        floatBar?.setDebounceClickListener {
            onFloatBarEnterClick(it)
        }

        view.findViewById<View>(R.id.iv_close)?.setOnClickListener {
            onFloatBarCloseClick(it)
        }

        // Called with the default "0", so the language and setting views keep their plain roles
        // until an AB emission arrives.
        initLanguageItems(view)

        // 关于我们
        view.findViewById<PvMineServiceItemLayout>(R.id.service_setting_layout)?.apply {
            setIconResource(R.drawable.ic_about)
            setTitleResource(CommonR.string.about_title)
            setDebounceClickListener {
                openAboutActivity(it)
            }
        }

        feedbackItem = view.findViewById<PvMineServiceItemLayout>(R.id.service_feedback_layout)?.apply {
            setIconResource(R.drawable.ic_fadeback)
            setTitleResource(CommonR.string.feedback_title)
        }
        feedbackItem?.setDebounceClickListener {
            openFeedbackActivity(it)
        }

        downloadItem = view.findViewById<PvMineServiceItemLayout>(R.id.service_download_layout)?.apply {
            setIconResource(R.drawable.ic_download)
            setTitleResource(CommonR.string.download_management)
        }
        downloadItem?.setDebounceClickListener {
            openDownloads(it)
        }
        // Sets the initial visibility here; the AB change collector in onViewCreated re-applies
        // it.
        updateDownloadVisibility()

        loginText?.setDebounceClickListener {
            openLoginPage(it)
        }

        view.findViewById<TextView>(R.id.wallet_text)?.setDebounceClickListener {
            openWalletPage(it)
        }

        vipLogoImage?.setDebounceClickListener {
            onVipLogoClick(it)
        }

        topUpText?.setDebounceClickListener {
            openTopUpPage(it)
        }

        // Fires on every scroll offset change. The wallet, welfare and language events are still
        // sent at most once per resume because of the view-model flags checked in trackExposures.
        scrollView?.setOnScrollChangeListener { _, _, _, _, _ ->
            trackExposures()
        }

        mineViewModel.activityEntryLiveData.observe(viewLifecycleOwner) {
            onActivityChanged(it)
        }

        mineViewModel.mineData.observe(viewLifecycleOwner) {
            onUserInfoChanged(it)
        }

        // If the config provider or its unread LiveData is null, no observer is registered and the
        // feedback badge is never updated.
        MineCfgProviderAccess.getMineCfgProviderOrNull()?.getUnreadCount()?.observe(viewLifecycleOwner) {
            updateFeedbackBadge(it)
        }

        // launchWhenResumed suspends collection while not resumed. A false value collapses the bar
        // without marking it closed.
        lifecycleScope.launchWhenResumed {
            MineCfgProviderAccess.getMineCfgProviderOrNull()?.observeLoginEnabled()?.collectLatest {
                if (!it) {
                    collapseFloatBar()
                }
            }
        }

        // Called before resume, so this first call only sets visibility and sends no vip entrance
        // exposure.
        updateVipEntrance()
    }

    /**
     * Returns early without a logo view. If the logo's layout params are not MarginLayoutParams,
     * its start margin counts as 0.
     */
    private fun updateNameMaxWidth(vipBorderView: View) {
        val logo = vipLogoImage ?: return
        val params = logo.layoutParams as? ViewGroup.MarginLayoutParams
        val marginStart = if (params != null) MarginLayoutParamsCompat.getMarginStart(params) else 0
        nicknameText?.maxWidth = vipBorderView.width - logo.width - marginStart
    }

    /**
     * Sends the click event first. The pay flow starts only while the fragment is attached to an
     * activity and a pay provider is registered.
     */
    private fun openVipCard(v: View) {
        trackWithFlags("click_mine_content", JSONObject().apply {
            putIfAbsent("position", "vip入口")
        })
        activity?.let {
            PayProviderRouter.payProvider?.startPay(
                it,
                PvPayOptions(isVipBenefits = true, payFrom = "mine_vip_card")
            )
        }
    }

    /**
     * When no incentive config provider exists, an error is logged and nothing opens; the click
     * event has already been sent either way.
     */
    private fun openWelfareCenter(v: View) {
        PvLOG.logDebug("MineWelfare", "【1】福利点击触发")
        trackWithFlags("click_mine_content", JSONObject().apply {
            putIfAbsent("position", "福利中心入口")
            putIfAbsent("content", "welfare")
        })
        val incentiveCfgOrNull = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()
        PvLOG.logDebug("MineWelfare", "【2】incentiveCfgOrNull = $incentiveCfgOrNull")
        if (incentiveCfgOrNull == null) {
            PvLOG.logError("MineWelfare", "【2】incentiveCfgOrNull 为 null，openWelfarePage 不会执行！")
        }
        incentiveCfgOrNull?.openWelfarePage()
    }

    /**
     * Tracks the click, collapses the bar, then stores the closed flag for the current account, so
     * needShowFloatBar returns false from then on for that account.
     */
    private fun onFloatBarCloseClick(it: View?) {
        trackFloatBarClick("关闭")
        collapseFloatBar()
        KeyValueStore.getInstance().putBoolean(rewardFloatClosedKeyPrefix + requireAccount().name, true)
    }

    /**
     * Opens the welfare page but leaves the bar expanded and sets no closed flag.
     */
    private fun onFloatBarEnterClick(it: View?) {
        trackFloatBarClick("进入")
        IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.openWelfarePage()
    }

    /**
     * The tag is set in onUserInfoChanged: 1 when vipStatus is 1, otherwise 0. A VIP tap only
     * sends a content "true" event. Any other tap opens the pay flow from "mine_vip_logo" and
     * sends content "false", and both of those happen only while an activity is attached.
     */
    private fun onVipLogoClick(v: View) {
        if (vipLogoImage?.tag == 1) {
            trackWithFlags("click_mine_content", JSONObject().apply {
                putIfAbsent("bar_tab", "Profile")
                putIfAbsent("position", "vip_logo")
                putIfAbsent("content", "true")
            })
        } else {
            activity?.let {
                PayProviderRouter.payProvider?.startPay(
                    it,
                    PvPayOptions(isVipBenefits = true, payFrom = "mine_vip_logo")
                )
                trackWithFlags("click_mine_content", JSONObject().apply {
                    putIfAbsent("bar_tab", "Profile")
                    putIfAbsent("position", "vip_logo")
                    putIfAbsent("content", "false")
                })
            }
        }
    }

    /**
     * 悬浮条收起
     */
    private fun collapseFloatBar() {
        // Does nothing when the bar is null or already GONE, so repeated triggers from the login
        // flow and from floatStateFlow do not replay the animation.
        val bar = floatBar ?: return
        if (bar.visibility == View.GONE) {
            PvLOG.logDebug("MineFloatBar", "expandAnimator: 已经隐藏了")
            return
        }
        // Starts from the container's current height, falling back to 80dp when the container is
        // null. On a 2.75 density screen that fallback is 220px, animated down to 0.
        val startHeight = floatBarContainer?.height ?: 80f.dpFloatToPx().toInt()
        val collapseAnimator = ValueAnimator.ofInt(startHeight, 0)
        collapseAnimator.duration = 300L
        collapseAnimator.interpolator = AccelerateInterpolator()
        collapseAnimator.addUpdateListener { animator ->
            val value = animator.animatedValue as Int
            floatBarContainer?.let {
                it.layoutParams = it.layoutParams?.apply { height = value }
                it.requestLayout()
            }
        }
        // The slide up by 80dp with a fade and the height shrink run in parallel for 300ms. The
        // end action hides both views, which leaves translationY at -80dp and alpha at 0;
        // showFloatBar resets those before expanding.
        bar.animate()
            .translationY(-80f.dpFloatToPx().toInt().toFloat())
            .alpha(0f)
            .setDuration(300L)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                bar.visibility = View.GONE
                floatBarContainer?.visibility = View.GONE
            }
            .start()
        collapseAnimator.start()
        // The closed flag is stored per account name only by onFloatBarCloseClick; an automatic
        // collapse leaves the bar eligible to show again.
    }

    /**
     * The base URL is getCardTitle() from the config provider, or empty when there is no provider.
     * When account state exists, coins and bonus are appended as a query, so a base W with 120
     * coins and 30 bonus becomes W?coins=120&bonus=30.
     */
    private fun openWalletPage(v: View) {
        trackWithFlags("click_mine_content", JSONObject().apply {
            putIfAbsent("position", "钱包")
            putIfAbsent("content", "Details")
        })
        val walletUrl = MineCfgProviderAccess.getMineCfgProviderOrNull()?.getCardTitle() ?: ""
        val state = mineViewModel.mineData.value
        val url = if (state != null) "$walletUrl?coins=${state.coinNum}&bonus=${state.bonusNum}" else walletUrl
        PvIWebProvider.get()?.openWebPage(url, fullScreen = true)
    }

    /**
     * Apart from the click event, the shown body only sets the login source to "profile" on
     * MineProvider.
     */
    private fun openLoginPage(v: View) {
        trackWithFlags("click_mine_content", JSONObject().apply {
            putIfAbsent("position", "登录")
            putIfAbsent("content", "Log in")
        })
        MineProvider.provider?.setLoginSources("profile")
    }

    /**
     * posId comes from the most recent onResume bundle that carried a non-blank pos_id, and is
     * null when none has.
     */
    private fun openTopUpPage(v: View) {
        trackWithFlags("click_mine_content", JSONObject().apply {
            putIfAbsent("position", "钱包")
            putIfAbsent("content", "Top Up")
        })
        activity?.let {
            PayProviderRouter.payProvider?.startPay(
                it,
                PvPayOptions(posId = posId)
            )
        }
    }

    /**
     * Shared by the float bar's close and enter clicks, which pass "关闭" and "进入" as the content.
     */
    private fun trackFloatBarClick(contentName: String) {
        trackWithFlags("click_mine_content", JSONObject().apply {
            putIfAbsent("bar_tab", "Profile")
            putIfAbsent("position", "任务详情卡")
            putIfAbsent("content", contentName)
        })
    }

    /**
     * The banner is shown only when the entry, its baseInfo revisit config and that config's
     * isVisible flag are all present and true; anything else hides it. displayTextKey is used
     * directly as the text, and a null value becomes an empty title.
     */
    private fun onActivityChanged(activityEntry: PvMineActEnter?) {
        val revisitEntryConfig = activityEntry?.baseInfo?.revisitEntryConfig
        if (activityEntry != null && revisitEntryConfig != null && revisitEntryConfig.isVisible) {
            activityBanner?.setVisible()
            activityTitleText?.text = revisitEntryConfig.displayTextKey ?: ""
            activityTitleText?.let {
                val titleColor = revisitEntryConfig.textColor
                // A null or blank color leaves the text color from the previous emission or the
                // layout unchanged.
                if (!titleColor.isNullOrBlank()) {
                    it.setTextColor(Color.parseColor(titleColor))
                }
            }
            activityIcon?.loadWithPlaceholder(revisitEntryConfig.backgroundImageUrl, errorResId = R.drawable.ic_activity_default)

            // An exposure with the act id is sent on every emission that shows the banner, not
            // once per resume.
            trackWithFlags("get_mine_content", JSONObject().apply {
                putIfAbsent("position", "活动入口")
                putIfAbsent("activity_id", activityEntry.actId)
            })

            // Re-set on each emission so the click uses the latest activityEntry.
            activityBanner?.setOnClickListener {
                onActivityClick(activityEntry)
            }
        } else {
            activityBanner?.setGone()
        }
    }

    /**
     * Dispatches the entry's actUrl through the route dispatcher, then sends the click event with
     * the same act id.
     */
    private fun onActivityClick(activityEntry: PvMineActEnter) {
        PvRouteDispatcher.dispatch(activityEntry.actUrl)
        trackWithFlags("click_mine_content", JSONObject().apply {
            putIfAbsent("position", "活动入口")
            putIfAbsent("activity_id", activityEntry.actId)
        })
    }

    /**
     * Any abValue other than "0" or "-1" swaps roles: the language view becomes the setting item
     * and the setting view the language item. initView calls this with "0", and every
     * languageEntryFlow emission calls it again. Each call re-binds icons and listeners and starts
     * a badge collector that replaces the previous one.
     */
    private fun initLanguageItems(view: View, abValue: String = "0") {
        val languageButton = view.findViewById<PvMineServiceItemLayout>(R.id.mine_menu_language)
        val setButton = view.findViewById<PvMineServiceItemLayout>(R.id.mine_menu_setting)
        // Both badges are cleared before the roles are reassigned, so a badge cannot stay on a
        // view that has just stopped being the setting item.
        languageButton?.setBadgeVisible(false)
        setButton?.setBadgeVisible(false)

        if (abValue != "0" && abValue != "-1") {
            settingItem = languageButton
            languageItem = setButton
        } else {
            settingItem = setButton
            languageItem = languageButton
        }

        settingItem?.setIconResource(R.drawable.ic_setting)
        settingItem?.setTitleResource(CommonR.string.mine_menu_setting)

        languageItem?.setIconResource(R.drawable.ic_language)
        languageItem?.setTitleResource(CommonR.string.mine_menu_language)

        settingItem?.setDebounceClickListener { openSettingActivity(it) }
        languageItem?.setDebounceClickListener { openLanguageActivity(it) }

        // The new collector runs only while the fragment is resumed and mirrors each
        // observeLoginEnabled value onto whichever view is now settingItem.
        languageBadgeJob?.cancel()
        languageBadgeJob = lifecycleScope.launchWhenResumed {
            MineCfgProviderAccess.getMineCfgProviderOrNull()?.observeLoginEnabled()?.collectLatest {
                settingItem?.setBadgeVisible(it)
            }
        }
    }

    /**
     * The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed;
     * the fragment's activity only supplies the package for the intent's component.
     */
    private fun openSettingActivity(v: View) {
        val intent = Intent(activity, PvSettingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppLaunchInfo.application.startActivity(intent)
    }

    /**
     * The event records the app version and the system locale's language, the same fields as the
     * language exposure in trackExposures.
     */
    private fun openLanguageActivity(v: View) {
        trackWithFlags("click_mine_content", JSONObject().apply {
            putIfAbsent("position", "语言")
            putIfAbsent("content", mineViewModel.getAppVersion().toString())
            putIfAbsent("default_language", LanguageHelper.getSystemLocale(AppLaunchInfo.application).language)
        })
        val intent = Intent(activity, PvLanguageActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppLaunchInfo.application.startActivity(intent)
    }

    private fun openAboutActivity(v: View) {
        val intent = Intent(activity, PvAboutActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppLaunchInfo.application.startActivity(intent)
    }

    private fun openFeedbackActivity(v: View) {
        val intent = Intent(activity, PvFeedBackActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppLaunchInfo.application.startActivity(intent)
    }

    /**
     * When logged in, the view shows the nickname and loads the avatar, using the view model's
     * tab-style resource as both placeholder and error image, and hides the login button. When
     * logged out, it shows the localized login prompt and that same resource as the avatar, and
     * shows the login button.
     */
    private fun onUserInfoChanged(k: UserAccountState) {
        if (k.isLogin) {
            nicknameText?.text = k.nick
            avatarImage?.loadWithPlaceholder(k.avatar, mineViewModel.getTabStyleForAccount(), mineViewModel.getTabStyleForAccount())
            loginText?.visibility = View.GONE
        } else {
            nicknameText?.text = LocalizedStrings.getString(CommonR.string.title_mine_login_text)
            val application: Application? = AppLaunchInfo.application
            if (application != null) {
                avatarImage?.setImageDrawable(AppCompatResources.getDrawable(application, mineViewModel.getTabStyleForAccount()))
            }
            loginText?.visibility = View.VISIBLE
        }

        // An expireTime of 0 or less formats to an empty date, so the text is the template with an
        // empty slot. The LTR wrap keeps the date digits in order in right-to-left locales.
        vipInfoText?.text = wrapBidi(LocalizedStrings.getFormattedString(CommonR.string.mime_valid_until, formatExpiryDate(k.expireTime)))

        coinsText?.text = k.coinNum.toString()
        bonusText?.text = k.bonusNum.toString()
        // Only vipStatus 1 selects the signed logo; status 2 and every other value get the
        // standard logo.
        vipLogoImage?.setImageResource(
            if (k.vipStatus == 1) CommonR.drawable.ic_vip_logo_sign else CommonR.drawable.ic_vip_sign
        )
        // The tag written here is what onVipLogoClick checks. The shimmer is started only for
        // status 1, and stopShimmer is called in onPause.
        if (k.vipStatus == 1) {
            vipLogoImage?.tag = 1
            shimmerLayout?.startShimmer()
            trackWithFlags("get_mine_content", JSONObject().apply {
                putIfAbsent("bar_tab", "Profile")
                putIfAbsent("position", "vip_logo")
                putIfAbsent("content", "true")
            })
        } else {
            vipLogoImage?.tag = 0
            trackWithFlags("get_mine_content", JSONObject().apply {
                putIfAbsent("bar_tab", "Profile")
                putIfAbsent("position", "vip_logo")
                putIfAbsent("content", "false")
            })
        }

        // The click listener is set again on each emission, so the dialog always shows the latest
        // expiry time.
        if (k.showExpire == 1) {
            vipExpiryIcon?.visibility = View.VISIBLE
            vipExpiryIcon?.setDebounceClickListener {
                showExpiryDateDialog(it, k)
            }
        } else {
            vipExpiryIcon?.visibility = View.GONE
        }

        // Status 1 gets the fixed VIP title with its own subtitle. Status 2 gets the diamond
        // title, and any other status gets the default title; both of those share the same
        // subtitle.
        when (k.vipStatus) {
            1 -> {
                vipTitleText?.text = "Novelia VIP"
                vipSubtitleText?.text = LocalizedStrings.getString(CommonR.string.title_mime_vip_pic)
            }

            2 -> {
                vipTitleText?.text = LocalizedStrings.getString(CommonR.string.title_mime_vip_diamond)
                vipSubtitleText?.text = LocalizedStrings.getString(CommonR.string.title_mime_vip_mel)
            }

            else -> {
                vipTitleText?.text = LocalizedStrings.getString(CommonR.string.mine_vip_title_default)
                vipSubtitleText?.text = LocalizedStrings.getString(CommonR.string.title_mime_vip_mel)
            }
        }
    }

    /**
     * Uses the spaced date format. A non-positive expireTime shows an empty date in the dialog.
     */
    private fun showExpiryDateDialog(v: View, k: UserAccountState) {
        val expiryDate = formatExpiryDateSpaced(k.expireTime)
        PvMembershipExpiryDateDialogFragment.showDialog(
            fragmentManager, getViewTrackOptional(), PvMembershipExpiryDateDialogFragment.PvExpiryDateData(expiryDate)
        )
    }

    /**
     * 显示续费提醒弹窗
     */
    private fun showRenewalReminder() {
        // Once the shared isRenewalRetainClicked flag is true, no request is made. Because
        // onResume calls this every time, a remote request goes out on each resume until the flag
        // has been set.
        if (!PvLordeRexPlayerViewModel.LordeRexConfig.instance.isRenewalRetainClicked) {
            mineViewModel.getRenewalReminderFromRemote(object : Callback<PvRecoveryStatusInfo> {
                // Errors are ignored: no dialog appears, the flag stays false and the next resume
                // asks again.
                override fun onError(code: Int?, msg: String?) {
                }

                override fun onSuccess(recoveryStatusInfo: PvRecoveryStatusInfo?) {
                    // 只在 status=2 时弹窗
                    if (recoveryStatusInfo != null && recoveryStatusInfo.status == 2) {
                        // The flag is set before the dialog is shown, so one status-2 response is
                        // enough to stop all later requests. Any other status leaves the flag
                        // false.
                        PvLordeRexPlayerViewModel.LordeRexConfig.instance.isRenewalRetainClicked = true
                        // gift_day fills the title template, and expire_time, formatted as
                        // yyyy.MM.dd, fills the description.
                        val title = String.format(
                            LocalizedStrings.getString(CommonR.string.pv_renewal_reminder_dialog_content),
                            recoveryStatusInfo.gift_day
                        )
                        val description = String.format(
                            LocalizedStrings.getString(CommonR.string.pv_renewal_reminder_dialog_description),
                            formatExpiryDate(recoveryStatusInfo.expire_time)
                        )
                        PvRenewalReminderDialogFragment.showDialog(
                            fragmentManager,
                            getViewTrackOptional(),
                            PvRenewalReminderDialogFragment.PvReminderData(title, description)
                        )
                    }
                }
            })
        }
    }

    /**
     * 格式化过期时间为 "yyyy.MM.dd" 格式
     */
    fun formatExpiryDate(lordeRexVipExpireTime: Long): String {
        // The value is taken as milliseconds since the epoch, as Date(long) expects. A value of 0
        // or below, and any formatting exception, gives "". Digits and separators follow the
        // default locale.
        if (lordeRexVipExpireTime <= 0L) return ""
        return try {
            SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(lordeRexVipExpireTime))
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 格式化过期时间为 "yyyy / MM / dd" 格式
     */
    fun formatExpiryDateSpaced(lordeRexVipExpireTime: Long): String {
        // Uses the same rules as formatExpiryDate, with " / " between the fields.
        if (lordeRexVipExpireTime <= 0L) return ""
        return try {
            SimpleDateFormat("yyyy / MM / dd", Locale.getDefault()).format(Date(lordeRexVipExpireTime))
        } catch (e: Exception) {
            ""
        }
    }

    private fun updateFeedbackBadge(integer: Int?) {
        // Logs the count and passes it to the feedback item's red dot.
        PvLOG.logDebug("mine_config", "profile页面收到通知，红点数：$integer")
        feedbackItem?.setRedDotCount(integer!!)
    }

    private fun isViewGloballyVisible(view: View?): Boolean {
        // getGlobalVisibleRect is true when any part of the view is on screen, so a partly visible
        // item already counts. A null view counts as not visible.
        return view?.getGlobalVisibleRect(Rect()) ?: false
    }

    /**
     * 展示悬浮条条件：用户未关闭过、未完成任务、没有通知权限且 abTest 打开
     */
    private fun needShowFloatBar(): Boolean {
        // All four conditions are needed. A missing incentive provider counts as task not
        // completed, a missing permission provider counts as no notification permission, and the
        // AB value must be exactly "1".
        val key = rewardFloatClosedKeyPrefix + requireAccount().name
        val isClosedByUser = KeyValueStore.getInstance().getBoolean(key, false)
        val isCompleteWelfareTask = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareFlow?.value ?: false
        val isHasNotify = PermissionProvider.get()?.isNotificationAllowed(AppLaunchInfo.application) ?: false
        val isAllowFloatBar = PvABTest.MineRewardFloatBar.getCurrentValue() == "1"
        PvLOG.logDebug(
            "BottomBannerBar",
            "needShowNotifyFloatBannerBar: 【福利页入口】展示【Mine】悬浮条条件：\n 用户是否关闭过：" +
                isClosedByUser + " \n 是否完成任务：" + isCompleteWelfareTask +
                " \n 是否有通知权限：" + isHasNotify + " \n abTest value: " + isAllowFloatBar
        )
        return !isClosedByUser && !isCompleteWelfareTask && !isHasNotify && isAllowFloatBar
    }

    /**
     * 延迟 500ms 后展开悬浮条并上报曝光
     */
    private fun scheduleFloatBarAnimator() {
        // Runs in the fragment's lifecycleScope after a 500ms delay. The exposure is sent after
        // showFloatBar even when showFloatBar found the bar already visible and did nothing.
        expandJob?.cancel()
        expandJob = lifecycleScope.launch {
            delay(500)
            showFloatBar()
            trackFloatBarExposure()
        }
    }

    /**
     * Each one-shot item checks its flag before posting and again inside the post. Several posts
     * can be queued by rapid scroll callbacks, and the recheck lets only the first visible one
     * send. Posting defers the visibility test until after the pending layout.
     */
    private fun trackExposures() {
        if (!mineViewModel.walletExposed) {
            walletLayout?.post {
                if (!mineViewModel.walletExposed && isViewGloballyVisible(walletLayout)) {
                    mineViewModel.walletExposed = true
                    trackWithFlags("get_mine_content", JSONObject().apply {
                        putIfAbsent("position", "钱包")
                        // The counts are read back from the TextViews, so they reflect the last
                        // onUserInfoChanged, not a fresh fetch.
                        putIfAbsent("coins_num", coinsText?.text.toString())
                        putIfAbsent("bonus_num", bonusText?.text.toString())
                    })
                }
            }
        }
        if (!mineViewModel.welfareExposed) {
            welfareItem?.post {
                if (!mineViewModel.welfareExposed && isViewGloballyVisible(welfareItem)) {
                    mineViewModel.welfareExposed = true
                    trackWithFlags("get_mine_content", JSONObject().apply {
                        putIfAbsent("position", "福利中心入口")
                        putIfAbsent("content", "welfare")
                    })
                }
            }
        }
        // The vip entrance has no once-per-resume flag, so its exposure is sent on every call
        // while that layout is VISIBLE.
        view?.findViewById<View>(R.id.mine_bulletin_full_layout)?.let {
            if (it.visibility == View.VISIBLE) {
                trackWithFlags("get_mine_content", JSONObject().apply {
                    putIfAbsent("position", "vip入口")
                })
            }
        }
        if (!mineViewModel.languageExposed) {
            languageItem?.post {
                if (!mineViewModel.languageExposed && isViewGloballyVisible(languageItem)) {
                    mineViewModel.languageExposed = true
                    trackWithFlags("get_mine_content", JSONObject().apply {
                        putIfAbsent("position", "语言")
                        putIfAbsent("content", mineViewModel.getAppVersion().toString())
                        putIfAbsent("default_language", LanguageHelper.getSystemLocale(AppLaunchInfo.application).language)
                    })
                }
            }
        }
    }

    private fun updateUI() {
        // Cached data is loaded only when the LiveData is still empty, so a value that is already
        // shown is not replaced before the remote refresh.
        if (mineViewModel.mineData.value == null) {
            mineViewModel.updateMineDataFromLocal()
        }

        // The config load runs in the view's lifecycle scope and is cancelled if the view is
        // destroyed. The remote account refresh and the activity entry request follow without
        // waiting for it.
        viewLifecycleOwner.lifecycleScope.launch {
            MineCfgProviderAccess.getMineCfgProviderOrNull()?.load()
        }
        mineViewModel.updateMineDataFromRemote()
        mineViewModel.updateMineActEnter()

        // The login-bind status is used as a count. For example, 5 shows "+5", while 0, a negative
        // value or a missing provider hides the text.
        val bitCoin = LoginBindProvider.provider?.getLoginBindStatus() ?: 0
        unreadCountText?.apply {
            text = wrapBidi("+$bitCoin")
            visibility = if (bitCoin <= 0) View.GONE else View.VISIBLE
        }
    }

    private fun wrapBidi(text: String): CharSequence {
        // Unicode-wraps the text as left-to-right so that a leading "+" or a date keeps its order
        // inside right-to-left text.
        return BidiFormatter.getInstance().unicodeWrap(text, TextDirectionHeuristicsCompat.LTR)
    }

    private fun showFloatBar() {
        val floatBarView = floatBar
        // Runs only when isVisible() is false for the bar, so an expanded bar is not restarted.
        if (floatBarView != null && !floatBarView.isVisible()) {
            floatBarContainer?.visibility = View.VISIBLE
            // 从高度为 0 的状态开始展开
            floatBarContainer?.let {
                it.layoutParams = it.layoutParams?.apply { height = 0 }
            }
            val welfareTaskModule = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareTaskModule
            // The count is taken from the first giftConf entry, or 0 when the module, the list or
            // the entry is missing; the title, subtitle and "+count" label all use it.
            val count = welfareTaskModule?.giftConf?.firstOrNull()?.count ?: 0
            floatBarTitleText?.text = formatBonusText(welfareTaskModule?.extraTextMap?.mineTitle, count)
            floatBarSubtitleText?.text = formatBonusText(welfareTaskModule?.extraTextMap?.mineSubtitle, count)
            floatBarCountText?.text = wrapBidi("+$count")

            // 初始位置在上方不可见，然后执行下滑动画
            floatBarView.visibility = View.VISIBLE
            floatBarView.alpha = 0f
            // Starts 80dp above its resting place and fully transparent. The slide and fade run
            // for 300ms in parallel with the container height going from 0 to 80dp.
            floatBarView.translationY = -80f.dpFloatToPx().toInt().toFloat()
            val targetHeight = 80f.dpFloatToPx().toInt()
            val expandAnimator = ValueAnimator.ofInt(0, targetHeight).apply {
                duration = 300L
                interpolator = DecelerateInterpolator()
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    floatBarContainer?.let {
                        it.layoutParams = it.layoutParams?.apply { height = value }
                        it.requestLayout()
                    }
                }
            }
            floatBarView.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300L)
                .setInterpolator(DecelerateInterpolator())
                .start()
            expandAnimator.start()
        }
    }

    private fun formatBonusText(template: String?, count: Int): String {
        val bonus = LocalizedStrings.getString(CommonR.string.welfare_bonus)
        // A null template gives "". For example, "Get {{count}}{{bonus}}" with a count of 50
        // becomes "Get 50 " followed by the localized bonus word; the wrapped count keeps its
        // trailing space.
        return (template ?: "")
            .replace("{{count}}", wrapBidi("$count ").toString())
            .replace("{{bonus}}", bonus)
    }

    private fun trackFloatBarExposure() {
        trackWithFlags("get_mine_content", JSONObject().apply {
            putIfAbsent("bar_tab", "Profile")
            putIfAbsent("position", "任务详情卡")
        })
    }

    fun updateVipEntrance() {
        // Only the AB value "vip_page" shows the vip entrance; any other value hides it and leaves
        // player_speed_quality_layout untouched. Inside "vip_page", that layout is shown only for
        // "open_quality" or "open_all".
        if (PvABTest.VipBenefitsAccess.getCurrentValue() == "vip_page") {
            // The exposure is sent only while the fragment is resumed. The call from initView
            // happens before resume, so it sends nothing.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                trackWithFlags("get_mine_content", JSONObject().apply {
                    putIfAbsent("position", "vip入口")
                })
            }
            view?.findViewById<View>(R.id.mine_bulletin_full_layout)?.setVisible()
            if (arrayOf("open_quality", "open_all").contains(PvABTest.PlayerSpeedAndQuality.getCurrentValue())) {
                view?.findViewById<View>(R.id.player_speed_quality_layout)?.setVisible()
            } else {
                view?.findViewById<View>(R.id.player_speed_quality_layout)?.setGone()
            }
        } else {
            view?.findViewById<View>(R.id.mine_bulletin_full_layout)?.setGone()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes data on every resume, not only when the view is created.
        updateUI()

        trackWithFlags("enter_mine_page", JSONObject().apply {
            putIfAbsent("bar_tab", "Profile")
            // Push details are added only when the bundle's scene_type is "push". A blank or
            // missing pos_id leaves the previous posId in place.
            PvIMainTabProvider.getProvider()?.getCurTabIndexBundle(PvIMainTabProvider.PvTab.MainMine.index, true)
                ?.let { bundle ->
                    bundle.getString("pos_id")?.takeIf { !it.isBlank() }?.let {
                        posId = it
                    }
                    if (bundle.getString("scene_type") == "push") {
                        putIfAbsent("scene", "push")
                        putIfAbsent("position_number", bundle.getString("position_number"))
                        putIfAbsent("push_id", bundle.getString("push_id"))
                    }
                }
        })

        trackExposures()
        // 检查是否需要展示续费提醒
        showRenewalReminder()
        // A bar that is already expanded is reported again on each resume;
        // scheduleFloatBarAnimator reports the ones it expands itself.
        if (floatBar?.isVisible() == true) {
            trackFloatBarExposure()
        }
    }

    override fun onTrackEvent(trackable: Trackable, event: String, params: JSONObject?): Boolean {
        // putIfAbsent keeps any page, page_type or bar_tab the caller already set.
        params?.putIfAbsent("page", getDisplayName())
        params?.putIfAbsent("page_type", getDisplayType())
        params?.putIfAbsent("bar_tab", "Profile")
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated through the application context instead of the given inflater, so the views'
        // context is the application rather than the activity.
        return LayoutInflater.from(AppLaunchInfo.application).inflate(R.layout.fragment_mine_new, container, false)
    }

    private fun updateDownloadVisibility() {
        // INVISIBLE rather than GONE keeps the download item's space in the layout when the AB
        // value is not "download".
        downloadItem?.visibility =
            if (PvABTest.DownloadEpisode.getCurrentValue() == "download") View.VISIBLE else View.INVISIBLE
    }

    private fun openDownloads(v: View) {
        trackWithFlags("click_mine_content", JSONObject().apply {
            putIfAbsent("position", "下载管理")
            putIfAbsent("content", "Downloads")
        })
        // Falls back to the application context when the fragment is not attached to an activity.
        val context: ContextWrapper = activity ?: AppLaunchInfo.application
        PlayerProviderLocator.getPlayerProvider().init(context)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model has to exist before initView, which observes it; updateUI follows once
        // the views are bound.
        createViewModel()
        initView(view)
        updateUI()

        lifecycleScope.launchWhenCreated {
            // Only a true emission re-reads NotifyPermissionDialog and passes it to
            // initLanguageItems, so role swapping follows that value. The collector captures this
            // view and is tied to the fragment's lifecycle, not the view's.
            getABTestValueProvider().observeChanged().collectLatest {
                if (it) {
                    val value = PvABTest.NotifyPermissionDialog.getNotifyValue()
                    PvLOG.logDebug("NotificationGuide", "onViewCreated: 通知权限弹窗实验值：$value")
                    initLanguageItems(view, value)
                }
            }
        }

        lifecycleScope.launchWhenCreated {
            // Every emission, true or false, re-applies the vip entrance and download visibility.
            getABTestValueProvider().observeChanged().collectLatest {
                updateVipEntrance()
                updateDownloadVisibility()
            }
        }

        lifecycleScope.launch {
            // Collection stops when the view leaves RESUMED and restarts on the next resume, so
            // the current flow value is evaluated again each time. False values are ignored and
            // leave the bar as it is.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                mineViewModel.floatStateFlow.collectLatest { enabled ->
                    if (enabled) {
                        if (needShowFloatBar()) {
                            // Animates only a GONE bar, so a visible bar is not restarted.
                            if (floatBar?.visibility == View.GONE) {
                                scheduleFloatBarAnimator()
                            }
                        } else {
                            collapseFloatBar()
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flags lets the next resume send the wallet, language and welfare exposures
        // once more; the shimmer is stopped here as well.
        mineViewModel.walletExposed = false
        mineViewModel.languageExposed = false
        mineViewModel.welfareExposed = false
        shimmerLayout?.stopShimmer()
    }
}
