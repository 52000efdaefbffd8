/*
 * Runs a Compose cashier screen. requestCashierData loads cashier data on the IO dispatcher, keeps
 * only payable gears, prices them, and builds payMethodsByType. It then inserts a retention gear,
 * picks the selected gear and restores countdowns before it publishes cashierData and emits
 * NotLoading. Snapshot states (cashierData, retainGear, returnGear, currentGear, rechargeType)
 * feed the derived retainItems list: the return gear goes on top, the retention gear is inserted
 * or replaces an item, and normal gears follow. Returning-user data can arrive before or after
 * cashier data, so pendingReturnPayData holds it until the load finishes. Clicks go through
 * onGearClick, payWithGear, launchPayment and BillingProvider.purchaseProduct, and results come
 * back through initBillingPurchaseResultCollect and onPaymentResult. Back presses and failed
 * payments ask getInterceptBackGear, which runs a chain of gates before it builds a
 * PvNewRetainPayInfo.
 */
package com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import app.AppLaunchInfo
import app.InstallSourceUtil
import app.ToastUtil
import app.billing.pricing.BillingProvider
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseEventParams
import app.billing.pricing.PurchaseResultCode
import cashier.isPayMethodUsable
import cashier.PvCashierData
import cashier.PvReturningUsrPayData
import app.charge.ChargeConfigCache
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear
import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGearPayMethod
import com.torbedor.read.welriria.incentive.api.model.PvNewRetainPayInfo
import com.torbedor.read.welriria.incentive.api.model.PvPayMethodInfo
import com.torbedor.read.welriria.incentive.api.model.PvRetainGearConfig
import com.torbedor.read.welriria.incentive.web.business.utils.applyRefundPrices
import com.torbedor.read.welriria.incentive.web.business.utils.applyLocalPrices
import com.torbedor.read.welriria.incentive.web.business.utils.buildPayEvent
import com.torbedor.read.welriria.incentive.web.business.utils.calculateGearDiff
import com.torbedor.read.welriria.incentive.web.business.utils.calculateGearDiffs
import com.torbedor.read.welriria.incentive.web.business.utils.isGearElement
import com.torbedor.read.welriria.incentive.web.business.utils.reportAndApplyLocalPrices
import app.incentive.PayProviderRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.libbase.SoldaTiaUtils
import org.json.JSONObject
import app.billing.pricing.LoadingState
import pay.options.PvPayPageOptions
import pay.options.PvPayPageOptions.Companion.isNoRetention
import pay.options.PvPayPageOptions.Companion.isOnlyShowSubscribe
import pay.retention.RetentionPayConfig
import pay.retention.ReturnUserPayConfig
import app.theme.StringRes2
import app.track.putIfAbsent
import app.cashier.mock.CashierMockData
import app.cashier.mock.CashierUiState
import app.cashier.mock.CashierView
import app.cashier.mock.PvSubscribeRetainGearUiState
import app.cashier.mock.PvSubscribeReturnUsrGearUiState
import app.cashier.mock.PvTitleUiState
import app.cashier.mock.PvRechargeGearUiState
import app.cashier.mock.PvRechargeRetainGearUiState
import app.cashier.mock.PvRechargeReturnUsrGearUiState
import app.cashier.mock.PvSubscribeGearUiState

@Stable
class PvCashierViewModel : ViewModel() {

    /**
     * Only setSchemeId writes this value and only getSchemeId reads it. Every other method here
     * takes the scheme id from cashierData.
     */
    private var schemeId: String? = null

    // 当前收银台页面参数
    private var options: PvPayPageOptions? = null

    /**
     * Both network calls on this repository (cashier route data and returning-user gear data) run
     * inside viewModelScope on Dispatchers.IO.
     */
    private val repo = PvNewCashierRepo() // 收银台数据的仓库类
    /**
     * When no provider is available this is null. Pricing then receives null maps, launchPayment
     * does nothing, and initBillingPurchaseResultCollect returns without collecting.
     */
    val payManager: BillingProvider? = BillingProvider.getProvider()

    // 首次加载收银台数据状态
    private val loadState = MutableStateFlow<LoadState>(LoadState.Loading)
    /**
     * Starts as Loading. requestCashierData emits Loading again and then either Error or
     * NotLoading(true), and resetCashier puts it back to Loading.
     */
    val load: StateFlow<LoadState> = loadState.asStateFlow()

    // 收银台数据
    private val cashierData = mutableStateOf<PvCashierData?>(null)

    // 回流支付数据
    private val returnGearState: MutableState<PvReturningUsrPayData?> = mutableStateOf(null)

    // 等收银台数据就绪后再处理的回流支付数据
    private var pendingReturnPayData: PvReturningUsrPayData? = null

    /**
     * A non-null value means the return-user popup has data to show. onReturnPopupClosed moves its
     * gear into the list and clears it through clearReturnPayData.
     */
    val returnPayState: PvReturningUsrPayData? get() = returnGearState.value

    // 支付结果
    private val mutablePaymentResult = MutableStateFlow<PaymentInfo?>(null)
    /**
     * Holds a successful result whose PaymentInfo is not rechargeType 36 but is sourceType 1060.
     * onPaymentResult sets it whether or not the cashier is visible, and clearPaymentResult resets
     * it.
     */
    val paymentResult: StateFlow<PaymentInfo?> = mutablePaymentResult.asStateFlow()

    // 需要用户确认后再支付的档位
    private val mutableSelectedGear = MutableStateFlow<PvCheckoutGear?>(null)
    /**
     * onGearClick sets this when the chosen pay method is usable for the gear's sourceType.
     * onRechargeConfirmed pays with getCurrentGear(), not with this value, and clearSelectedGear
     * resets it.
     */
    val selectedGear: StateFlow<PvCheckoutGear?> = mutableSelectedGear.asStateFlow()

    // 收银台不可见时待展示的支付结果
    private val mutablePaymentFailure = MutableStateFlow<PaymentInfo?>(null)
    /**
     * onPaymentResult writes a successful result here while the cashier is hidden (except the 1060
     * non-36 case). handlePendingPaymentClose writes the pending result here while the cashier is
     * hidden.
     */
    val paymentFailure: StateFlow<PaymentInfo?> = mutablePaymentFailure.asStateFlow()

    // 待处理的支付结果（等收银台可见或弹窗关闭后回调）
    private var pendingPaymentInfo: PaymentInfo? = null

    // 倒计时结束时间戳 map<schemeId_gearId, endTimeMillis>
    private val countDownEndTimes = mutableMapOf<String, Long>()

    // 支付方式映射：rechargeType -> PvPayMethodInfo
    private var payMethodsByType: Map<Int, PvPayMethodInfo> = emptyMap()

    // 返回键挽留信息
    private val backRetainPayInfo = mutableStateOf<PvNewRetainPayInfo?>(null)
    /**
     * tryHandleBackPress overwrites this on every back press, so a failed match also clears an
     * earlier retention. A non-null value means the back press was intercepted.
     */
    val retainPayInfo: PvNewRetainPayInfo? get() = backRetainPayInfo.value

    // 待处理的挽留信息
    private val pendingRetainInfo = mutableStateOf<PvNewRetainPayInfo?>(null)
    /**
     * Only setPendingRetainInfo writes this and only this getter reads it; no method in this class
     * acts on it.
     */
    val pendingRetainInfoOf: PvNewRetainPayInfo? get() = pendingRetainInfo.value

    // 当前选中的档位
    private val currentGear = mutableStateOf<PvCheckoutGear?>(null)

    // 支付变化有动画
    private val showChangeAnim = mutableStateOf(false)
    /**
     * setRechargeTypeAndAnim turns this on when it switches to a different type with animation
     * requested, and hideChangeAnim turns it off.
     */
    val showChangeAnimOf: Boolean get() = showChangeAnim.value

    // 当前展示挽留档位
    private val retainGear = mutableStateOf<PvCheckoutGear?>(null)

    // 当前回流档位（有值时置顶显示）
    private val returnGear = mutableStateOf<PvCheckoutGear?>(null)
    /**
     * When set, this gear is placed first in retainItems and wins in syncSelectedGear. Outside
     * mock runs it also stops getInterceptBackGear from offering retention.
     */
    val returnGearOf: PvCheckoutGear? get() = returnGear.value

    // 倒计时
    private val countDownMillis = mutableStateOf<Long?>(0L)
    /**
     * Holds the HH:mm:ss text of the retention-gear timer. It is "" when no timer is running,
     * because resetRetainGearTimerState writes "".
     */
    private val countDownText = mutableStateOf("")
    val countDownTextOf: String get() = countDownText.value

