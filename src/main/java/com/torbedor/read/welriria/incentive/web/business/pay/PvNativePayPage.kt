/*
 * Runs a native payment list screen inside a Fragment. It lays out a two-column RecyclerView with
 * a PvMixedAdapter, binds PvPayViewModel LiveData to that adapter and to a LoadStateListener, and
 * turns gear clicks into payment requests. initialize must run before submitPayment does anything
 * and before release, because it creates the RecyclerView setup, the adapter and both
 * ExposureTracker instances that later methods use. Data goes from submitPayment into the view
 * model's load calls and comes back through payInfoItemsData into the adapter. A change of
 * recharge type clears the list cache, pauses exposure tracking, scrolls to the top, then resumes
 * tracking and calls onRestoreComplete.
 */
package com.torbedor.read.welriria.incentive.web.business.pay

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseEventParams
import cashier.PvLordeRexSimpleData
import app.charge.GridSpacingDecoration
import app.charge.PvMixedAdapter
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.PvOverseaProgressDialog
import com.torbedor.read.welriria.business.base.fix.PvSafeGridLayoutManager
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import com.torbedor.read.welriria.incentive.web.business.business.PvPayPalConfirmDialog
import com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose.PvCashierViewModel
import com.torbedor.read.welriria.incentive.web.business.viewmodel.PvPayViewModel
import app.density.ViewUtils
import id.ExposureTracker
import payment.gear.isAutoRenewable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.libbase.SoldaTiaUtils
import pay.options.PvPayPageOptions
import org.json.JSONObject
import app.payment.LoadStateListener
import app.incentive.PayProviderRouter
import app.pricing.ListenerAdapter
import draleza.clearCache
import app.theme.StringRes2
import app.track.Trackable
import app.track.putIfAbsent
import app.track.trackWithFlags
import app.InstallSourceUtil
import app.ToastUtil

/**
 * 原生支付页面
 *
 * 负责支付列表 RecyclerView 的初始化、ViewModel 数据绑定、档位点击与曝光埋点、
 * 以及 loading 弹窗和资源清理。
 */