    /**
     * There is at most one retention countdown coroutine. startInsertRetainGearCountDown cancels
     * the previous job before it launches a new one.
     */
    private var countDownJob: Job? = null

    // 当前支付方式
    private val rechargeType = mutableStateOf<Int?>(null)
    /**
     * Stays null until a gear is selected. onGearClick looks up key 0 when this is null, and
     * payWithGear passes the value straight to findPayMethodOfGear.
     */
    val rechargeTypeOf: Int? get() = rechargeType.value

    // 是否允许切换支付方式
    private val payChangeAllowed = mutableStateOf(true)
    /**
     * Every internal path sets this to true; only an outside call to setPayChangeAllowed(false)
     * lowers it. While it is false, onGearClick blocks 1060 gears unless the type is 36, and
     * buildPayEvent receives 0 instead of 1.
     */
    val payChangeAllowedOf: Boolean get() = payChangeAllowed.value

    // 回流弹窗是否显示
    private val returnPopupVisible = mutableStateOf(false)
    /**
     * Written only in requestReturningUsrPayData, and only when cashier data was already loaded;
     * it takes the shouldShowReturn value read just before handling.
     */
    val returnPopupVisibleOf: Boolean get() = returnPopupVisible.value

    // 收银台列表的 UI 状态
    val retainItems: List<CashierUiState> by derivedStateOf {
        // derivedStateOf recomputes the list whenever a snapshot state read inside
        // buildRetainItems changes: cashierData, retainGear or returnGear. options is a plain var,
        // so changing options alone does not rebuild the list.
        buildRetainItems()
    }

    /**
     * Plain flags that the UI sets through setReturnPopupShown and setRechargeRetainShown. They
     * last as long as this ViewModel and are not snapshot state.
     */
    private var returnPopupShown = false
    private var rechargeRetainShown = false

    // 标记用户是否点击过支付按钮，点击过后不再显示退出挽留
    private var payClicked = false

    /**
     * Checked in order: a mock case always allows the popup. Then a stored return-dialog time
     * above zero, a popup already shown on this page, or a retention shown in the last 24 hours
     * each block it.
     */
    private val shouldShowReturn: Boolean
        get() {
            // mock_case 调试场景：始终允许显示回流
            val mockCase = options?.extraParams?.get("mock_case")
            if (!mockCase.isNullOrEmpty()) return true

            // ReturnUserPayConfig keeps the time of an earlier return-user dialog, so any positive
            // value blocks the popup on every later page.
            if (ReturnUserPayConfig.getReturnUsrDialogTime() > 0L) {
                // All such debug logs are written only after InstallSourceUtil.sourceResolved
                // becomes true.
                if (InstallSourceUtil.sourceResolved) PvLOG.logDebug("casher_center", "[回流] 该用户曾经显示过 回流用户弹窗")
                return false
            }

            // 当前页已经显示过回流弹窗，不再显示
            if (returnPopupShown) {
                if (InstallSourceUtil.sourceResolved) PvLOG.logDebug("casher_center", "[回流] 当前页已经显示回流用户弹窗")
                return false
            }
            // 24小时内显示过挽留，不显示回流
            if (isRetainShownWithin24h()) {
                if (InstallSourceUtil.sourceResolved) PvLOG.logDebug("casher_center", "[回流] 24小时内显示过 挽留弹窗，不显示回流弹窗")
                return false
            }
            return true
        }


    /**
     * Reads the retention info saved for RETAIN_GEAR_POSITION_PAYPAGE and checks whether now is at
     * most 86,400,000 ms after its saveSPTime. Example: saved at T, checked at T+23h gives true;
     * checked at T+25h gives false. Mock cases and missing info give false.
     */
    private fun isRetainShownWithin24h(): Boolean {
        // mock_case 调试场景排除 24 小时限制
        val mockCase = options?.extraParams?.get("mock_case")
        if (!mockCase.isNullOrEmpty()) return false
        val retainInfo = RetentionPayConfig.getRetainPayInfo("RETAIN_GEAR_POSITION_PAYPAGE")
            ?: return false
        val now = System.currentTimeMillis()
        return now <= retainInfo.saveSPTime + 24 * 60 * 60 * 1000
    }

    private fun setCashierData(data: PvCashierData?) {
        cashierData.value = data
    }

    // 处理收银台回流数据
    private fun handleReturnPayData(returningUsrPayData: PvReturningUsrPayData) {
        // If the popup may show, the data is stored for the popup. Otherwise, if no retention was
        // shown in the last 24 hours, the gear goes straight into the list and is selected without
        // animation. If neither holds, the data is dropped.
        if (shouldShowReturn) {
            setReturnPayState(returningUsrPayData)
        } else if (!isRetainShownWithin24h()) {
            setReturnGear(returningUsrPayData.gear)
            applyReturnGearData(returningUsrPayData.gear, returningUsrPayData.payMethods, false)
        }
        // Always cleared, so each pending payload is handled at most once, whichever branch ran.
        pendingReturnPayData = null
    }

    private fun setCurrentGear(v: PvCheckoutGear?) {
        currentGear.value = v
    }

    private fun setRetainGear(v: PvCheckoutGear?) {
        retainGear.value = v
    }

    private fun setRechargeType(v: Int?) {
        rechargeType.value = v
    }

    private fun setReturnGear(gear: PvCheckoutGear?) {
        returnGear.value = gear
    }

    private fun setReturnPayState(v: PvReturningUsrPayData?) {
        returnGearState.value = v
    }

    private fun setShowChangeAnim(v: Boolean) {
        showChangeAnim.value = v
    }

    private fun setReturnPopupVisible(v: Boolean) {
        returnPopupVisible.value = v
    }

    /**
     * Only the retention timer loop and resetRetainGearTimerState write countDownMillis; this
     * class has no getter for it.
     */
    internal fun setCountDownMillis(v: Long?) {
        countDownMillis.value = v
    }

    internal fun setCountDownText(v: String) {
        countDownText.value = v
    }

    fun setPayChangeAllowed(v: Boolean) {
        payChangeAllowed.value = v
    }

    // 过滤出可支付的档位（gear 需有 payWays；标题需有 mark）
    private fun List<PvCheckoutGear>?.filterPayableGears(): List<PvCheckoutGear>? =
        this?.filter {
            // Keeps "gear" elements only when they have pay ways and title elements only when they
            // have a mark. Any other elementType is dropped, and a null list stays null.
            when (it.elementType) {
                "gear" -> !it.payWays.isNullOrEmpty()
                "recharge_text",
                "sub_recharge_text" -> !it.mark.isNullOrEmpty()

                else -> false
            }
        }

    // 过滤出有支付方式的档位
    private fun List<PvCheckoutGear>?.filterGearsWithPayWays(): List<PvCheckoutGear>? =
        this?.filter {
            // Unlike filterPayableGears, this drops title elements too, so the retention list
            // holds only gear elements that have pay ways.
            if (it.elementType == "gear")
                !it.payWays.isNullOrEmpty()
            else false
        }

    /**
     * applyLocalPrices is called only for its effect on gear, since its result is not used. takeIf
     * turns an empty priceMap into null before it is passed on.
     */
    private fun reportGear(gear: PvCheckoutGear) {
        // 用 BillingProvider 的价格覆盖本地计算价格
        val productPriceMap = payManager?.productPriceMap
        val currencyMap = payManager?.priceMap?.takeIf { it.isNotEmpty() }
        gear.applyLocalPrices(currencyMap, productPriceMap, payManager?.exchangeRateInfo, null)
    }

    /**
     * Rebuilt from scratch on each call: title, recharge and subscribe items in gearList order,
     * then the retention item, then the return item at index 0. Example: [title, 1050 A, 1060 B
     * cycle M] with a 1060 retention gear of cycle M gives [title, A, retainSub]. Adding a 1050
     * return gear R gives [returnR, title, A, retainSub].
     */
    private fun buildRetainItems(): List<CashierUiState> {
        val data = getCashierData()
        val gearList = data?.gearList
        val payableGearList = buildList {
            // 正常档位（标题/单档/订阅）
            gearList?.forEachIndexed { index, gear ->
                var item: CashierUiState? = null
                var info = false
                if (gear.elementType == "recharge_text"
                    || gear.elementType == "sub_recharge_text"
                ) {
                    info = true
                    val mark = gear.mark
                    if (!mark.isNullOrEmpty()) {
                        // index counts every element of gearList, including skipped ones, so only
                        // a title at position 0 gets false as its second argument.
                        item = PvTitleUiState(mark, index != 0)
                    } else {
                        PvLOG.logError(TAG, "【收银台】不支持标题的类型：${gear.sourceType}")
                    }
                } else if (gear.elementType == "gear") {
                    info = true
                    when (gear.sourceType) {
                        1050 -> {
                            item = PvRechargeGearUiState(gear)
                        }

                        1060 -> {
                            item = PvSubscribeGearUiState(gear)
                        }

                        else -> {
                            PvLOG.logError(TAG, "【收银台】不支持档位的类型：${gear.sourceType}")
                        }
                    }
                }
                // info stays false only for an unknown elementType. A known gear element with an
                // unsupported sourceType gets its own log above and is also left out.
                if (!info) {
                    PvLOG.logError(TAG, "【收银台】不支持xxx的类型：${gear.elementType}")
                }
                if (item != null) add(item)
            }
        }.toMutableList()


        // 挽留档位插入列表（不允许挽留时不插入）
        val retainGear = if (options?.let { it.isNoRetention() } == true) null else getRetainGear()
        if (retainGear != null) {
            if (retainGear.sourceType == 1050) {
                // 插到第一个单点档位之前
                val retainItem = PvRechargeRetainGearUiState(retainGear)
                // indexOfFirst returns -1 when there are no recharge items, so the retention item
                // goes to the head of the list; a return item added later still goes above it.
                val insertIndex = payableGearList.indexOfFirst { it is PvRechargeGearUiState }
                payableGearList.add(if (insertIndex < 0) 0 else insertIndex, retainItem)
            } else if (retainGear.sourceType == 1060) {
                // 订阅挽留档位替换同 baseCycle 的默认订阅档位
                val subRetainItem = PvSubscribeRetainGearUiState(retainGear)
                val targetIdx = payableGearList.indexOfFirst {
                    it is PvSubscribeGearUiState && it.gear.baseCycle == retainGear.baseCycle
                }
                // Replacing instead of inserting keeps only one subscribe item per baseCycle in
                // the list.
                if (targetIdx >= 0) {
                    payableGearList[targetIdx] = subRetainItem
                } else {
                    // 无同 baseCycle 时插到第一个订阅项，无订阅项则追加
                    val fallbackIdx = payableGearList.indexOfFirst { it is PvSubscribeGearUiState }
                    if (fallbackIdx >= 0) payableGearList.add(fallbackIdx, subRetainItem)
                    else payableGearList.add(subRetainItem)
                }
            } else {
                PvLOG.logError(TAG, "【收银台】不支持档位的类型：${retainGear.sourceType}")
            }
        }


        // 回流档位固定置顶
        val returnGear = returnGearOf
        // Added last at index 0, so the return item always ends on top. A sourceType other than
        // 1050 or 1060 is skipped without a log.
        if (returnGear != null) {
            when (returnGear.sourceType) {
                1050 -> {
                    payableGearList.add(0, PvRechargeReturnUsrGearUiState(returnGear))
                }
                1060 -> {
                    payableGearList.add(0, PvSubscribeReturnUsrGearUiState(returnGear))
                }
            }
        }

        return payableGearList
    }


    // 清空挽留档位
    internal fun clearRetainGear() {
        // The gear is compared with the current gear before it is cleared, so the code knows
        // whether the retention gear was selected. If it was, syncSelectedGear picks again and now
        // falls back to the return gear, the recommended gear or the first gear. The timer loop
        // calls this when it ends, and onSelectionRemoved calls it too.
        if (getRetainGear() != null) {
            PvLOG.logDebug("casher_center", "清空挽留档位，不再显示了")

            val activeIsRetain = getRetainGear() == getCurrentGear()
            setRetainGear(null)
            resetRetainGearTimerState()
            // 关闭所有弹窗
            PayProviderRouter.payProvider?.dismissAll()

            if (activeIsRetain) {
                syncSelectedGear(getCashierData())
            }
        }
    }

    // 将支付页的挽留档位插入收银台，已存在则跳过
    private suspend fun createInsertRetainGear(options: PvPayPageOptions?, needUpdate: Boolean) {
        // Runs a series of gates, each of which ends the call: a gear already present, no paypage
        // retention info, empty pay ways, null options, a subscribe-only page with a non-1060
        // gear, a countdown of one second or less, or no supported pay method. It depends on
        // payMethodsByType being built first. Surviving gears are priced, saved when needUpdate is
        // true, and published on Main together with the timer.
        val isNoRetention = options?.let { it.isNoRetention() }
        val isOnlyShowSubscribe = options?.let { it.isOnlyShowSubscribe() }
        PvLOG.logDebug("casher_center", "[挽留][插入] createInsertRetainGear 开始 isNoRetention=$isNoRetention isOnlyShowSubscribe=$isOnlyShowSubscribe")
        if (getRetainGear() != null) {
            PvLOG.logDebug("casher_center", "[挽留][插入] 收银台挽留档位已经存在 gearId=${getRetainGear()?.gearId}")
            return
        }

        val mockCase = options?.extraParams?.get("mock_case")

        // The mock path is used only for the cashier_with_retention case; other mock cases go
        // through the provider path, but home and player lookups are skipped.
        val mockRetainGear = if (!mockCase.isNullOrEmpty() && mockCase == "cashier_with_retention") {
            CashierMockData.buildMockCashier(mockCase).retainGearList?.firstOrNull()
        } else null

        val retainPayInfo: PvNewRetainPayInfo
        if (mockRetainGear != null) {
            val schemeId = "mock_scheme_id_$mockCase"
            // Mock retention info always carries these two pay methods and a saveSPTime of now.
            val mockPayMethods = listOf(PvPayMethodInfo("Google Play", 36), PvPayMethodInfo("PayPal", 45))
            retainPayInfo = PvNewRetainPayInfo(
                mockRetainGear,
                schemeId,
                mockPayMethods,
                saveSPTime = System.currentTimeMillis()
            )
        } else {
            // 获取当前的挽留档位
            retainPayInfo = PayProviderRouter.payProvider
                ?.getNewRetainPayInfo("RETAIN_GEAR_POSITION_PAYPAGE")
                ?: return
        }
        val gear = retainPayInfo.gear

        // 首页和播放页的挽留档位
        val gearHome = if (mockCase.isNullOrEmpty()) PayProviderRouter.payProvider
            ?.getNewRetainPayInfo("RETAIN_GEAR_POSITION_HOME")?.gear else null
        val gearPlayer = if (mockCase.isNullOrEmpty()) PayProviderRouter.payProvider
            ?.getNewRetainPayInfo("RETAIN_GEAR_POSITION_PLAYER")?.gear else null


        // A null payWays passes this check. It then filters to null and is stopped by the
        // empty-method check further down.
        if (gear.payWays?.isEmpty() == true) return
        if (options == null) return
        // 当前页只支持订阅时，非订阅挽留档位不展示
        if (options.isOnlyShowSubscribe() && gear.sourceType != 1060) {
            PvLOG.logDebug("casher_center", "[挽留] 不显示挽留档位：当前页只支持订阅类型，当前挽留档位不是订阅类型：$gear")
            setRetainGear(null)
            return
        }
        // 倒计时已结束，不显示
        val countDownSeconds = RetentionPayConfig.getRetentionPurchaseCountDownTime(retainPayInfo.gear.countDown.toLong())
        // countDownSeconds is in seconds (it is multiplied by 1000 below); one second or less left
        // counts as expired.
        if (countDownSeconds <= 1L) {
            PvLOG.logDebug("casher_center", "[挽留] 不显示挽留档位：挽留档位倒计时结束了")
            setRetainGear(null)
            return
        }

        // 只保留收银台支持的支付方式
        val retainPayMethods = gear.payWays?.filter { findPayMethod(it.rechargeType) != null }
        val gearFilter = gear.copy(payWays = retainPayMethods)


        val homeGear = gearHome?.copy(payWays = gearFilter.payWays?.filter { findPayMethod(it.rechargeType) != null })
        val playerGear = gearPlayer?.copy(payWays = gearFilter.payWays?.filter { findPayMethod(it.rechargeType) != null })

        // 支付方式为空，不显示挽留档位
        val retainPayMethodsNullOrEmpty = gearFilter.payWays.isNullOrEmpty()

        if (retainPayMethodsNullOrEmpty) {
            PvLOG.logDebug("casher_center", "[挽留] 不显示挽留档位：支付方式都被过滤了")
            setRetainGear(null)
            return
        }

        val exchangeRateInfo = payManager?.exchangeRateInfo
        reportGear(gearFilter)
        if (homeGear != null) reportGear(homeGear)
        if (playerGear != null) reportGear(playerGear)
        gearFilter.calculateGearDiff(exchangeRate = exchangeRateInfo)
        if (homeGear != null) homeGear.calculateGearDiff(exchangeRate = exchangeRateInfo)
        if (playerGear != null) playerGear.calculateGearDiff(exchangeRate = exchangeRateInfo)

        // 缓存到 SP
        if (needUpdate) {
            RetentionPayConfig.saveRetainPayInfoAt(retainPayInfo.copy(gear = gearFilter), "RETAIN_GEAR_POSITION_PAYPAGE")
            if (homeGear != null) RetentionPayConfig.saveRetainPayInfoAt(retainPayInfo.copy(gear = homeGear), "RETAIN_GEAR_POSITION_HOME")
            if (playerGear != null) RetentionPayConfig.saveRetainPayInfoAt(retainPayInfo.copy(gear = playerGear), "RETAIN_GEAR_POSITION_PLAYER")
        }
        // Callers run this on Dispatchers.IO; setting the gear and starting the timer happen on
        // Main.
        withContext(Dispatchers.Main) {
            setRetainGear(gearFilter)
            PvLOG.logDebug(
                "casher_center",
                "[挽留][插入][结果] 挽留档位成功插入列表 gearId=${gearFilter.gearId} sourceType=${gearFilter.sourceType} 倒计时剩余=${countDownSeconds} 秒"
            )
            // Converts seconds to the millisecond duration the timer expects; for example 90 s
            // becomes 90,000 ms.
            startInsertRetainGearCountDown(countDownSeconds * 1000L)
        }
    }