class PvNativePayPage(
    private val isHalf: Boolean, // 是否半屏
    private val fragment: Fragment, // Fragment（必须）
    viewTrack: PayViewTrack, // 追踪回调（必须）
    private val options: PvPayPageOptions = PvPayPageOptions.default,
    private val listItemTransform: ((List<PvPayInfoItem>) -> List<PvPayInfoItem>)? = null
) {

    // ==================== 核心组件 ====================
    // ViewModel
    val viewModel: PvPayViewModel = ViewModelProvider(fragment)[PvPayViewModel::class.java]

    // 追踪回调
    private val viewTrack: PayViewTrack? = viewTrack

    // RecyclerView 相关（在 initialize 中初始化）
    lateinit var recyclerView: RecyclerView

    // 滚动位置恢复完成回调
    var onRestoreComplete: () -> Unit = {}

    /**
     * Computed getters re-read options on each access. pageSource is passed as episodeId to
     * loadHalfData and as a PurchaseEventParams argument on half-screen payments.
     */
    private val pageSource get() = options.episodeId

    private val episodeOrder get() = options.episodeOrder

    /**
     * Public payForm value. When it is null, startPayment uses "play_orderinsert" in half-screen
     * mode and "mine_topup" otherwise.
     */
    val orderType get() = options.payForm

    private val productType get() = options.putUserByDrama

    /**
     * Used as the short play id, both in the half-screen load and in the half-screen ptu_map.
     */
    private val ixdaTraId get() = options.lordeRexId

    private val sceneId get() = options.lordeRexName

    // ==================== 私有成员变量 ====================
    // 生命周期管理
    private var initialized: Boolean = false
    /**
     * Set to true only by startPayment and never cleared in this class, so isPayStarted stays true
     * once any payment has started.
     */
    private var payStarted: Boolean = false
    /**
     * Item of the most recent startPayment. onPaySourceChanged hands it to the view model, which
     * may clear it through clearPendingItem; release also clears it.
     */
    private var pendingPayItem: PvPayInfoItem? = null

    // UI 组件
    private var loadingDialog: PvOverseaProgressDialog? = null
    /**
     * Assigned in setupRecyclerView. release and the span lookup use it without a check, while
     * updateAdapter checks isInitialized first.
     */
    private lateinit var mAdapter: PvMixedAdapter
    /**
     * Both trackers stay null until setupRecyclerView and again after release, which is why every
     * use goes through a safe call.
     */
    private var slowScroller: ExposureTracker? = null
    private var fastScroller: ExposureTracker? = null

    // ==================== 公共属性 ====================
    val isPayStarted get() = payStarted

    /**
     * onGearClick fires on every gear tap, before the network and retention checks. onGearPay
     * fires when a gear is exposed, including retention gears inserted by showRetentionPay.
     */
    interface PayViewTrack : Trackable {
        fun onGearClick(gear: PvGear, from: String?)
        fun onGearPay(gear: PvGear)
    }

    // ==================== 公共方法 ====================

    fun requestPay(
        action: (type: Boolean, payFromClick: Boolean, paymentInfo: PaymentInfo) -> Unit,
        afterUserCancel: (Int) -> Boolean
    ) {
        // Forwards the pay-result and cancel callbacks to the view model. requireActivity throws
        // if the fragment is not attached to an activity.
        viewModel.initPayViewModel(fragment.requireActivity(), action, afterUserCancel)
    }

    /**
     * 初始化 RecyclerView、绑定 ViewModel 和设置 UI 回调
     *
     * - 设置 RecyclerView、Slow / FastScroller、Adapter
     * - 绑定 ViewModel 数据监听
     * - 配置 UI 状态回调（Loading / Error / Empty）
     *
     * @param recyclerView 用于显示支付项的 RecyclerView
     * @param uiStateHandler 加载状态回调
     */
    fun initialize(
        recyclerView: RecyclerView,
        uiStateHandler: LoadStateListener
    ) {
        // submitPayment checks this flag, so loads are ignored until the list has been set up.
        this.initialized = true
        setupRecyclerView(recyclerView)
        PvLOG.logDebug(TAG, "init")
        // 支付方式切换前清除 RecyclerView 缓存
        viewModel.setSelectionCallback {
            // resetRecyclerView suspends and stops both trackers while the cache is cleared, so no
            // exposure is reported for views being thrown away.
            resetRecyclerView(this, recyclerView)
        }

        // 绑定 ViewModel 数据监听
        observeViewModel(uiStateHandler)
    }

    /**
     * 显示保留挽回档位
     *
     * @param sourceType 支付入口类型
     * @param data 保留挽回数据
     * @param countDownTime 倒计时时间
     */
    fun showRetentionPay(
        sourceType: Int,
        data: PvRetentionPayData,
        countDownTime: Long
    ) {
        // Retention gears are reported as exposures through onGearPay. The list is scrolled to the
        // top only when sourceType is 1050.
        viewModel.showRetentionPayGear(
            sourceType = sourceType,
            data = data,
            countDownTime = countDownTime,
            isVipBenefits = isVipSource,
            trackCallback = { selectedItem, gearExposureId ->
                onRetentionGearAction(this, selectedItem, gearExposureId)
            },
            scrollToTopCallback = {
                scrollToTopOnRetention(sourceType, this)
            }
        )
    }

    /**
     * 提交支付
     * 根据 isVipSource 和 isHalf 决定支付流程
     */
    fun submitPayment() {
        // 检查是否已初始化
        if (!initialized) return
        // 从缓存中获取已有的 cashier（如果缓存中有，就使用缓存数据）
        val config =
            if (!isVipSource) {
                // Yields the cached entry's oldData. The result is null for VIP sources or when
                // nothing is cached under this uuid; a null uuid is replaced before the lookup.
                PvCashierViewModel.getCacheOldCashierData(options.uuid ?: "")
            } else {
                null // VIP 源不使用缓存
            }?.oldData
        // 每次提交后，清除所有缓存的 checkout 数据
        PvCashierViewModel.resetCacheData()
        // The cache is read before resetCacheData runs, so this submit still receives the old
        // cashier even though the cache is emptied for later submits.
        if (isHalf) {
            // coin_amout is "subscription" only when the MultiUnlockEpisode test value is "yes_2"
            // and episodeOrder exceeds startOrder; unparsable numbers count as 1. For example, "5"
            // vs "3" gives "subscription", and "abc" vs "1" compares 1 > 1 and passes null.
            viewModel.loadHalfData(
                lordeRexId = ixdaTraId,  // 短剧ID
                episodeId = pageSource,
                currentEpisode = episodeOrder,  // 序号
                order = options.startOrder,
                payForm = orderType,
                putUserByDrama = productType,
                oldCashier = config,  // 半屏旧 Cashier
                coin_amout = if (PvABTest.MultiUnlockEpisode.getCurrentValue() == "yes_2" &&
                    (options.episodeOrder.toIntOrNull() ?: 1)
                    > (options.startOrder.toIntOrNull() ?: 1)
                ) "subscription" else null
            )
        } else {
            // The full-screen path passes the VIP flag and the cached cashier, which is always
            // null for VIP sources.
            viewModel.loadData(isVipBenefits = isVipSource, cashierData = config)
        }
    }

    /**
     * 清理资源，Detach 后调用
     */
    fun release() {
        // Requires that initialize has run, because mAdapter is lateinit and is read here without
        // an isInitialized check. The adapter log is flushed before the adapter is released.
        PvLOG.logDebug(TAG, "onDestroy")
        mAdapter.flushLog()
        ListenerAdapter.instance.reset()
        mAdapter.release()
        // 清理回调，防止内存泄漏
        mAdapter.onCountdownFinish = null
        // 清理 loadingDialog，防止内存泄漏
        this.loadingDialog?.dismiss()
        // Dropping the reference means a later showLoading(false) becomes a no-op.
        this.loadingDialog = null
        // 清理 scroller
        slowScroller?.stopTracking()
        // Nulling the trackers makes pause, restart and exposure calls after release do nothing.
        slowScroller = null
        fastScroller?.stopTracking()
        fastScroller = null
        // 清理临时数据
        pendingPayItem = null
    }

    /**
     * 暂停滚动辅助器（Pause 时调用）
     */
    fun pauseScrollHelpers() {
        // Stops tracking but keeps both trackers, so stopScrollHelpers can restart them.
        slowScroller?.stopTracking()
        fastScroller?.stopTracking()
    }

    /**
     * 重启滚动辅助器（Resume 时调用）
     */
    fun stopScrollHelpers() {
        // Starts both trackers again; this is the counterpart of pauseScrollHelpers.
        slowScroller?.startTracking()
        fastScroller?.startTracking()
    }

    fun onPaySourceChanged(sourceType: Int) {
        // Hands the current pending item to the view model, which decides whether to clear the
        // retention selection and then calls back to drop pendingPayItem.
        viewModel.clearRetainSelectionAt(
            sourceType = sourceType,
            selectedItem = pendingPayItem,
            clearSelectionCallback = { clearPendingItem(this) }
        )
    }

    /**
     * Returns without any dialog work while the fragment is detached or not added, or while its
     * activity is finishing or destroyed.
     */
    fun showLoading(isVisible: Boolean) {
        // 检查 Fragment 状态
        if (fragment.isDetached || !fragment.isAdded) {
            PvLOG.logWarn(TAG, "Fragment is detached or not added, skip loading operation")
            return
        }
        //检查活动状态
        if (fragment.activity?.isFinishing == true || fragment.activity?.isDestroyed == true) {
            PvLOG.logWarn(TAG, "Activity is finishing or destroyed, skip loading operation")
            return
        }
        PvLOG.logWarn(TAG, "showLoading：${isVisible}")
        // Showing always dismisses any tracked dialog first, so at most one loading dialog is
        // referenced at a time. If the activity or its fragment manager is unavailable,
        // loadingDialog stays null. The extra logging runs only when
        // InstallSourceUtil.sourceResolved is true.
        if (isVisible) {
            // 强制关闭之前的 loading，防止堆积
            loadingDialog?.dismissAllowingStateLoss()
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logWarn(TAG, "loadingDialog-forceDismiss：${loadingDialog?.hashCode()}")
            }
            loadingDialog = null
            fragment.activity?.supportFragmentManager?.let {
                loadingDialog = PvOverseaProgressDialog()
                if (InstallSourceUtil.sourceResolved) {
                    PvLOG.logWarn(TAG, "loadingDialog->show：${loadingDialog.hashCode()}")
                }
                loadingDialog?.show(it, "")
            }
        } else {
            if (InstallSourceUtil.sourceResolved) {
                PvLOG.logWarn(TAG, "loadingDialog->dismiss：${loadingDialog?.hashCode()}")
                PvLOG.logWarn(
                    TAG,
                    "loadingDialog 当前状态 - isShowing: ${loadingDialog?.dialog?.isShowing}, isAdded: ${loadingDialog?.isAdded}"
                )
                PvLOG.logWarn(TAG, "当前线程: ${Thread.currentThread().name}")
            }
            // Hiding dismisses with state loss allowed and drops the reference; when no dialog is
            // tracked nothing happens.
            loadingDialog?.dismissAllowingStateLoss()
            loadingDialog = null
        }
    }

    /**
     * Simulates a tap on the subscribe card. Among the cards in the first SUBCRIBE_BENEFITS item
     * it picks the selected PvPayInfoItem, or else the first element, and sends it through
     * handleGearClick with "订阅按钮" as the click id. For example, with cards [A, B(selected)] B is
     * chosen; with none selected A is chosen.
     */
    fun triggerSubscribeButton() {
        // 从 payInfoItems 中查找 type 为 9 的 item
        var target: PvPayInfoItem? = null
        for (item in viewModel.payInfoItems) {
            if (item.type == PvPayInfoItem.SUBCRIBE_BENEFITS) {
                target = item
                break
            }
        }
        val items = target?.data as? List<*> ?: return
        var clickItem: Any? = null
        // 先找选中的项
        for (candidate in items) {
            if (candidate is PvPayInfoItem && candidate.isSelect) {
                clickItem = candidate
                break
            }
        }
        // 如果没有选中的，就用第一个
        if (clickItem == null) {
            clickItem = items.firstOrNull()
        }
        // Returns without acting when the list is empty or its first element is not a
        // PvPayInfoItem.
        val payItem = clickItem as? PvPayInfoItem ?: return
        handleGearClick(payItem, "订阅按钮")
    }

    /**
     * Controls the event name used in exposure tracking, whether the cashier cache is read in
     * submitPayment, and the isVipBenefits flag sent to the view model.
     */
    val isVipSource get() = options.isVipBenefits

    // ==================== 私有方法 ====================

    /**
     * 观察 ViewModel 的支付信息项数据和加载状态变化
     */
    private fun observeViewModel(uiStateHandler: LoadStateListener) {
        // 观察支付信息项变化
        viewModel.payInfoItemsData.observe(fragment) {
            // Every list emission resets the adapter scope, replaces the adapter items and
            // schedules an exposure check.
            onPayListChanged(this, uiStateHandler, it)
        }
        // 支付切换
        viewModel.selectedRechargeTypeData.observe(fragment) {
            // Each non-null recharge type emission triggers the scroll-to-top restore sequence.
            onPaySwitchChanged(this, it)
        }
        // 观察 ViewModel 状态
        viewModel.viewState.observe(fragment) {
            // Loading, success, error and empty states are translated into listener calls by
            // bindLoadState.
            bindLoadState(uiStateHandler, it)
        }
    }

    /**
     * Selection callback from the adapter; the position is passed to the view model together with
     * the VIP flag.
     */
    private fun onItemSelected(position: Int) {
        viewModel.switchRechargeType(position, isVipSource)
    }

    /**
     * Runs when a retention item's countdown ends. The item at that adapter position is removed
     * and any dialogs held by the pay provider are dismissed.
     */
    private fun onHoldPositionExpired(position: Int) {
        viewModel.removeItemAt(position)
        PayProviderRouter.payProvider?.dismissAll()
        PvLOG.logDebug(TAG, "挽留档位倒计时结束，自动删除位置: $position")
    }

    // ==================== 曝光埋点 ====================
    private fun trackInnerExposure(instance: PvNativePayPage, absPos: Int, innerPos: Int) {
        // Handles only SUBCRIBE_BENEFITS_SHORT_SERIES rows that have a real inner position. An
        // innerPos equal to the list size is reported as "更多" by trackGearExposure, so it is
        // skipped here. For example, with 4 dramas, innerPos 2 reports the third drama and
        // innerPos 4 reports nothing.
        val exposedItem = instance.mAdapter.getItemAt(absPos) ?: return
        if (exposedItem.type != PvPayInfoItem.SUBCRIBE_BENEFITS_SHORT_SERIES ||
            innerPos == ExposureTracker.NO_POSITION
        ) return
        val data = exposedItem.data as? List<*> ?: emptyList<Any?>()
        if (data.size != innerPos) {
            //曝光数据
            val item = data.getOrNull(innerPos)
            if (item is PvLordeRexSimpleData) {
                val viewTrack = instance.viewTrack ?: return
                // VIP sources report get_vip_content and all others report get_recharge_content;
                // trackGearExposure uses the same rule.
                val event = if (instance.isVipSource) "get_vip_content" else "get_recharge_content"
                val params = JSONObject()
                putIfAbsent(params, "position", "会员剧推荐")
                putIfAbsent(params, "position_number", item.uiPos)
                putIfAbsent(params, "duanju_name", item.playName)
                putIfAbsent(params, "duanju_id", item.playId)
                viewTrack.trackWithFlags(event, params)
            }
        }
    }

    /**
     * 追踪档位曝光
     *
     * @param pos 列表中的位置
     * @param innerPos 内部横向列表中的位置
     */
    private fun trackGearExposure(instance: PvNativePayPage, pos: Int, innerPos: Int) {
        // 先获取当前曝光 item
        val item: PvPayInfoItem =
            instance.mAdapter.getItemAt(pos) ?: return
        // Plain gear rows report their own gear. SUBCRIBE_BENEFITS rows report the gear of the
        // card at innerPos. Short-series rows report either the whole row or the trailing "more"
        // slot.
        if (item.isGearItem && item.data is PvGear) {
            instance.viewTrack?.onGearPay(item.data as PvGear)
        } else if (item.type == PvPayInfoItem.SUBCRIBE_BENEFITS) {
            val list = item.data as? List<*>
            val curCard = list?.getOrNull(innerPos)
            if (curCard is PvPayInfoItem && curCard.isGearItem) {
                val data = curCard.data
                if (data is PvGear) {
                    instance.viewTrack?.onGearPay(data)
                }
            }
        } else if (item.type == PvPayInfoItem.SUBCRIBE_BENEFITS_SHORT_SERIES) {
            // When the tracker gives no inner position, the row as a whole is reported with
            // position "vip only dramas—more".
            if (innerPos == ExposureTracker.NO_POSITION) {
                val viewTrack = instance.viewTrack ?: return
                val event = if (instance.isVipSource) "get_vip_content" else "get_recharge_content"
                val params = JSONObject()
                putIfAbsent(params, "position", "vip only dramas—more")
                viewTrack.trackWithFlags(event, params)
                return
            }
            val data = item.data as? List<*> ?: emptyList<Any?>()
            // Only the slot one past the last drama reports "更多"; individual dramas are handled by
            // trackInnerExposure.
            if (data.size == innerPos) {
                val viewTrack = instance.viewTrack ?: return
                val event = if (instance.isVipSource) "get_vip_content" else "get_recharge_content"
                val params = JSONObject()
                putIfAbsent(params, "position", "更多")
                viewTrack.trackWithFlags(event, params)
            }
        }
    }

    // ==================== 保留档位处理 ====================

    /**
     * 保留档位插入后的默认处理：上报档位曝光
     *
     * @param gear 挽留档位
     * @param gearExposureId 动作标识
     */
    private fun onRetentionGearAction(
        instance: PvNativePayPage,
        gear: PvGear,
        gearExposureId: String
    ) {
        // 挽留档位 -- 曝光
        instance.viewTrack?.onGearPay(gear)
    }

    /**
     * Any sourceType other than 1050 leaves the scroll position unchanged after a retention gear
     * is inserted.
     */
    private fun scrollToTopOnRetention(sourceType: Int, instance: PvNativePayPage) {
        // 来源为 1050 时，档位插入后滚动到顶部
        if (sourceType == 1050) {
            instance.recyclerView.scrollToPosition(0)
        }
    }

    /**
     * 处理档位点击逻辑（统一的处理入口）
     *
     * 包括：
     * - 埋点统计
     * - 网络可用性检查
     * - 挽留档位特殊处理
     * - PayPal 自动续费特殊处理
     *
     * 注意：此方法不负责页面跳转和关闭，这些逻辑由调用方（Activity/Fragment）自己处理
     *
     * @param selectedItem 用户点击的 PayInfoItem
     * @param gearExposureId 点击位置标识（可空）
     */
    private fun handleGearClick(selectedItem: PvPayInfoItem, gearExposureId: String? = null) {
        // Order of checks: the item must be a gear whose data is a PvGear, then the click is
        // reported, then the network and retention checks run. A click can therefore be tracked
        // even when no payment follows.
        if (!selectedItem.isGearItem) return
        // 获取 PvGear 数据
        val gear =
            selectedItem.data as? PvGear ?: return
        // 报告档位点击
        viewTrack?.onGearClick(gear, gearExposureId)
        // 检查网络可用性
        if (!SoldaTiaUtils.checkNetworkAvailable()) return
        // 处理挽留档位
        if (!gear.isOfficialPayment && gear.source_type == 1060
            && !viewModel.retainEnabled
        ) {
            // Applies only to non-official gears with source_type 1060 while the view model has
            // retention disabled.
            ToastUtil.showStringRes(StringRes2.retainPayUnavailable)
            return
        }
        // 处理 PayPal 自动续费
        if (gear.isAutoRenewable()) {
            // Auto-renewable gears need confirmation. Confirming goes through onPayPalConfirmed,
            // which rechecks the fragment; cancelling only logs.
            PvPayPalConfirmDialog.show(
                fragment, selectedItem,
                { payItem ->
                    payItem?.let { onPayPalConfirmed(this, it) }
                },
                { payItem ->
                    onPayPalCancelled(payItem)
                }
            )
        } else {
            //非自动续费用户支付
            startPayment(selectedItem)
        }
    }

    /**
     * 启动支付流程
     *
     * @param itemInfo 支付项信息
     */
    private fun startPayment(itemInfo: PvPayInfoItem) {
        // Both fields are written before the view model's pay call.
        pendingPayItem = itemInfo
        payStarted = true
        val params: PurchaseEventParams
        // Half-screen payments carry short_play_id and episode_order in ptu_map along with the
        // drama context. In both branches pos_id is added only when it is not blank, so "  " is
        // omitted.
        if (isHalf) {
            // 半屏：使用短剧业务参数
            val innerSource = orderType ?: "play_orderinsert"
            val localPtuMap: JSONObject = JSONObject()
            // 添加业务参数到 ptu_map
            putIfAbsent(localPtuMap, "short_play_id", ixdaTraId)
            putIfAbsent(localPtuMap, "episode_order", episodeOrder)
            options.posId.takeIf { it.isNotBlank() }?.let { putIfAbsent(localPtuMap, "pos_id", it) }
            // 创建 PurchaseEventParams
            params = PurchaseEventParams(
                innerSource,
                localPtuMap,
                ixdaTraId,
                sceneId,
                pageSource,
                episodeOrder
            )
        } else {
            val innerSource = orderType ?: "mine_topup"
            val ptuMap = JSONObject()
            options.posId.takeIf { it.isNotBlank() }?.let { putIfAbsent(ptuMap, "pos_id", it) }
            // 创建 PurchaseEventParams
            params = PurchaseEventParams(innerSource, ptuMap)
        }
        // Uses the same scheme id that onPayListChanged passes to the adapter as its scope.
        viewModel.pay(fragment.requireActivity(), viewModel.getSchemeId(), itemInfo, params)
    }

    /**
     * PayPal 确认支付
     *
     * 用户在确认对话框中点击立即开通后调用
     *
     * @param payItem 选中的支付项数据
     */
    private fun onPayPalConfirmed(instance: PvNativePayPage, payItem: PvPayInfoItem) {
        // The confirmation callback can arrive after the fragment has left its host, so this is
        // checked again before paying.
        if (!instance.fragment.isAdded || instance.fragment.isDetached) {
            PvLOG.logWarn(TAG, "Fragment is not valid, skip PayPal confirmation")
            return
        }
        instance.startPayment(payItem)
    }

    /**
     * 用户取消对话框时的回调
     *
     * @param payItem 选中的支付项数据
     */
    private fun onPayPalCancelled(payItem: PvPayInfoItem?) {
        PvLOG.logDebug("PvPayPalConfirmDialog", "User cancelled PayPal confirmation")
    }

    /**
     * Error and Empty produce the same two listener calls, so the listener cannot tell them apart;
     * only Success reports a non-empty state.
     */
    private fun bindLoadState(listener: LoadStateListener, state: PvPayViewModel.ViewState) {
        when (state) {
            is PvPayViewModel.ViewState.LoadingState -> {
                PvLOG.logDebug(TAG, "开始加载数据")
                // 开始加载
                listener.onLoadingStateChanged(true)
            }

            is PvPayViewModel.ViewState.SuccessState -> {
                PvLOG.logDebug(TAG, "数据加载成功")
                // 加载成功
                listener.onLoadingStateChanged(false)
                listener.onEmptyStateChanged(false)
            }

            is PvPayViewModel.ViewState.ErrorState -> {
                PvLOG.logError(TAG, "数据加载失败")
                // 加载失败
                listener.onLoadingStateChanged(false)
                listener.onEmptyStateChanged(true)
            }

            is PvPayViewModel.ViewState.EmptyState -> {
                PvLOG.logDebug(TAG, "数据为空")
                // 加载为空
                listener.onLoadingStateChanged(false)
                listener.onEmptyStateChanged(true)
            }
        }
    }

    private fun onPayListChanged(
        instance: PvNativePayPage,
        uiStateHandler: LoadStateListener,
        items: List<PvPayInfoItem>?
    ) {
        // 数据更新后触发 UI 更新
        instance.mAdapter.setScope(instance.viewModel.getSchemeId())
        // The adapter scope is set before the items, so the new list is bound with the current
        // scheme id.
        instance.updateAdapter(instance, uiStateHandler, items)
        // 延迟触发曝光，避免与 submitList() 竞争
        if (instance::recyclerView.isInitialized) {
            // Exposure is checked 300 ms after the update, passing true as the second argument.
            // This runs only once recyclerView has been assigned.
            recyclerView.postDelayed(
                {
                    slowScroller?.checkExposure(instance.recyclerView, true)
                    instance.fastScroller?.checkExposure(
                        instance.recyclerView,
                        true
                    )
                }, 300
            )
        }
    }

    private fun updateAdapter(
        instance: PvNativePayPage,
        uiStateHandler: LoadStateListener,
        items: List<PvPayInfoItem>?
    ) {
        // Emissions that arrive before setupRecyclerView are dropped, not queued.
        if (!instance::mAdapter.isInitialized) {
            PvLOG.logWarn(TAG, "mAdapter not initialized, skip update")
            return
        }

        // 检查 RecyclerView 是否正在计算（防止竞态条件）
        if (instance.recyclerView.isComputingLayout()) {
            PvLOG.logDebug(TAG, "RecyclerView is computing layout, delay update")
            // RecyclerView rejects adapter updates during a layout pass. The update is reposted
            // and re-enters updateAdapter, repeating each frame until layout finishes.
            instance.recyclerView.post { updateAdapterDelayed(items, instance, uiStateHandler) }
            return
        }
        updateAdapterAndCallback(instance, uiStateHandler, items)
    }

    private fun updateAdapterAndCallback(
        instance: PvNativePayPage,
        uiStateHandler: LoadStateListener,
        items: List<PvPayInfoItem>?
    ) {
        try {
            // A null emission falls back to the view model's current list. A null
            // listItemTransform leaves the list unchanged.
            var listToSubmit: List<PvPayInfoItem> = items ?: instance.viewModel.payInfoItems
            listToSubmit = instance.listItemTransform?.invoke(listToSubmit) ?: listToSubmit
            instance.mAdapter.setItems(listToSubmit)
            // onRetry is called after a successful update. If setItems throws, onRetry is still
            // called after the notifyDataSetChanged fallback; if the fallback also throws, the
            // failure is only logged.
            uiStateHandler.onRetry()
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "updateAdapterAndCallback error: ${e.message}", e)
            try {
                instance.mAdapter.notifyDataSetChanged()
                uiStateHandler.onRetry()
            } catch (fallbackError: Exception) {
                PvLOG.logErrorWithThrowable(TAG, "fallback notifyDataSetChanged failed", fallbackError)
            }
        }
    }

    private fun updateAdapterDelayed(
        items: List<PvPayInfoItem>?,
        instance: PvNativePayPage,
        uiStateHandler: LoadStateListener
    ) {
        updateAdapter(instance, uiStateHandler, items)
    }

    private fun onPaySwitchChanged(
        instance: PvNativePayPage,
        rechargeType: Int?
    ) {
        // Null emissions are ignored and do not restart scrolling or tracking.
        if (rechargeType == null) return
        PvLOG.logDebug(TAG, "支付方式切换完成，恢复滚动位置: $rechargeType")
        instance.scheduleScrollRestore()
    }

    // ==================== 滚动恢复 ====================

    /**
     * 投递滚动恢复任务，如果 RecyclerView 正在计算布局，则延迟重试
     */
    private fun scheduleScrollRestore() {
        // Start of the restore chain: tryRestoreScroll, then postScrollToTop, then scrollToTopNow,
        // then finishScrollRestore. If posting throws, the trackers are restarted here and
        // onRestoreComplete is not called.
        try {
            recyclerView.post { tryRestoreScroll(this) }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "支付方式切换后滚动恢复失败", e)
            // 异常情况下恢复 tracker
            slowScroller?.startTracking()
            fastScroller?.startTracking()
        }
    }

    /**
     * Suspends and stops both trackers, clears the view cache, then unsuspends and checks exposure
     * 300 ms later on the main thread. startTracking is not called here; it comes from the scroll
     * restore chain. The delayed block belongs to the fragment's lifecycleScope, so it is
     * cancelled if that lifecycle is destroyed first.
     */
    private fun resetRecyclerView(instance: PvNativePayPage, view: RecyclerView) {
        // 执行 RecyclerView 清缓存操作
        PvLOG.logDebug(TAG, "支付方式切换前清除RecyclerView缓存")
        // 清理前暂停曝光追踪
        instance.slowScroller?.setSuspended(true)
        instance.fastScroller?.setSuspended(true)
        // 清理曝光记录
        instance.slowScroller?.stopTracking()
        instance.fastScroller?.stopTracking()
        view.clearCache()
        // 延迟恢复曝光追踪，避免清理过程中触发曝光
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            delay(300)
            instance.slowScroller?.setSuspended(false)
            instance.fastScroller?.setSuspended(false)
            // 恢复后触发一次曝光检查
            instance.slowScroller?.checkExposure(view)
            instance.fastScroller?.checkExposure(view)
        }
    }

    private fun tryRestoreScroll(instance: PvNativePayPage) {
        // Keeps reposting through scheduleScrollRestore until no layout pass is running.
        if (recyclerView.isComputingLayout) {
            PvLOG.logDebug(TAG, "RecyclerView is computing layout, delay scroll restore")
            instance.scheduleScrollRestore()
        } else {
            instance.postScrollToTop()
        }
    }

    private fun clearPendingItem(instance: PvNativePayPage) {
        instance.pendingPayItem = null
    }

    private fun postScrollToTop() {
        // The extra post lets any pending layout finish before scrolling.
        recyclerView.post { scrollToTopNow(this@PvNativePayPage) }
    }

    private fun scrollToTopNow(instance: PvNativePayPage) {
        try {
            recyclerView.scrollToPosition(0)
            // Trackers restart 50 ms after the scroll request, so exposure is measured on the
            // scrolled list.
            recyclerView.postDelayed({ finishScrollRestore(instance) }, 50)
        } catch (e: Exception) {
            // On failure the trackers still restart, but onRestoreComplete is skipped.
            instance.slowScroller?.startTracking()
            instance.fastScroller?.startTracking()
        }
    }

    private fun finishScrollRestore(instance: PvNativePayPage) {
        instance.slowScroller?.startTracking()
        instance.fastScroller?.startTracking()
        // Called only on the successful path; the default callback does nothing.
        instance.onRestoreComplete()
    }

    // ==================== RecyclerView 和 UI 设置 ====================

    /**
     * 配置 RecyclerView（包括布局、适配器、滚动辅助器）
     *
     * @param recyclerView 要配置的 RecyclerView
     */
    private fun setupRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView

        // Two columns. Half-width items take one span, so two of them share a row.
        val spanCount = 2

        // ========== LayoutManager ==========
        val layoutManager =
            PvSafeGridLayoutManager(
                recyclerView.context,
                spanCount,
                GridLayoutManager.VERTICAL,
                false
            )

        // SpanSizeLookup：类型 3、5、7 占半行，其余项占满整行
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Looks the item up by adapter position. Positions with no item, or items of any other
            // type, fill the whole row. For example, [header, RECHARGE, RECHARGE, RECHARGE] gives
            // the header its own row, two recharge items side by side, and the third recharge item
            // alone on the next row.
            override fun getSpanSize(position: Int): Int {
                val item = mAdapter.items?.getOrNull(position)
                val isRecharge = item?.type == PvPayInfoItem.RECHARGE
                val isSubscribeMulti = mAdapter.items?.getOrNull(position)?.type == PvPayInfoItem.SUBCRIBE_MULTI
                val isRechargeRetain = mAdapter.items?.getOrNull(position)?.type == PvPayInfoItem.RECHARGE_RETAIN
                return if (isRecharge || isSubscribeMulti || isRechargeRetain) {
                    1
                } else {
                    spanCount
                }
            }
        }

        recyclerView.setLayoutManager(layoutManager)
        // With no item animator, changes to items are applied without animation.
        recyclerView.setItemAnimator(null)
        // 添加 8dp 间距装饰
        recyclerView.addItemDecoration(
            GridSpacingDecoration(0, ViewUtils.dpFloatToPx(8).toInt())
        )

        // ========== 初始化适配器 ==========
        mAdapter =
            PvMixedAdapter(
                object : PvMixedAdapter.ItemClickListener {
                    override fun onItemClick(item: PvPayInfoItem, pos: Int) {
                        // Adapter taps go through the same checks as triggerSubscribeButton, but
                        // with no click id.
                        handleGearClick(item)
                    }
                },
                isHalf
            ) { this.onItemSelected(it) }
        // release sets this callback to null, so countdowns that finish later no longer remove
        // items.
        mAdapter.onCountdownFinish = { this.onHoldPositionExpired(it) }
        recyclerView.setAdapter(mAdapter)

        // ========== 初始化滚动辅助器 ==========
        // 使用两个独立的 ExposureTracker：threshold=0.01 用于档位曝光，threshold=0.5 用于内部列表曝光
        slowScroller = ExposureTracker(
            recyclerView,
            0.01f,
            ExposureTracker.ExposureListener({ pos: Int, innerPos: Int ->
                this.trackGearExposure(
                    this,
                    pos,
                    innerPos
                )
            })
        )
        // Both trackers observe the same RecyclerView; their callbacks run trackGearExposure and
        // trackInnerExposure on this instance.
        fastScroller = ExposureTracker(
            recyclerView,
            0.5f,
            ExposureTracker.ExposureListener({ absPos: Int, innerPos: Int ->
                this.trackInnerExposure(
                    this,
                    absPos,
                    innerPos
                )
            })
        )
    }

    companion object {
        private const val TAG = "PvNativePayPage"
    }
}