    // 挽留档位倒计时，结束后清空挽留档位
    private fun startInsertRetainGearCountDown(endTimeMillis: Long) {
        // endTimeMillis is used as a remaining duration, not a timestamp. Each pass publishes the
        // remaining time, waits one second and subtracts 1000.
        countDownJob?.cancel()
        countDownJob = viewModelScope.launch {
            var remainMillis = endTimeMillis
            while (remainMillis > 0L) {
                setCountDownMillis(remainMillis)
                // The division by 1000 rounds down. Example: 2500 shows 00:00:02, then 1500 shows
                // 00:00:01, then 500 shows 00:00:00, and -500 ends the loop.
                setCountDownText(formatCountDown(remainMillis / 1000))
                delay(1000L)
                remainMillis -= 1000L
            }
            // Reached only when the loop runs out. cancel() throws at delay, so a cancelled timer
            // never clears the gear. The job also stops when viewModelScope is cancelled.
            clearRetainGear()
        }
    }

    private fun resetRetainGearTimerState() {
        countDownJob?.cancel()
        countDownJob = null
        countDownMillis.value = 0L
        countDownText.value = ""
    }

    // 选中顺序：回流档位 > 挽留档位 > 推荐档位 > 第一个档位
    private fun syncSelectedGear(data: PvCashierData?) {
        val returnGearValue = returnGearOf
        if (returnGearValue != null) {
            setCurrentGear(returnGearOf)
            setRechargeType(getCurrentGear()?.payWays?.firstOrNull()?.rechargeType)
            setPayChangeAllowed(true)
            return
        }
        val retainGearValue = getRetainGear()
        if (retainGearValue != null) {
            setCurrentGear(getRetainGear())
            setRechargeType(getCurrentGear()?.payWays?.firstOrNull()?.rechargeType)
            setPayChangeAllowed(true)
            return
        }
        // Picks the first gear element with recommend == 1, else the first gear element, else
        // null; title elements are never selected.
        val gears = data?.gearList ?: emptyList()
        val target =
            gears.firstOrNull { it.elementType == "gear" && it.recommend == 1 }
                ?: gears.firstOrNull { it.elementType == "gear" }
        setCurrentGear(target)
        setRechargeType(target?.payWays?.firstOrNull()?.rechargeType)
        setPayChangeAllowed(true)
    }


    // rechargeType -> PvPayMethodInfo 映射
    private fun buildPayMethodMap(list: List<PvPayMethodInfo>?): Map<Int, PvPayMethodInfo> =
        list?.associateBy { it.rechargeType } ?: emptyMap()

    /**
     * Returns the gear's entry for the selected type if there is one, else its first pay way. The
     * result is null only when the gear has no pay ways.
     */
    private fun findPayMethodOfGear(
        gear: PvCheckoutGear,
        selectedRechargeType: Int?
    ): PvCheckoutGearPayMethod? {
        val gearPayMethods: List<PvCheckoutGearPayMethod> = gear.payWays ?: emptyList()

        val selectedRechargeTypeValue = selectedRechargeType
        if (selectedRechargeTypeValue != null) {
            gearPayMethods.firstOrNull { it.rechargeType == selectedRechargeTypeValue }?.let { return it }
        }

        return gearPayMethods.firstOrNull()
    }

    /**
     * 构建支付事件并发起支付调用。
     */
    private fun launchPayment(
        activity: FragmentActivity,
        schemeId: String,
        gear: PvCheckoutGear,
        selectedRechargeType: Int?,
        purchaseEventParams: PurchaseEventParams,
    ) {
        // payClicked is set only after a pay method is found, so a gear without pay ways does not
        // block back-press retention from this path.
        val payMethod = findPayMethodOfGear(gear, selectedRechargeType)
        if (payMethod == null) {
            PvLOG.logError(TAG, "未找到支付方式，无法支付")
            return
        }
        payClicked = true

        // 通过 rechargeType 从缓存 map 获取 payWayName
        val payWayName = findPayMethod(payMethod.rechargeType)?.name

        // payChangeAllowedOf is read when the coroutine runs. A null payManager skips the purchase
        // without any log.
        viewModelScope.launch {
            payManager?.run {
                val buildPayEvent = payMethod.buildPayEvent(
                    gear,
                    schemeId,
                    purchaseEventParams,
                    payWayName ?: "",
                    if (payChangeAllowedOf) 1 else 0
                )
                purchaseProduct(activity, buildPayEvent)
            }
        }
    }


    // 点击充值档位
    fun onGearClick(
        gear: PvCheckoutGear,
        activity: FragmentActivity,
        options: PvPayPageOptions,
        isHalf: Boolean
    ) {
        // Non-gear elements are ignored. payClicked is set before the network check, so even a
        // click without a network blocks back-press retention later.
        if (!gear.isGearElement()) return

        // 标记用户已点支付
        payClicked = true

        // 没有网络
        if (!SoldaTiaUtils.checkNetworkAvailable()) return


        // 订阅档位在不允许切换支付方式时，只能用 Google Play 支付
        if (rechargeTypeOf != 36 && gear.sourceType == 1060) {
            // Only subscription (1060) gears paid with a type other than 36 reach this check.
            if (!payChangeAllowedOf) {
                ToastUtil.showStringRes(StringRes2.subscribe_pay_method_unsupported)
                return
            }
        }


        // 用户选择的支付渠道
        val findPayMethod = findPayMethod(rechargeTypeOf ?: 0)
        val payMethod = findPayMethod

        // If the method exists and isPayMethodUsable reports true for this sourceType, the call
        // ends by publishing the gear on selectedGear. A missing or unusable method falls through
        // to paying at once.
        if (payMethod != null && payMethod.isPayMethodUsable(gear.sourceType)) {
            mutableSelectedGear.value = gear
            return
        }

        payWithGear(gear, isHalf, options, activity)
    }

    /**
     * onGearClick and onRechargeConfirmed pass isHalf as isVipBenefit. It chooses between
     * episode-context purchase params and plain top-up params, which default payForm to
     * play_orderinsert and mine_topup respectively.
     */
    private fun payWithGear(
        item: PvCheckoutGear,
        isVipBenefit: Boolean,
        options: PvPayPageOptions,
        activity: FragmentActivity
    ) {
        // 构建 PurchaseEventParams
        val purchaseEventParams =
            if (isVipBenefit) {
                // Paying for the return gear itself always uses play_discount as payForm and
                // ignores options.payForm.
                val payForm = if (returnGearOf != null && returnGearOf == item) {
                    "play_discount"
                } else {
                    options.payForm ?: "play_orderinsert"
                }
                val ext = JSONObject()
                ext.putIfAbsent("short_play_id", options.lordeRexId)
                ext.putIfAbsent("episode_order", options.lordeRexName)
                // 标记收银台 UI 变体
                ext.putIfAbsent("ui_variant", "combined_single_step")
                // 有 posId 才加
                options.posId.takeIf { it.isNotBlank() }?.let {
                    ext.putIfAbsent("pos_id", it)
                }
                PurchaseEventParams(
                    payForm,
                    ext,
                    options.lordeRexId,
                    options.lordeRexName,
                    options.episodeId,
                    options.episodeOrder
                )
            } else {
                val payForm = options.payForm ?: "mine_topup"
                val ext = JSONObject()

                ext.putIfAbsent("ui_variant", "combined_single_step")
                options.posId.takeIf { it.isNotBlank() }?.let {
                    ext.putIfAbsent("pos_id", it)
                }

                PurchaseEventParams(payForm, ext)
            }


        // The scheme id is "" when cashier data has not loaded. The rechargeTypeOf value at this
        // moment decides the pay method.
        launchPayment(activity, getCashierData()?.schemeId ?: "", item, rechargeTypeOf, purchaseEventParams)
    }


    /**
     * Example: scheme "s1" and gear "g9" give "s1_g9". The same key format is used in
     * updateCountDownTimes, applyReturnGearData and getGearCountDownText.
     */
    private fun buildCountDownKey(schemeId: String, gearId: String): String = "${schemeId}_$gearId"

    /**
     * Keys each scheme's saved end-time map apart in ChargeConfigCache.
     */
    private fun buildEndTimeKey(schemeId: String): String =
        "$KEY_COUNTDOWN_END_TIME_PREFIX$schemeId"

    // 秒数格式化为 HH:mm:ss
    internal fun formatCountDown(totalSeconds: Long): String {
        // Example: 3725 s gives 01:02:05. Hours are not capped, so 360,000 s gives 100:00:00.
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        val hoursText = String.format("%02d", hours)
        val minutesText = String.format("%02d", minutes)
        val secondsText = String.format("%02d", seconds)
        return "$hoursText:$minutesText:$secondsText"
    }

    // null 表示不需要倒计时，"" 表示没有倒计时数据，倒计时结束填充00:00:00
    fun getGearCountDownText(gear: PvCheckoutGear, nowMillis: Long = System.currentTimeMillis()): String? {
        // Returns null when the scheme or gear id is blank or the gear is not a countdown type. It
        // returns "" when no end time is registered and "00:00:00" once expired. Example: an end
        // time 61,500 ms after now gives 61 s and 00:01:01.
        val schemeId = getCashierData()?.schemeId.orEmpty()
        val gearId = gear.gearId.orEmpty()
        if (schemeId.isBlank() || gearId.isBlank() || !gear.isCountDownType()) {
            return null
        }
        val endTimeMillis = countDownEndTimes[buildCountDownKey(schemeId, gearId)] ?: return ""
        // The division rounds toward zero and negative results are raised to 0, so any past end
        // time returns the 00:00:00 branch.
        val remainSeconds = ((endTimeMillis - nowMillis) / 1000).coerceAtLeast(0L)
        if (remainSeconds <= 0L) {
            return "00:00:00"
        }

        return formatCountDown(remainSeconds)
    }


    /**
     * 点击返回键时尝试用挽留拦截，返回 true 表示已拦截
     */
    fun tryHandleBackPress(
        options: PvPayPageOptions,
        backRetainPosition: String
    ): Boolean {
        // Always uses scene_onback_press, so strategy 7 and the page-level no_click_retention
        // config apply. The result is stored before returning true exactly when a match was found.
        PvLOG.logDebug(
            "casher_center",
            "[挽留][入口] tryHandleBackPress 开始 position=$backRetainPosition isVipBenefits=${options.isVipBenefits} isNoRetention=${options.isNoRetention()}"
        )

        val backRetainPayInfo = getInterceptBackGear(
            position = backRetainPosition,
            scene = "scene_onback_press",
            juId = options.lordeRexId.orEmpty(),
            juName = options.lordeRexName.orEmpty(),
            episodeId = options.episodeId.orEmpty(),
            episodeName = options.episodeName.orEmpty(),
            options = options
        )

        setRetainPayInfo(backRetainPayInfo)

        if (retainPayInfo != null) {
            PvLOG.logDebug(
                "casher_center",
                "[挽留][结果] 返回拦截成功 backRetainGear=${retainPayInfo?.gear?.gearId} position=$backRetainPosition scene=SCENE_BACK_PRESS"
            )
            return true
        }
        PvLOG.logDebug("casher_center", "[挽留][结果] 返回不拦截，正常关闭")
        return false
    }

    /**
     * 按场景匹配挽留档位，返回 null 表示不挽留
     */
    fun getInterceptBackGear(
        position: String,
        scene: String = "scene_onback_press",
        juId: String = "",
        juName: String = "",
        episodeId: String = "",
        episodeName: String = "",
        errorCode: Int = 1,
        options: PvPayPageOptions
    ): PvNewRetainPayInfo? {
        // Gates run in order. Mock runs skip the 24-hour, return-expiry, shown-flag, return-gear
        // and payClicked checks. They still obey isNoRetention, need a non-empty retainGearList
        // and need a matching config and gear.
        val isMock = !options.extraParams["mock_case"].isNullOrEmpty()
        PvLOG.logDebug(
            "casher_center",
            "[挽留][入口] getInterceptBackGear position=$position scene=$scene isNoRetention=${options.isNoRetention()} isOnlyShowSubscribe=${options.isOnlyShowSubscribe()} isMock=$isMock"
        )
        if (options.isNoRetention()) {
            PvLOG.logDebug("casher_center", "[挽留][拦截] isNoRetention=true 跳过挽留")
            return null
        }
        if (!isMock && isRetainShownWithin24h()) {
            if (InstallSourceUtil.sourceResolved) PvLOG.logDebug("casher_center", "[挽留] 24小时内显示过挽留弹窗")
            return null
        }
        // A return-user offer that is still counting down blocks all retention.
        if (!isMock && !ReturnUserPayConfig.isReturnUsrPayExpired()) {
            if (InstallSourceUtil.sourceResolved) PvLOG.logDebug("casher_center", "[挽留] 当前有回流弹窗 在倒计时时间段中")
            return null
        }
        if (getCashierData()?.retainGearList.isNullOrEmpty()) {
            if (InstallSourceUtil.sourceResolved) PvLOG.logDebug("casher_center", "[挽留] 没有挽留档位，不显示充值挽留")
            return null
        }
        if (!isMock && (returnPopupShown || rechargeRetainShown)) {
            if (InstallSourceUtil.sourceResolved) PvLOG.logDebug(
                "casher_center",
                "[挽留] 回流弹窗已显示：$returnPopupShown ，充值挽留已显示：$rechargeRetainShown 不再显示挽留弹窗"
            )
            return null
        }
        if (!isMock && returnGearOf != null) {
            if (InstallSourceUtil.sourceResolved) PvLOG.logDebug(
                "casher_center",
                "[挽留] 当前有回流档位显示：$returnGearOf ，不再显示挽留弹窗"
            )
            return null
        }
        // payClicked blocks only the back-press scene; retention after a gear-click payment result
        // can still be offered.
        if (!isMock && payClicked && scene == "scene_onback_press") {
            if (InstallSourceUtil.sourceResolved) PvLOG.logDebug("casher_center", "[挽留] 点击过支付按钮，不再显示 退出挽留弹窗")
            return null
        }

        val strategyScene: Int?
        val retainConfig: PvRetainGearConfig?
        if (scene == "scene_onback_press") {
            // A back press uses strategy scene 7 with the page-level config, not the current
            // gear's list.
            strategyScene = 7
            retainConfig = getCashierData()?.pageRationList?.firstOrNull { it.retentionType == "no_click_retention" }
        } else if (scene == "scene_click_gear") {
            // 非 Google Play 支付一律按支付失败处理
            val retentionType = if (rechargeTypeOf != 36) {
                "retention_type_pay_failed"
            } else {
                // Only payments of type 36 map errorCode through PurchaseResultCode; every other
                // type counts as a failed payment.
                PurchaseResultCode.getRetentionMessage(errorCode)
            }
            // A user cancel uses scene 8 with the current gear's click_retention config, and a
            // failed payment uses scene 9 with pay_fail_retention. Any other message ends with
            // null.
            if (retentionType == "retention_type_usr_cancel") {
                strategyScene = 8
                retainConfig = getCurrentGear()?.gearRetainList?.firstOrNull { it.retentionType == "click_retention" }
            } else if (retentionType == "retention_type_pay_failed") {
                strategyScene = 9
                retainConfig = getCurrentGear()?.gearRetainList?.firstOrNull { it.retentionType == "pay_fail_retention" }
            } else {
                strategyScene = null
                retainConfig = null
            }
        } else {
            strategyScene = null
            retainConfig = null
        }
        if (InstallSourceUtil.sourceResolved) PvLOG.logDebug("casher_center", "[挽留] 当前策略场景：$strategyScene")
        if (strategyScene == null) return null
        if (retainConfig == null) {
            PvLOG.logError("casher_center", "[挽留] 没有对应的挽留配置")
            return null
        }

        // Takes the first retention gear whose id equals the config's targetGearId and that has
        // pay ways. The copy replaces countDown with the config's value, so one gear can carry
        // different timers in different scenes.
        val retainGear = getCashierData()?.retainGearList
            ?.firstOrNull { it.gearId == retainConfig.targetGearId && !it.payWays.isNullOrEmpty() }
            ?.copy(countDown = retainConfig.countDown)

        // A retention gear with benefitType 2 is rejected.
        if (retainGear != null && retainGear.benefitType == 2) {
            PvLOG.logError("casher_center", "[挽留] 当前给到的挽留档位 权益不支持：$retainGear")
            return null
        }
        // On subscribe-only pages a missing gear also ends here, before the later null check.
        if (options.isOnlyShowSubscribe() && (retainGear == null || retainGear.sourceType != 1060)) {
            PvLOG.logError("casher_center", "[挽留] 取到的挽留档位，不是订阅类型， 不支持：$retainGear")
            return null
        }
        if (InstallSourceUtil.sourceResolved) PvLOG.logDebug(TAG, "支付结果状态码：$errorCode \n结果：$retainGear")

        val data = getCashierData() ?: return null
        if (retainGear == null) return null
        val payMethods = data.payMethods
        if (payMethods.isNullOrEmpty()) {
            PvLOG.logDebug("casher_center", "[挽留][结果] payMethods为空，挽留失败")
            return null
        }
        // Scheme id falls back to "". The page's full payMethods list, position, scene and episode
        // fields go into the info, which getInterceptBackGear returns without storing.
        val info = PvNewRetainPayInfo(
            retainGear,
            data.schemeId ?: "",
            payMethods,
            position,
            strategyScene,
            juId,
            juName,
            episodeId,
            episodeName
        )
        PvLOG.logDebug(
            "casher_center",
            "[挽留][结果] 挽留匹配成功 gearId=${retainGear.gearId} sourceType=${retainGear.sourceType} countDown=${retainGear.countDown}s position=$position scene=$strategyScene"
        )
        return info
    }

    fun setRetainPayInfo(info: PvNewRetainPayInfo?) {
        backRetainPayInfo.value = info
    }

    fun setSchemeId(schemeId: String?) {
        this.schemeId = schemeId
    }

    fun getSchemeId(): String? = schemeId

    /**
     * Pays for the current gear, not selectedGear, and does not clear selectedGear;
     * clearSelectedGear does that separately.
     */
    fun onRechargeConfirmed(
        confirmed: Boolean,
        activity: FragmentActivity,
        options: PvPayPageOptions,
        isHalf: Boolean
    ) {
        if (!confirmed) return
        val gear = getCurrentGear() ?: return
        payWithGear(gear, isHalf, options, activity)
    }

    fun hideChangeAnim() {
        setShowChangeAnim(false)
    }

    fun setPendingRetainInfo(info: PvNewRetainPayInfo?) {
        pendingRetainInfo.value = info
    }

    // 记录回流弹窗是否已显示
    fun setReturnPopupShown(shown: Boolean) {
        returnPopupShown = shown
    }

    // 记录充值挽留是否已显示
    fun setRechargeRetainShown(shown: Boolean) {
        rechargeRetainShown = shown
    }


    /**
     * 请求收银台数据
     */
    fun requestCashierData(options: PvPayPageOptions) {
        // options is stored first, so the mock checks in shouldShowReturn and
        // createInsertRetainGear can see it. The rest runs on Dispatchers.IO, and a repeat call
        // starts another independent load.
        this.options = options
        viewModelScope.launch(Dispatchers.IO) {
            loadState.emit(LoadState.Loading)
            PvLOG.logDebug(TAG, "【收银台】请求收银台数据 $options")

            // A failure emits Error and skips the whole onSuccess block, so no state is changed.
            repo.requestCashierRouteData(options).onFailure {
                PvLOG.logErrorWithThrowable(TAG, "【收银台】请求收银台失败 $options", it)
                loadState.emit(LoadState.Error(it))
            }.onSuccess { data ->
                PvLOG.logDebug(
                    "casher_center",
                    "[挽留][数据] 收银台接口返回 pageRationList=${data.pageRationList?.size ?: 0}条 retainGearList=${data.retainGearList?.size ?: 0}条 gearRetainList分布=${data.gearList?.map { "${it.gearId}:${it.gearRetainList?.size ?: 0}" } ?: "无"}"
                )

                if (InstallSourceUtil.sourceResolved) PvLOG.logDebug(
                    TAG,
                    "【收银台】请求收银台成功 $data"
                )

                // 缓存旧收银台数据
                cacheOldCashierData = data
                // The cache stores the raw response before filtering, keyed by options.uuid. It
                // lives in the companion object, so it outlasts this ViewModel.
                cacheOldCashierKey = options.uuid

                // 支付页面类型和上次不一致，先清除缓存
                if (data.showUiStyle != RetentionPayConfig.getCashierUiType()) {
                    RetentionPayConfig.clearAllConfig()
                }
                RetentionPayConfig.saveCashierUiType(data.showUiStyle)

                // 仅订阅模式只保留第一个订阅档位
                val originalGearList = data.gearList.filterPayableGears()
                // Subscribe-only pages keep at most the first 1060 gear element, with titles
                // dropped. If there is none, the list is empty.
                val filteredGearList = if (options.isOnlyShowSubscribe()) {
                    listOfNotNull(originalGearList?.firstOrNull { g -> g.elementType == "gear" && g.sourceType == 1060 })
                } else {
                    originalGearList
                }
                val retainGearList = data.retainGearList.filterGearsWithPayWays()
                val newGearData = data.copy(gearList = filteredGearList, retainGearList = retainGearList)

                // 计算本地价格
                newGearData.reportAndApplyLocalPrices(payManager)

                // 计算差价
                newGearData.calculateGearDiffs(payManager?.exchangeRateInfo)

                // 构建 rechargeType → PvPayMethodInfo 映射
                payMethodsByType = buildPayMethodMap(newGearData.payMethods)

                // 不显示回流弹窗时直接插入回流档位
                val pendingData = pendingReturnPayData
                // This order matters. Pending data that cannot show a popup is applied before
                // retention insertion and syncSelectedGear, so the return gear wins selection.
                // Here applyReturnGearData still sees the previous cashierData, so on a first load
                // its countdown entry is skipped and updateCountDownTimes registers it instead.
                if (pendingData != null && !shouldShowReturn) {
                    PvLOG.logDebug("casher_center", "[回流] pendingReturningUsrPayData： 直接插入档位 ")
                    handleReturnPayData(pendingData)
                }

                // 先插入挽留，再更新 UI 状态
                if (!options.isNoRetention()) {
                    // payMethodsByType was built just above, which the pay-way filter in
                    // createInsertRetainGear needs.
                    createInsertRetainGear(options, needUpdate = true)
                }

                // newGearData is passed in directly because cashierData still holds the old value
                // at this point.
                syncSelectedGear(newGearData)
                // End times are registered before cashierData is published, so the first
                // composition of the list can already show countdown text.
                updateCountDownTimes(newGearData)
                setCashierData(newGearData)

                // 收银台数据写入后再尝试显示回流弹窗
                val pendingPopupData = pendingReturnPayData
                // shouldShowReturn is evaluated again after publishing. Only returnGearState is
                // set here; returnPopupVisible is not changed on this path.
                if (pendingPopupData != null && shouldShowReturn) {
                    PvLOG.logDebug("casher_center", "[回流] pendingReturningUsrPayData： 尝试显示 回流弹窗 ")
                    handleReturnPayData(pendingPopupData)
                }

                // Every success, including one where retention or return handling did nothing,
                // ends with NotLoading(true).
                loadState.emit(LoadState.NotLoading(true))
            }

        }
    }

    /**
     * 请求回流用户支付数据
     */
    fun requestReturningUsrPayData(options: PvPayPageOptions) {
        // Subscribe-only pages never request return-user data.
        if (options.isOnlyShowSubscribe()) {
            PvLOG.logDebug(
                "casher_center",
                "[回流] 打开收银台来自于：${options.payForm} , 或者 跨集解锁，不需要请求回流信息"
            )
            return
        }
        PvLOG.logDebug("casher_center", "[回流] 打开收银台来自于：${options.payForm} requestReturningUsrPayData ")
        viewModelScope.launch(Dispatchers.IO) {
            // The mock_case value is passed to the repository as it is; it is null outside mock
            // runs.
            val result = repo.requestReturnUsrGearData(options.extraParams["mock_case"])
            result.exceptionOrNull()?.let {
                PvLOG.logErrorWithThrowable("casher_center", "[回流] 支付信息请求失败", it)
            }
            result.onSuccess { data ->
                PvLOG.logInfo("casher_center", "[回流] 支付信息请求成功：$data")
                // The offer is used only when it has a positive countdown and at least one pay
                // method.
                if (data.countDown > 0 && !data.payMethods.isNullOrEmpty()) {
                    // 只保留有优惠的支付方式
                    val discountPayWays = data.gear.payWays?.filter { it.basePrice > it.realPrice } ?: emptyList()
                    if (discountPayWays.isNotEmpty() && data.gear.isGearElement()
                        && (data.gear.sourceType == 1050 || data.gear.sourceType == 1060)
                    ) {
                        // The copy forces elementType gear and markType 3 and takes the response's
                        // countdown.
                        val gear = data.gear.copy(
                            elementType = "gear",
                            markType = 3,
                            countDown = data.countDown,
                            payWays = discountPayWays
                        )
                        // Prices are applied in this order: local prices, then refund prices, then
                        // the diff with the first argument true.
                        reportGear(gear)
                        gear.applyRefundPrices(payManager)
                        gear.calculateGearDiff(true, payManager?.exchangeRateInfo)
                        // 只保留本地展示价低于原价的支付方式
                        val validPayWays = gear.payWays?.filter {
                            val localPriceInfo = it.localPriceInfo
                            localPriceInfo != null && localPriceInfo.real < localPriceInfo.origin
                        }
                        if (!validPayWays.isNullOrEmpty()) {
                            // filter keeps the same pay-way objects, so blanking diffLocal changes
                            // the ways that end up in returnPayData.
                            if (validPayWays.none { it.rechargeType == 36 }) {
                                PvLOG.logDebug("casher_center", "[回流] 过滤后无官方支付方式，清空所有差价")
                                validPayWays.forEach { it.diffLocal = "" }
                            }
                            val returnPayData = data.copy(gear = gear.copy(payWays = validPayWays))
                            // If cashier data is not ready, the offer waits in
                            // pendingReturnPayData for requestCashierData. A newer offer replaces
                            // an older one still waiting.
                            if (getCashierData() == null) {
                                // 收银台数据未就绪，等加载完成后处理
                                PvLOG.logDebug("casher_center", "[回流] 延迟处理： $gear")
                                pendingReturnPayData = returnPayData
                            } else {
                                withContext(Dispatchers.Main) {
                                    // showPopup is captured before handling, so it matches the
                                    // branch that handleReturnPayData takes.
                                    val showPopup = shouldShowReturn
                                    handleReturnPayData(returnPayData)
                                    setReturnPopupVisible(showPopup)
                                }
                            }
                        } else {
                            PvLOG.logDebug(
                                "casher_center",
                                "[回流] 最终校验失败：无有效支付方式（real >= origin），不显示回流"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 收集支付结果
     */
    fun initBillingPurchaseResultCollect(options: PvPayPageOptions, screenOwner: CashierView) {
        // Only LoadingState.Result values are handled, and a result counts as success only when
        // isOrderStatusPollOk. Failures are logged before onPaymentResult runs. The collector
        // lasts as long as viewModelScope.
        viewModelScope.launch {
            val purchaseResults = payManager?.productFlow ?: return@launch
            purchaseResults.collect { result ->
                if (result !is LoadingState.Result) return@collect
                val success = result.status.isOrderStatusPollOk
                if (!success) {
                    logPayFailure(options, result.status, result.paymentInfo)
                }
                onPaymentResult(success, result.paymentInfo, screenOwner)
            }
        }
    }

    /**
     * 挽留档位插入收银台列表并选中
     */
    fun tryInsertRetainGearToUiList(options: PvPayPageOptions?) {
        // Skips when a retention gear already exists. Otherwise it builds the gear on IO without
        // saving it and selects it with the change animation.
        if (getRetainGear() != null) {
            PvLOG.logDebug(
                "casher_center",
                "[挽留] 尝试向收银台插入挽留档位，当前已经有挽留档位插入了，不再执行"
            )
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            createInsertRetainGear(options, false)
            getRetainGear()?.let { showRetainGear(it, true) }
        }
    }

    fun getRetainGear() = retainGear.value

    fun getCurrentGear() = currentGear.value

    /**
     * Used for both retention and return gears. It keeps the current pay type if the gear supports
     * it and otherwise switches to the gear's first pay way. Example: current 45 with gear ways
     * [36] switches to 36.
     */
    fun showRetainGear(gear: PvCheckoutGear, showChangeAnim: Boolean = true) {
        setCurrentGear(gear)
        val originType = rechargeTypeOf
        val hasPayMethod = gear.payWays?.any { it.rechargeType == originType } == true
        if (!hasPayMethod) {
            val cashierPayTypes = gear.payWays?.firstOrNull()
            cashierPayTypes?.rechargeType?.let {
                setRechargeTypeAndAnim(it, showChangeAnim)
            }
        }
    }

    /**
     * 显示回流档位并选中，记录回流倒计时
     */
    private fun applyReturnGearData(gear: PvCheckoutGear, payMethods: List<PvPayMethodInfo>?, isNotify: Boolean) {

        // Callers set returnGear just before this, so the log shows the gear being applied.
        PvLOG.logDebug("casher_center", "[回流] 回流档位 被赋值：$returnGearOf")

        // 选中回流档位
        showRetainGear(gear, isNotify)

        // 将回流携带的 payMethods 合并到 payMethodsByType
        val methodMap = buildPayMethodMap(payMethods)
        // With Map plus, entries from the right side win, so return-user methods replace existing
        // entries with the same rechargeType.
        if (methodMap.isNotEmpty()) {
            payMethodsByType = payMethodsByType + methodMap
        }

        // 倒计时
        val schemeId = getCashierData()?.schemeId.orEmpty()
        val gearId = gear.gearId.orEmpty()
        val countDown = gear.countDown
        // The end time comes from the stored return-user expiry, not from gear.countDown, which
        // only has to be positive here.
        if (schemeId.isNotBlank() && gearId.isNotBlank() && countDown > 0) {
            val key = buildCountDownKey(schemeId, gearId)
            countDownEndTimes[key] = ReturnUserPayConfig.getReturnUsrExpiredTime()
        }
    }

    /**
     * 回流弹窗关闭后插入回流档位
     */
    fun onReturnPopupClosed() {
        // The gear is moved into the list only when both gear and payMethods are present. Popup
        // data is cleared either way.
        PvLOG.logDebug("casher_center", "[回流] 回流弹窗关闭了：$returnPayState ")
        val gear = returnPayState?.gear
        val payMethods = returnPayState?.payMethods
        if (gear != null && payMethods != null) {
            setReturnGear(gear)
            applyReturnGearData(gear, payMethods, true)
        }
        clearReturnPayData()
    }

    fun findPayMethod(rechargeType: Int): PvPayMethodInfo? = payMethodsByType[rechargeType]

    /**
     * Does nothing when the type is unchanged. Any real change also re-allows pay changes, and the
     * animation flag is optional.
     */
    fun setRechargeTypeAndAnim(rechargeType: Int, needShowAnim: Boolean = true) {
        val originType = rechargeTypeOf
        if (originType != null && originType == rechargeType) return
        setRechargeType(rechargeType)
        setPayChangeAllowed(true)
        if (needShowAnim) setShowChangeAnim(true)
    }


    /**
     * 选择其他档位时清空挽留档位或回流倒计时
     */
    fun onSelectionRemoved() {
        // If the retention gear is selected it is cleared entirely. If the return gear is
        // selected, only its stored expiry is cleared and the gear stays in the list.
        if (getCurrentGear() == getRetainGear()) {
            clearRetainGear()
        } else if (getCurrentGear() == returnGearOf) {
            ReturnUserPayConfig.clearReturnUsrExpiredTime()
        }

    }

    // 清空支付结果
    fun clearPaymentResult() {
        mutablePaymentResult.value = null
    }


    /**
     * 记录支付失败诊断日志。
     */
    private fun logPayFailure(
        options: PvPayPageOptions,
        purchaseResultCode: PurchaseResultCode,
        paymentInfo: PaymentInfo
    ) {
        // googleStatusCode and network availability are logged with the page options to help
        // diagnose a failed payment.
        val code = purchaseResultCode.code
        val msg = purchaseResultCode.msg
        val gpCode = purchaseResultCode.googleStatusCode
        val payForm = options.payForm
        val application = AppLaunchInfo.getContext()
        PvLOG.logError(
            "cashier_pay_diagnosis",
            "pay failed, code=$code, msg=$msg, googleStatusCode=$gpCode, " +
                    "payForm=$payForm, network=${SoldaTiaUtils.isNetworkAvailable(application)}, " +
                    "lordeRexId=${options.lordeRexId}, episodeId=${options.episodeId}, " +
                    "episodeOrder=${options.episodeOrder}, startOrder=${options.startOrder}, " +
                    "price=${options.price}, posId=${options.posId}, paymentInfo=$paymentInfo"
        )
    }

    fun clearPaymentFailure() {
        mutablePaymentFailure.value = null
    }

    /**
     * Visible cashier: failures, and successes other than the 1060 non-36 case, call onPayResult
     * at once. Hidden cashier: failures still call onPayResult, while successes are parked in
     * pendingPaymentInfo and published on paymentResult or paymentFailure.
     */
    fun onPaymentResult(
        success: Boolean,
        paymentInfo: PaymentInfo,
        screenOwner: CashierView
    ) {
        if (screenOwner.isCashierVisible) {
            if (success) {
                if (!paymentInfo.isRechargeType36() && paymentInfo.isSourceType1060()) {
                    pendingPaymentInfo = paymentInfo
                    mutablePaymentResult.value = paymentInfo
                } else {
                    screenOwner.onPayResult(true, paymentInfo)
                }
            } else {
                screenOwner.onPayResult(false, paymentInfo)
            }
        } else if (success) {
            // 收银台被遮挡：缓存结果，用户回到收银台时再处理
            if (!paymentInfo.isRechargeType36() && paymentInfo.isSourceType1060()) {
                pendingPaymentInfo = paymentInfo
                mutablePaymentResult.value = paymentInfo
            } else {
                pendingPaymentInfo = paymentInfo
                mutablePaymentFailure.value = paymentInfo
            }
        } else {
            screenOwner.onPayResult(false, paymentInfo)
        }
    }

    /**
     * 取出待处理支付结果，收银台不可见时回调并重新请求收银台数据。
     */
    fun handlePendingPayment(screenOwner: CashierView) {
        // The pending value is taken and cleared in both cases. Only a hidden cashier reports
        // success and reloads cashier data with the screen's options.
        val paymentInfo = pendingPaymentInfo ?: return
        pendingPaymentInfo = null
        if (!screenOwner.isCashierVisible) {
            screenOwner.onPayResult(true, paymentInfo)
            screenOwner.options?.let { requestCashierData(it) }
        }
    }

    /**
     * 收银台可见时直接回调待处理支付结果，否则等待用户回到收银台。
     */
    fun handlePendingPaymentClose(screenOwner: CashierView) {
        // Unlike handlePendingPayment, a hidden cashier keeps the pending value and republishes it
        // on paymentFailure.
        val paymentInfo = pendingPaymentInfo ?: return
        if (!screenOwner.isCashierVisible) {
            mutablePaymentFailure.value = paymentInfo
        } else {
            pendingPaymentInfo = null
            screenOwner.onPayResult(true, paymentInfo)
        }
    }

    fun clearReturnPayData() {
        setReturnPayState(null)
    }

    fun getCashierData(): PvCashierData? = cashierData.value


    /**
     * 保存倒计时状态到持久缓存，下次进收银台可恢复剩余时间。
     */
    fun saveCountDownState() {
        // updateCountDownTimes restores this map only when the saved scheme id equals the newly
        // loaded one.
        val schemeId = getCashierData()?.schemeId.orEmpty()
        if (schemeId.isBlank()) return
        ChargeConfigCache.putString(KEY_COUNTDOWN_SCHEME_ID, schemeId)
        ChargeConfigCache.putChargeMap(buildEndTimeKey(schemeId), countDownEndTimes)
    }

    /**
     * 清除待确认的档位。
     */
    fun clearSelectedGear() {
        mutableSelectedGear.value = null
    }

    /**
     * 更新倒计时 end time map。
     */
    private fun updateCountDownTimes(data: PvCashierData?) {
        // A blank scheme clears all end times. A changed scheme deletes the old saved map. Entries
        // already in memory are never overwritten, so a reload in the same ViewModel keeps its
        // timers. Example: countDown 600 with no valid cache at now N gives N + 600,000.
        val schemeId = data?.schemeId.orEmpty()
        if (schemeId.isBlank()) {
            countDownEndTimes.clear()
            return
        }

        val cachedSchemeId = ChargeConfigCache.getString(KEY_COUNTDOWN_SCHEME_ID, "").orEmpty()
        // scheme 变更时清除旧的缓存
        if (cachedSchemeId.isNotBlank() && cachedSchemeId != schemeId) {
            ChargeConfigCache.remove(buildEndTimeKey(cachedSchemeId))
        }

        val savedCountDownMap =
            if (cachedSchemeId == schemeId) ChargeConfigCache.getChargeMap(buildEndTimeKey(schemeId))
                .orEmpty() else emptyMap()
        val now = System.currentTimeMillis()
        data?.gearList.orEmpty()
            .filter { it.elementType == "gear" && it.isCountDownType() }
            .forEach { gear ->
                val gearId = gear.gearId.orEmpty()
                if (gearId.isBlank()) return@forEach
                val countDownKey = buildCountDownKey(schemeId, gearId)
                // 缓存值有效（> now）则沿用，否则重置为 now + countDown
                val cachedEndTime = savedCountDownMap[countDownKey] ?: 0L
                // A saved end time is used only while still in the future; an expired one restarts
                // the full countdown.
                val endTime = if (cachedEndTime > now) cachedEndTime
                else now + gear.countDown * 1000L
                if (!countDownEndTimes.containsKey(countDownKey)) {
                    countDownEndTimes[countDownKey] = endTime
                }
            }
        // 注册回流档位倒计时
        val returnGearId = returnGearOf?.gearId.orEmpty()
        // The return gear entry is always rewritten with the current return-user expiry, unlike
        // the normal gear entries.
        if (returnGearOf != null && schemeId.isNotBlank() && returnGearId.isNotEmpty()) {
            countDownEndTimes[buildCountDownKey(schemeId, returnGearId)] =
                ReturnUserPayConfig.getReturnUsrExpiredTime()
        }
    }

    fun clearCache() {
        resetCacheData()
    }

    /**
     * Clears only the shared companion cache and the load state. Gears, timers and payment state
     * in this instance stay as they are.
     */
    fun resetCashier() {
        viewModelScope.launch {
            clearCache()
            loadState.emit(LoadState.Loading)
        }
    }


    companion object {

        private const val TAG = "PvCashierViewModel"

        private const val KEY_COUNTDOWN_SCHEME_ID = "key_compose_countdown_scheme_id"
        private const val KEY_COUNTDOWN_END_TIME_PREFIX = "key_compose_countdown_end_time_"

        /**
         * These companion fields are shared by every instance and are written from the IO
         * coroutine in requestCashierData.
         */
        private var cacheOldCashierData: PvCashierData? = null

        private var cacheOldCashierKey: String? = null

        /**
         * 获取缓存的旧收银台数据。
         */
        fun getCacheOldCashierData(key: String): PvCashierData? {
            PvLOG.logDebug(TAG, "getCacheOldCashierData:" + key)
            if (cacheOldCashierKey == key) return cacheOldCashierData
            return null
        }

        /**
         * 清空 cache 的数据
         */
        fun resetCacheData() {
            PvLOG.logDebug(TAG, "resetCacheData")
            cacheOldCashierData = null
            cacheOldCashierKey = null
        }
    }

}
