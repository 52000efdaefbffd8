/*
 * Turns a cashier result into the rows of a payment page and starts purchases through the billing
 * provider. loadData and loadHalfData run four steps in order on the IO dispatcher: packageData
 * prices and filters the data, then selectDefaultRechargeType, updateCashierData and
 * buildPayItemsList follow. The row builder therefore reads stored, filtered data and an already
 * chosen recharge type. The state these methods share is cashierData, selectedRechargeType,
 * selectedGear and the backing row list, which only replacePayItems and removeItemAt change, each
 * posting a snapshot. getRetentionPayDataFor decides whether a retention offer applies, and
 * showRetentionPayGear puts that gear into cloned rows before publishing.
 */
package com.torbedor.read.welriria.incentive.web.business.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.DebugConfig
import app.MainThreadHandler
import app.billing.pricing.BillingProvider
import app.billing.pricing.ExchangeRate
import app.billing.pricing.PurchaseEventParams
import app.billing.pricing.PaymentInfo
import app.billing.pricing.PurchaseResultCode
import cashier.PvCashierListResult
import cashier.PvRecharge
import cashier.PvWallet
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.api.bean.PvRetentionPayData
import com.torbedor.read.welriria.incentive.api.model.PvCashierPaymentMethod
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.api.model.PvRetainStrategy
import com.torbedor.read.welriria.incentive.web.business.base.bean.PvPayInfoItem
import com.torbedor.read.welriria.incentive.web.business.pay.PaymentMethodList
import app.incentive.PayProviderRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import payment.gear.getPaymentChannelName
import payment.gear.getSkuCode
import payment.gear.getSkuCodeWithPlan
import payment.gear.toRechargeRequest
import dradarel.PvPayListResultTrace
import dradarel.PvPayTrace
import app.pricing.PriceParser
import app.pricing.ListenerAdapter
import report.ErrorReporter
import pay.retention.RetentionPayConfig
import pay.retention.ReturnUserPayConfig

/**
 * Coroutines started by loadData, loadHalfData, pay, getLocalPrice and initPayViewModel run in
 * viewModelScope, so they are cancelled when the ViewModel is cleared.
 */
class PvPayViewModel : ViewModel() {
    /**
     * Backing row list. replacePayItems replaces its contents wholesale and removeItemAt shrinks
     * it, and each of them posts a copy to payInfoItemsData.
     */
    private val payInfoItemsList = mutableListOf<PvPayInfoItem>()
    /**
     * Returns the backing list object itself rather than a copy. A reference held by a caller
     * therefore reflects later clear/addAll calls, unlike the snapshots delivered through
     * payInfoItemsData.
     */
    val payInfoItems: List<PvPayInfoItem> get() = payInfoItemsList

    /**
     * Read once when the ViewModel is constructed and may be null. Every use goes through ?., so
     * without a provider, price loading, purchases and product-flow collection silently do
     * nothing.
     */
    val payService = BillingProvider.getProvider()

    private val _payInfoItemsData = MutableLiveData<List<PvPayInfoItem>>()
    val payInfoItemsData: LiveData<List<PvPayInfoItem>> = _payInfoItemsData

    /**
     * Internal, so other code in the module can post states directly. The loaders use postValue
     * because they run off the main thread, and LiveData may merge quick successive posts, so an
     * observer can miss LoadingState.
     */
    internal val _viewState = MutableLiveData<ViewState>()
    val viewState: LiveData<ViewState> = _viewState

    /**
     * Only switchRechargeType posts here. The initial choice made by selectDefaultRechargeType is
     * stored but never posted to this LiveData.
     */
    private val _selectedRechargeTypeData = MutableLiveData<Int>()
    val selectedRechargeTypeData: LiveData<Int> = _selectedRechargeTypeData

    // 标记是否已展示过充值挽留
    private var rechargeRetainShown: Boolean = false

    // 当前选中的档位
    var selectedGear: PvGear? = null
        /**
         * Only pay assigns this, so it is the gear of the last purchase attempt, and null means no
         * purchase was started. findRetainGear, getSceneSourceType and the back-press branch of
         * getRetentionPayDataFor all depend on it.
         */
        private set

    // 当前选中的支付项
    private var selectedPayInfoItem: PvPayInfoItem? = null

    // 标记是否已展示过价格提示弹窗
    private var priceDialogShown: Boolean = false
    // 缓存当前的PvCashierListResult数据
    private var cashierData: PvCashierListResult? = null

    /**
     * Null until selectDefaultRechargeType runs. buildPayItemsList and getSelectedRecharge fall
     * back to the first recharge when this is null or no longer present in the list.
     */
    private var selectedRechargeType: Int? = null
    /**
     * switchRechargeType invokes this just before changing the type, and only when the new type
     * exists in rechargeList.
     */
    private var selectionCallback: (() -> Unit)? = null

    /**
     * buildPayItemsList resets this to true on each run. pay sends 1 for non-official gears only
     * while it is true, so clearing it affects purchases until the rows are next rebuilt.
     */
    var retainEnabled: Boolean = true

    /**
     * 当前 schemeId 状态流
     * - 当接口返回的 schemeId 发生变化时，会自动更新并通知所有收集者
     */
    private val _schemeIdState = MutableStateFlow<String?>(null)
    /**
     * Read-only view handed to collectors. It changes only when updateCashierData calls
     * updateSchemeId.
     */
    val schemeIdState: StateFlow<String?> = _schemeIdState.asStateFlow()

    /**
     * The loaders post LoadingState, and updateCashierData posts the other three states.
     * EmptyState needs null data without isLoadError, which neither loader in this class passes.
     */
    sealed class ViewState {
        data object LoadingState : ViewState()
        data object SuccessState : ViewState()
        data object EmptyState : ViewState()
        data object ErrorState : ViewState()
    }

    companion object

    /**
     * filterRechargeList produces one entry per input recharge, in input order, and recharge is
     * null when that recharge was dropped. serverEmptyGear and filteredByPrice are never both
     * true, and both are false for a kept recharge.
     */
    private data class PvFilterResult(
        val recharge: PvRecharge?,
        val originalGearCount: Int,
        val filteredGearCount: Int,
        val serverEmptyGear: Boolean,
        val filteredByPrice: Boolean
    )

    /**
     * Read by getRetentionPayDataFor. While it is true, that method returns null.
     */
    fun setRechargeRetainShown(shown: Boolean) {
        rechargeRetainShown = shown
    }

    /**
     * While this is true, both getRetainPopupGear and getRetentionPayDataFor return null.
     */
    fun setPriceDialogShown(shown: Boolean) {
        priceDialogShown = shown
    }

    /**
     * 更新收银台数据
     * @param newData 新的收银台数据
     * @param isLoadError 是否加载失败
     */
    internal fun updateCashierData(newData: PvCashierListResult?, isLoadError: Boolean = false) {
        // 保存原始数据
        cashierData = newData

        // schemeId and cashierData are stored before the state is posted. An observer that reacts
        // to SuccessState therefore already reads the new data through getSchemeId and
        // rechargeList.
        updateSchemeId(newData?.schemeId)

        // isLoadError takes priority: a non-null result passed with isLoadError=true still ends in
        // ErrorState.
        val state = when {
            isLoadError -> ViewState.ErrorState
            newData == null -> ViewState.EmptyState
            else -> ViewState.SuccessState
        }
        _viewState.postValue(state)
    }

    /**
     * 更新支付项列表
     * @param isVipBenefits 是否为权益弹窗类型
     * @return 是否有有效档位
     */
    internal fun buildPayItemsList(originData: PvCashierListResult, isVipBenefits: Boolean): Boolean {
        //支付方式列表
        retainEnabled = true
        // When called from loadData, loadHalfData or switchRechargeType, this data has already
        // gone through packageData. rechargeList then holds only recharges that survived
        // filtering.
        val rechargeList = originData.rechargeList ?: emptyList()

        // 只找当前支付方式，如果没有，则找第一个
        val curRecharge = selectedRechargeType
            ?.let { id -> rechargeList.firstOrNull { it.rechargeType == id } }
            ?: rechargeList.firstOrNull()

        // Without any recharge, the method returns before replacePayItems, so rows from the
        // previous build stay visible. The VIP layout instead continues with curRecharge null and
        // shows only its fixed rows plus the fallback clause.
        if (curRecharge == null && !isVipBenefits) {
            PvLOG.logError("PvPayViewModel", "没有可用的支付方式")
            return false
        }
        val curRechargeGearList = curRecharge?.gearList
        //是否有有效档位
        var hasValidSelectedGear = false

        // Rows are collected in a fresh list and swapped in at the end, so observers never see a
        // half-built layout from this method. hasValidSelectedGear above is set only in the
        // non-VIP branch, so the VIP layout always returns false.
        val payItems = mutableListOf<PvPayInfoItem>()

        // VIP rows are added in this order: 12, 15 (only with more than one recharge), 9 as a
        // container of gear rows, 13, 14 and finally 16 below.
        if (isVipBenefits) {
            //标题
            payItems.add(PvPayInfoItem(12, originData))

            //支付列表
            if (rechargeList.size > 1 && curRecharge != null) {
                payItems.add(
                    PvPayInfoItem(
                        15,
                        PaymentMethodList.toPaymentMethods(
                            rechargeList,
                            curRecharge.rechargeType
                        )
                    )
                )
            }

            // Counted on the unfiltered gear list. With exactly one gear, every kept row gets -2,
            // otherwise -1, even when filtering leaves a single row.
            val gearSize = curRecharge?.gearList?.size

            //档位列表（仅保留有本地价格的 1060 档位，并按顺序编号）
            var uiPos = 1
            // Keeps only source_type 1060 gears that have a local price and writes uiPos onto each
            // gear object in kept order. For example, gears [1060 priced, 1050, 1060 priced] get
            // uiPos 1 and 2, and the 1050 gear is dropped.
            val gearList = curRecharge?.gearList?.mapNotNull { gear ->
                if (!gear.local_price.isNullOrEmpty() && gear.source_type == 1060) {
                    gear.uiPos = uiPos++
                    PvPayInfoItem(gear.source_type, if (gearSize == 1) -2 else -1, gear)
                } else {
                    null
                }
            }?.toMutableList()
            // If no kept row arrived selected, the first one is selected, so the container never
            // starts without a choice. An empty result adds no container row at all.
            if (!gearList.isNullOrEmpty()) {
                if (gearList.firstOrNull { it.isSelect } == null) {
                    gearList.firstOrNull()?.isSelect = true
                }
                payItems.add(
                    PvPayInfoItem(
                        9,
                        gearList
                    )
                )
            }

            //自动续费说明
            payItems.add(PvPayInfoItem(13, originData))

            //短剧试看列表（至少6个）
            val shortList = originData.ixdaTraList ?: emptyList()
            // The row of type 14 needs at least six entries. With five or fewer it is omitted
            // entirely.
            if (shortList.size >= 6) {
                payItems.add(PvPayInfoItem(14, shortList))
            }
        } else {
            //档位
            curRechargeGearList?.let { gearList ->
                gearList.forEach { gear ->
                    when (gear.gear_style) {
                        // Styles 0 and 1 are added only when they have a local price, and they are
                        // the only rows that make the method return true. Style 66 rows are added
                        // even without a price, and every other style is dropped.
                        0,
                        1 -> {
                            if (!gear.local_price.isNullOrEmpty()) {
                                val item = PvPayInfoItem(
                                    gear.source_type,
                                    gear.gear_style,
                                    gear
                                )
                                payItems.add(item)
                                hasValidSelectedGear = true
                            }
                        }

                        66 -> {
                            payItems.add(PvPayInfoItem(gear_style = gear.gear_style, data = gear))
                        }
                    }
                }
            }

            //推荐档位
            if (originData.playerRecommendGear != null) {
                // The recommended gear appears only under its own recharge type, and only when no
                // PAYPAGE retention gear was saved in the last 24 hours. It then becomes the only
                // selected row and is inserted at index 0.
                val playerRecommendGear = originData.playerRecommendGear
                if (playerRecommendGear?.rechargeType == curRecharge?.rechargeType) {
                    val gear = originData.playerRecommendGear
                    // Computed from the same cashierData. It turns false once priceDialogShown is
                    // set, once ReturnUserPayConfig records a dialog time, or when a PAYPAGE
                    // retention is recent.
                    var needShowPriceAnim = getRetainPopupGear() != null
                    val isRetainShowPayPage = isRetainShownRecently("RETAIN_GEAR_POSITION_PAYPAGE")
                    if (gear != null && !isRetainShowPayPage) {//24小时内没有保存的支付页挽留档位时显示
                        payItems.forEach { it.isSelect = false }
                        val payInfoItem = PvPayInfoItem(gear)
                        payInfoItem.needShowPriceAnim = needShowPriceAnim
                        // The row type depends only on source_type: 1050 gives 19, and anything
                        // else, 1060 included, gives 20.
                        payInfoItem.type = if (gear.source_type == 1050) {
                                    19
                                } else {
                                    20
                                }
                        payInfoItem.isSelect = true
                        payItems.add(0, payInfoItem)
                    }
                }
            }

            // 官方支付且有有效档位时，插入支付页挽留档位
            if (hasValidSelectedGear && curRecharge?.rechargeType == 36) {
                // Runs on the fresh list before it is published, so any retention row goes out
                // with the first post rather than in a second update.
                insertRetainIntoList(payItems, isVipBenefits)
            }
        }

        //底部协议文案
        if (isVipBenefits) {
            // 底部协议文案必须基于当前选择（tab）解析
            val curClause = curRecharge?.clause
                ?.takeIf { it.isNotEmpty() }
                ?: getFallbackTitle()
            // The VIP clause prefers the current recharge's non-empty clause, then
            // cashierData.clause, and adds no row when both are empty. The non-VIP branch has no
            // such fallback.
            if (curClause.isNotEmpty()) {
                payItems.add(
                    PvPayInfoItem(
                        16,
                        curClause
                    )
                )
            }
        } else {
            curRecharge?.clause?.takeIf { it.isNotEmpty() }?.let {
                payItems += PvPayInfoItem(6, it)
            }
        }

        replacePayItems(payItems)
        return hasValidSelectedGear
    }

    /**
     * 替换当前支付项列表
     * @param newItems 新的支付项列表
     */
    internal fun replacePayItems(newItems: List<PvPayInfoItem>) {
        // clear and addAll change the contents in place, so the list object exposed by
        // payInfoItems stays the same instance.
        payInfoItemsList.clear()
        payInfoItemsList.addAll(newItems)
        postPayItems()
    }

    /**
     * 更新当前的 schemeId
     * - 若新值与当前值不同，会触发状态更新
     * @param newSchemeId 新的档位标识
     */
    private fun updateSchemeId(newSchemeId: String?) {
        // Compared first so the log line is written only on a real change. The StateFlow itself
        // would ignore an equal value anyway.
        val oldSchemeId = _schemeIdState.value
        if (oldSchemeId != newSchemeId) {
            _schemeIdState.value = newSchemeId
            PvLOG.logDebug("PvPayViewModel", "schemeId 变化: $oldSchemeId -> $newSchemeId")
        }
    }

    /**
     * Falls back to a default-constructed wallet, so getRetainCountSum works before any data is
     * loaded.
     */
    private fun getWalletOrDefault(): PvWallet {
        return cashierData?.wallet ?: PvWallet()
    }

    private fun getDefaultStrategy(): PvRetainStrategy? = cashierData?.retainStrategy

    private fun getRepurchaseStrategy(): PvRetainStrategy? = cashierData?.recommendStrategy

    /**
     * Only scene_repeat_purchase_sub uses recommendStrategy. Every other scene, unknown ones
     * included, uses retainStrategy.
     */
    private fun getRetainStrategy(scene: String): PvRetainStrategy? {
        return if (scene == "scene_repeat_purchase_sub") {
            getRepurchaseStrategy()
        } else {
            getDefaultStrategy()
        }
    }

    /**
     * 根据场景与当前充值方式获取可用的挽留档位列表
     */
    private fun getRetainGearsForScene(
        scene: String,
        curPayRecharge: PvRecharge
    ): List<PvGear> {
        // For example, a type-36 recharge in scene_click_gear yields its retainGears, while any
        // other type in that scene yields recommendGears. scene_onback_press always yields
        // retainGears.
        return when (scene) {
            "scene_repeat_purchase_sub" -> curPayRecharge.recommendGears
            "scene_onback_press" -> curPayRecharge.retainGears
            else -> if (curPayRecharge.rechargeType == 36) curPayRecharge.retainGears else curPayRecharge.recommendGears
        }
    }

    /**
     * 根据场景获取上报的场景值
     */
    private fun getSceneSourceType(scene: String): Int? {
        // The click scene needs a selected gear and otherwise returns null, which makes
        // getRetentionPayDataFor stop. With a gear, source_type 1050 maps to 2 and any other type
        // to 3. Unknown scenes share the value 1 with back press.
        return when (scene) {
            "scene_click_gear" -> selectedGear?.let { if (it.source_type == 1050) 2 else 3 }
            "scene_repeat_purchase_sub" -> 5
            "scene_onback_press" -> 1
            else -> 1
        }
    }

    /**
     * 为所有档位设置价格，返回本地价格为空的档位，并同步缓存的挽留档位价格
     */
    private fun buildRechargeGears(
        originData: PvCashierListResult,
        priceMap: Map<String, String>?,
        currencyExchangeRate: ExchangeRate?
    ): MutableList<PvGear> {
        // Prices are written onto the gear objects held by originData in place, so packageData's
        // input is changed before filtering starts.
        val failedPriceGears = mutableListOf<PvGear>()
        val rechargeList = originData.rechargeList ?: emptyList()
        rechargeList.forEach { recharge ->
            applyRechargeGears(
                recharge,
                priceMap,
                currencyExchangeRate,
                failedPriceGears
            )
        }

        // Runs after every recharge is priced, and refreshes the cached retention gears from the
        // same price map and exchange rate.
        updateRetainPriceCache(priceMap, currencyExchangeRate)
        return failedPriceGears
    }

    /**
     * 为支付方式下的所有档位填充支付方式信息和价格
     */
    private fun applyRechargeGears(
        recharge: PvRecharge,
        priceMap: Map<String, String>?,
        currencyExchangeRate: ExchangeRate?,
        failedGears: MutableList<PvGear>
    ) {
        // A missing accountName becomes an empty string and a missing autoPay becomes 0, so every
        // gear gets non-null values.
        val thirdPayAccount = recharge.accountName ?: ""
        val payMethod = recharge.payMethod
        val autoPayTag = recharge.autoPay ?: 0
        // retainGears and recommendGears receive the same recharge metadata as the visible gears.
        // Only styles 0 and 1 are priced; other styles keep their server price fields.
        for (gear in recharge.gearList + recharge.retainGears + recharge.recommendGears) {
            gear.rechargeTypeName = payMethod?.takeIf { it.isNotEmpty() } ?: gear.getPaymentChannelName()
            gear.thirdPayAccount = thirdPayAccount
            gear.autoPayTag = autoPayTag
            if (gear.gear_style in 0..1) {
                applyGearPrice(gear, priceMap, currencyExchangeRate, failedGears)
            }
        }
    }

    /**
     * 设置档位的本地价格，价格为空的档位加入 failedGears
     */
    private fun applyGearPrice(
        gear: PvGear,
        priceMap: Map<String, String>?,
        currencyExchangeRate: ExchangeRate?,
        failedGears: MutableList<PvGear>? = null
    ) {
        // Example: real_price 499 and base_price 999 give local_price from formatPrice(9.99) and
        // local_price_offer from formatPrice(4.99). When real_price is not below base_price, only
        // local_price is set and local_price_offer keeps its old value.
        if (!gear.isOfficialPayment()) {
            val price = gear.real_price / 100f
            val formattedPrice = PriceParser.formatPrice(price)
            if (gear.real_price < gear.base_price) {
                gear.local_price = PriceParser.formatPrice(gear.base_price / 100f)
                gear.local_price_offer = formattedPrice
            } else {
                gear.local_price = formattedPrice
            }
            // The converted value is the divided real_price times exchangeRate, prefixed with the
            // currency symbol. Without a visible symbol, thirdCurrencyPriceStr is left untouched.
            if (currencyExchangeRate != null && currencyExchangeRate.hasVisibleCurrencySymbol()) {
                val currencyPrice = price * currencyExchangeRate.exchangeRate
                gear.thirdCurrencyPriceStr =
                    "${currencyExchangeRate.currencySymbol}${PriceParser.formatPrice(currencyPrice)}"
            }
        } else if (gear.rechargeType == 36) {
            // Only type-36 gears are looked up in priceMap by SKU. Other official gears skip this
            // block and get only the realPriceStr fallback at the end, and a null map or a missing
            // key leaves the old value.
            val skuCode = gear.getSkuCode()
            when (gear.source_type) {
                1050 -> {
                    priceMap?.get(skuCode)?.let { gear.local_price = it }
                }

                1060 -> {
                    priceMap?.get(skuCode)?.let { gear.local_price = it }
                    // For 1060 gears, local_price comes from the plain SKU and local_price_offer
                    // from the plan SKU.
                    val offerSkuCode = gear.getSkuCodeWithPlan()
                    priceMap?.get(offerSkuCode)?.let { gear.local_price_offer = it }
                }
            }
            // Gears flagged isReturnUsrGear (packageData sets this on its copy) first fill missing
            // prices from realPriceStr. local_price is then rebuilt through formatPriceInfo from
            // base_price and the offer price.
            if (gear.isReturnUsrGear) {
                when (gear.source_type) {
                    1050 -> {
                        if (gear.local_price.isNullOrEmpty()) {
                            gear.local_price = gear.realPriceStr
                        }
                        gear.local_price_offer = gear.local_price
                    }

                    1060 -> {
                        if (gear.local_price.isNullOrEmpty()) {
                            gear.local_price = gear.realPriceStr
                        }
                        if (gear.local_price_offer.isNullOrEmpty()) {
                            gear.local_price_offer = gear.local_price
                        }
                        gear.googleBasePriceStr = gear.local_price
                    }
                }
                val offerPrice = gear.local_price_offer ?: gear.realPriceStr
                // Example: base_price 1299 with no visible currency symbol gives displayPrice
                // 12.99. With a visible symbol and exchangeRate 2, it gives 25.98.
                val basePrice = gear.base_price.toFloat() / 100
                val displayPrice = if (currencyExchangeRate != null && currencyExchangeRate.hasVisibleCurrencySymbol()) {
                    basePrice * currencyExchangeRate.exchangeRate
                } else {
                    basePrice
                }
                gear.local_price = PriceParser.formatPriceInfo(displayPrice, PriceParser.parsePrice(offerPrice))
            }
        }
        // The failure is recorded before the realPriceStr fallback below. The report therefore
        // lists gears the price map did not cover, even though they end up showing realPriceStr.
        // Calls made without a list, such as the retention cache and the recommended copy, never
        // report.
        if (gear.local_price.isNullOrEmpty() && failedGears != null) {
            failedGears.add(gear)
        }
        // Official gears fall back to realPriceStr, so their local_price stays empty only when
        // realPriceStr is empty as well.
        if (gear.isOfficialPayment()) {
            if (gear.local_price.isNullOrEmpty()) {
                gear.local_price = gear.realPriceStr
            }
        }
    }

    /**
     * 用基准挽留档位的价格同步所有位置缓存的挽留档位价格
     */
    private fun updateRetainPriceCache(
        priceMap: Map<String, String>?,
        currencyExchangeRate: ExchangeRate?
    ) {
        // The order sets priority: the first position with valid cached data supplies the prices
        // for all of them.
        val positions = listOf(
            "RETAIN_GEAR_POSITION_HOME",
            "RETAIN_GEAR_POSITION_PLAYER",
            "RETAIN_GEAR_POSITION_PAYPAGE"
        )

        // Only the old cashier keeps retention gears per position. Otherwise the cache is not
        // touched at all.
        if (RetentionPayConfig.isOldCashier()) {

            val validPositionsData = positions.mapNotNull { position ->
                val data = RetentionPayConfig.getValidRetentionPayData(position)
                if (data != null) position to data else null
            }

            if (validPositionsData.isEmpty()) {
                PvLOG.logDebug("PvPayViewModel", "没有找到有效的挽留档位缓存")
                return
            }

            val (sourcePosition, sourceRetentionData) = validPositionsData.first()

            PvLOG.logDebug(
                "PvPayViewModel",
                "${validPositionsData.size}个位置的挽留档位，使用${sourcePosition}位置的数据作为价格更新基准"
            )

            // The source gear's price fields are reset first, so applyGearPrice recomputes them
            // from realPriceStr and the map instead of keeping a stale offer or currency string.
            // No failed list is passed, so cached gears are never reported.
            sourceRetentionData.gear.local_price = sourceRetentionData.gear.realPriceStr
            sourceRetentionData.gear.local_price_offer = ""
            sourceRetentionData.gear.thirdCurrencyPriceStr = ""

            applyGearPrice(
                sourceRetentionData.gear,
                priceMap,
                currencyExchangeRate
            )

            // Every valid position, the source included, gets the source's three price fields and
            // is saved back. countTime is captured and written back, so each position keeps its
            // own countdown.
            validPositionsData.forEach { (position, retentionData) ->
                val originalCountTime = retentionData.gear.countTime

                retentionData.gear.local_price = sourceRetentionData.gear.local_price
                retentionData.gear.local_price_offer =
                    sourceRetentionData.gear.local_price_offer
                retentionData.gear.thirdCurrencyPriceStr =
                    sourceRetentionData.gear.thirdCurrencyPriceStr
                retentionData.gear.countTime = originalCountTime

                RetentionPayConfig.saveRetentionPayDataAt(retentionData, position)

                PvLOG.logDebug(
                    "PvPayViewModel",
                    "${position}的挽留档位价格更新完成，countTime保持为: ${originalCountTime}"
                )
            }
        }
    }

    /**
     * 插入支付页挽留档位
     */
    fun insertRetainIntoList(list: MutableList<PvPayInfoItem>, isVipBenefits: Boolean) {
        // While the return-user countdown is still running, no retention row is inserted, whatever
        // the cache holds.
        if (!ReturnUserPayConfig.isReturnUsrPayExpired()) {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug(
                    "Retention_data",
                    "当前有回流比价弹窗 正在倒计时中，不显示挽留档位"
                )
            }
            return   //未过期，直接结束
        }

        if (RetentionPayConfig.isOldCashier()) {
            val retentionPayData =
                RetentionPayConfig.getValidRetentionPayData("RETAIN_GEAR_POSITION_PAYPAGE")
                    ?: return
            val realRetainGear = retentionPayData.gear
            // countTime becomes the seconds remaining. Saved at T with countTime 600 and read at
            // T+120000 ms, it is (T + 600000 − T − 120000) / 1000 = 480. The cached gear object is
            // modified, and the value is not clamped.
            realRetainGear.countTime =
                (retentionPayData.saveSPTime + realRetainGear.countTime * 1000 - System.currentTimeMillis()) / 1000
            // For 1050, the row of type 7 goes just before the first type-3 row, and nothing
            // happens when there is no type-3 row. The loop then selects type-7 rows and deselects
            // type-3 rows. In the VIP case it retypes the new row to 3 after selecting it.
            if (realRetainGear.source_type == 1050) {
                var normalPayTitleIndex = -1
                for (i in list.indices) {
                    if (list[i].type == 3) {
                        normalPayTitleIndex = i
                        break
                    }
                }
                if (normalPayTitleIndex < 0 || normalPayTitleIndex >= list.size) {
                    //ignore
                } else {
                    val realRetainPayInfoItem = PvPayInfoItem(
                        7,
                        realRetainGear
                    )
                    list.add(normalPayTitleIndex, realRetainPayInfoItem)
                    for (item in list) {
                        if (item.type == 7) {
                            item.isSelect = true
                            if (isVipBenefits) {
                                item.type = 3
                            }
                        } else if (item.type == 3) {
                            item.isSelect = false
                        }
                    }
                }
            } else if (realRetainGear.source_type == 1060) {
                // For 1060, the row type is 11 for VIP and 8 otherwise.
                var normalPayTitleType = if (isVipBenefits) {
                    11
                } else {
                    8
                }

                // Matches a row whose gear has the same cycle and source type 1060. Rows whose
                // data is not a PvGear never match.
                var existRetainPayInfoItem: PvPayInfoItem? = null
                for (item in list) {
                    val gear = item.data as? PvGear
                    if (gear?.cycle != realRetainGear.cycle) continue
                    val googleOrderGear = item.data as? PvGear
                    if (googleOrderGear?.source_type == realRetainGear.source_type) {
                        existRetainPayInfoItem = item
                        break
                    }
                }
                // With no match, the row is inserted before the first type-4 or type-17 row, and
                // nothing happens if there is none. With a match, it replaces that row in place
                // and the list length stays the same.
                if (existRetainPayInfoItem == null) {
                    var dayPayIndex = -1
                    for (i in list.indices) {
                        if (list[i].type == 4 || list[i].type == 17) {
                            dayPayIndex = i
                            break
                        }
                    }
                    if (dayPayIndex < 0 || dayPayIndex >= list.size) {
                        //ignore
                    } else {
                        val realRetainPayInfoItem =
                            PvPayInfoItem(normalPayTitleType, realRetainGear)
                        list.add(dayPayIndex, realRetainPayInfoItem)
                    }
                } else {
                    val realRetainPayInfoItem = PvPayInfoItem(normalPayTitleType, realRetainGear)
                    val dayPayIndex = list.indexOf(existRetainPayInfoItem)
                    list[dayPayIndex] = realRetainPayInfoItem
                }
                // Selection then moves to type-8 rows and is cleared from types 4 and 17.
                for (item in list) {
                    if (item.type == 8) {
                        item.isSelect = true
                    } else if (item.type == 4 || item.type == 17) {
                        item.isSelect = false
                    }
                }
            }
        }
    }

    /**
     * Example: coin_count 120 and bonus_count 30 give "150". Before data loads, the default wallet
     * is used.
     */
    fun getRetainCountSum(): String {
        return getWalletOrDefault().let { (it.coin_count + it.bonus_count).toString() }
    }

    fun initPayViewModel(
        activity: FragmentActivity,
        action: (Boolean, Boolean, PaymentInfo) -> Unit,
        afterUserCancel: (Int) -> Boolean
    ) {
        // 在ViewModel初始化时订阅产品流
        viewModelScope.launch {
            // Returns without collecting when there is no provider. Otherwise it collects until
            // viewModelScope is cancelled, and each call starts another collector. Only Result
            // emissions reach action, always with false as the second argument.
            val productFlow = payService?.productFlow ?: return@launch
            productFlow.collect { if (it is app.billing.pricing.LoadingState.Result) action(it.status.isOrderStatusPollOk, false, it.paymentInfo) }
        }
    }

    private fun hasLocalPrice(gear: PvGear): Boolean {
        return !gear.local_price.isNullOrEmpty()
    }

    /**
     * 在 VIP 场景的档位列表中插入/替换挽留档位
     */
    private fun insertVipRetainItem(
        currentItems: MutableList<PvPayInfoItem>,
        retainGear: PvGear,
        onInsertOccurred: () -> Unit,
        onRetainGearTrack: ((PvGear, String) -> Unit)?
    ) {
        // onInsertOccurred saves the retention data before the container lookup. The data is
        // therefore saved even when no type-9 row exists and nothing is shown.
        val retainPayInfoItem = PvPayInfoItem(11, retainGear)
        retainPayInfoItem.isSelect = true
        onInsertOccurred()
        // 找到当前的档位列表项
        val vipContentListItem = currentItems.find { it.type == 9 } ?: return
        // The container's inner list is edited in place. If it is not a MutableList, the method
        // returns right after the save.
        val innerList = (vipContentListItem.data as? MutableList<PvPayInfoItem>) ?: return
        val vipContentListIndex = currentItems.indexOf(vipContentListItem)
        if (vipContentListIndex < 0) return

        // 取消其它项选中
        for (item in innerList) {
            if (item.type == 10) {
                item.isSelect = false
            }
        }
        // 查找内部位置
        var innerIndex = -1
        // A gear with the same cycle is replaced in place, flagged isReplaceAndShowAnim and
        // tracked as "modify". Otherwise the row goes first in the container and is tracked as
        // "add".
        for (j in innerList.indices) {
            val gear = innerList[j].data as? PvGear
            if (gear != null && gear.cycle == retainGear.cycle) {
                innerIndex = j
                break
            }
        }
        if (innerIndex >= 0) {
            retainPayInfoItem.isReplaceAndShowAnim = true
            innerList[innerIndex] = retainPayInfoItem
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Billing_insert_retain", "replace data:${retainPayInfoItem.data}")
            }
            onRetainGearTrack?.invoke(retainGear, "modify")
        } else {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Billing_insert_retain", "insert data:${retainPayInfoItem.data}")
            }
            innerList.add(0, retainPayInfoItem)
            onRetainGearTrack?.invoke(retainGear, "add")
        }
        // 替换原来的档位列表项
        currentItems[vipContentListIndex] = PvPayInfoItem(9, innerList)
        replacePayItems(currentItems)
    }

    /**
     * 插入官方支付挽留档位
     */
    private fun insertOfficialRetainItem(
        currentItems: MutableList<PvPayInfoItem>,
        retainGear: PvGear,
        onInsertOccurred: () -> Unit,
        onRetainGearTrack: ((PvGear, String) -> Unit)?,
        onScrollTop: (() -> Unit)?
    ) {
        // Type-3 rows are deselected even when no insertion follows. The row is inserted before
        // the first type-3 row only if one exists, and only then is the data saved.
        val index = currentItems.indexOfFirst { it.type == 3 }
        for (item in currentItems) {
            if (item.type == 3) {
                item.isSelect = false
            }
        }
        if (index >= 0) {
            val retainPayInfoItem = PvPayInfoItem(7, retainGear)
            retainPayInfoItem.isSelect = true
            onInsertOccurred()
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Billing_insert_retain", "data:${retainPayInfoItem.data}")
            }
            currentItems.add(index, retainPayInfoItem)
            replacePayItems(currentItems)
            // Delayed by 10 ms so that scrolling and tracking run after the list posted by
            // replacePayItems has been dispatched to the main thread.
            MainThreadHandler.postDelayed(10L) {
                onScrollTop?.invoke()
                onRetainGearTrack?.invoke(retainGear, "add")
            }
        }
    }

    /**
     * 插入/替换 1060 类型的挽留档位
     */
    private fun insertOrReplaceUsrGear(
        currentItems: MutableList<PvPayInfoItem>,
        retainGear: PvGear,
        onInsertOccurred: () -> Unit,
        onRetainGearTrack: ((PvGear, String) -> Unit)?
    ) {
        // The save happens before any position is searched, so it also takes place when the list
        // has no 1060 row and nothing is inserted.
        val retainPayInfoItem = PvPayInfoItem(8, retainGear)
        retainPayInfoItem.isSelect = true
        onInsertOccurred()
        // 复原：把同类型选中状态重置
        for (item in currentItems) {
            // Clears selection on types 4, 17 and 8, so the new row is the only selected one among
            // them.
            if (item.type == 4 || item.type == 17 || item.type == 8) item.isSelect = false
        }
        var existingIndex = -1
        var index = -1
        // The first search looks for a 1060 gear with the same cycle, which is then replaced in
        // place. Otherwise the row goes before the first 1060 gear. Example: rows [1060 cycle A,
        // 1060 cycle B] and a cycle-B retention gear replace index 1, while a cycle-C gear is
        // inserted at index 0.
        for (i in currentItems.indices) {
            val item = currentItems[i]
            val gear = item.data as? PvGear
            if (gear?.cycle == retainGear.cycle && (gear?.source_type == 1060)) {
                existingIndex = i
                break
            }
        }
        if (existingIndex < 0) {
            for (i in currentItems.indices) {
                val item = currentItems[i]
                val gear = item.data as? PvGear
                if (gear?.source_type == 1060) {
                    index = i
                    break
                }
            }
            if (index >= 0) {
                if (DebugConfig.isDebug) {
                    PvLOG.logDebug("Billing_insert_retain", "insert data:${retainPayInfoItem.data}")
                }
                currentItems.add(index, retainPayInfoItem)
                replacePayItems(currentItems)
                onRetainGearTrack?.invoke(retainGear, "add")
            }
        } else {
            val realIndex = currentItems.indexOf(currentItems[existingIndex])
            if (realIndex >= 0) {
                retainPayInfoItem.isReplaceAndShowAnim = true
                if (DebugConfig.isDebug) {
                    PvLOG.logDebug("Billing_insert_retain", "replace data:${retainPayInfoItem.data}")
                }
                currentItems[realIndex] = retainPayInfoItem
                replacePayItems(currentItems)
                onRetainGearTrack?.invoke(retainGear, "modify")
            }
        }
    }

    private fun clearUsrGearSelection(onSelectionRemoved: (() -> Unit)?) {
        // Removes only the first type-8 row and then calls the callback. With no such row, neither
        // happens.
        val existingIndex = payInfoItemsList.indexOfFirst { it.type == 8 }
        if (existingIndex >= 0) {
            val index = payInfoItemsList.indexOf(payInfoItemsList[existingIndex])
            if (index >= 0) {
                removeItemAt(index)
                onSelectionRemoved?.invoke()
            }
        }
    }

    /**
     * 移除已插入的官方支付挽留档位
     * @return 传入项是否为官方支付挽留档位
     */
    private fun clearOfficialSelection(existing: PvPayInfoItem?, onSelectionRemoved: (() -> Unit)?): Boolean {
        // Returns true for any type-7 item even when it is no longer in the list, so
        // clearRetainSelectionAt still dismisses. Any other item returns false and changes
        // nothing.
        val item = existing ?: return false
        if (item.type != 7) return false
        val index = payInfoItemsList.indexOf(item)
        if (index >= 0) {
            removeItemAt(index)
            onSelectionRemoved?.invoke()
        }
        return true
    }

    /**
     * 查找 recommendType 为 third_pay_fail 的挽留档位
     */
    private fun findThirdPayFailGear(retainGearList: List<PvGear>): PvGear? {
        // Used only when the clicked gear is not official. The first gear tagged third_pay_fail
        // wins, whichever gear was clicked.
        return retainGearList.firstOrNull { it.recommendType == "third_pay_fail" }
    }

    // 官方支付挽留档位查找
    private fun findMatchingOfficialGear(
        retainGearList: List<PvGear>,
        clickGear: PvGear,
        googleResponseCode: Int
    ): PvGear? {
        // The response code is mapped to a message type. Only the cancel and failure types can
        // match, each against a different id field, and a candidate also needs a local price. The
        // first match in list order wins.
        val type = PurchaseResultCode.getRetentionMessage(googleResponseCode)
        for (g in retainGearList) {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug(
                    "Retention_data",
                    "$googleResponseCode 需要匹配的类型是: $type${clickGear.pid},挽留档位 source_gear_id=${g.source_gear_id}, fail_source_id=${g.fail_source_id}"
                )
            }
            val isMatch = when (type) {
                "retention_type_usr_cancel" -> g.source_gear_id == clickGear.pid
                "retention_type_pay_failed" -> g.fail_source_id == clickGear.pid
                else -> false
            }
            if (isMatch && hasLocalPrice(g)) return g
        }
        return null
    }

    /**
     * 根据点击的档位查找挽留档位
     */
    private fun findRetainGear(retainGearList: List<PvGear>, googleResponseCode: Int): PvGear? {
        // With no purchase attempted, the click scene gets no retention gear.
        val clickGear = selectedGear ?: return null
        return if (clickGear.isOfficialPayment()) {
            findMatchingOfficialGear(retainGearList, clickGear, googleResponseCode)
        } else {
            findThirdPayFailGear(retainGearList)
        }
    }

    /**
     * 价格是否有效：
     * 1. local_price 与 local_price_offer 均不为空
     * 2. 两者都能被正确解析
     * 3. 两者数值都大于0，且 local_price 大于 local_price_offer
     */
    private fun isPriceValid(retainGear: PvGear): Boolean {
        // local_price must be strictly above local_price_offer. If they parse to 9.99 and 4.99,
        // the difference 5.0 passes. Equal values fail, and so does a missing numericValue, which
        // is taken as 0.
        val originalPriceRaw = retainGear.local_price_offer
        val currentPriceRaw = retainGear.local_price

        if (originalPriceRaw.isNullOrEmpty() || currentPriceRaw.isNullOrEmpty()) {
            PvLOG.logError("PvPayViewModel", "回流挽留档位价格为空，不显示 - 档位ID: ${retainGear.pid}$currentPriceRaw$originalPriceRaw")
            return false
        }

        var originNum = 0f
        var currentPriceNum = 0f
        try {
            val parsedOriginal = PriceParser.parsePrice(originalPriceRaw)
            originNum = parsedOriginal.numericValue ?: 0f
        } catch (e: Exception) {
            PvLOG.logError("PvPayViewModel", "${retainGear.pid}$originalPriceRaw${e.message}")
            return false
        }

        try {
            val parsedCurrent = PriceParser.parsePrice(currentPriceRaw)
            currentPriceNum = parsedCurrent.numericValue ?: 0f
        } catch (e: Exception) {
            PvLOG.logError("PvPayViewModel", "${retainGear.pid}$currentPriceRaw${e.message}")
            return false
        }

        val priceDiff = currentPriceNum - originNum

        if (originNum <= 0 || currentPriceNum <= 0 || priceDiff <= 0) {
            PvLOG.logError("PvPayViewModel", "${retainGear.pid}${currentPriceRaw}(${currentPriceNum}${originalPriceRaw}(${originNum}${priceDiff}")
            return false
        }

        if (DebugConfig.isDebug) {
            PvLOG.logDebug("PvPayViewModel", "${retainGear.pid}${currentPriceRaw}(${currentPriceNum}${originalPriceRaw}(${originNum}${priceDiff}")
        }
        return true
    }

    /**
     * 指定位置是否有24小时内保存的挽留档位
     */
    private fun isRetainShownRecently(position: String): Boolean {
        val config = RetentionPayConfig
        // The old cashier reads retention pay data and the new one reads pay info. Both count as
        // recent while saveSPTime + 86,400,000 ms (24 hours) is later than now: data saved 23
        // hours ago is recent, data saved 25 hours ago is not.
        val shownRecently = if (config.isOldCashier()) {
            val data = config.getRetentionPayData(position) ?: return false
            data.saveSPTime + 86400000 > System.currentTimeMillis()
        } else {
            val info = config.getRetainPayInfo(position) ?: return false
            info.saveSPTime + 86400000 > System.currentTimeMillis()
        }
        if (shownRecently && DebugConfig.isDebug) {
            PvLOG.logDebug("Retention_data", "有保存的挽留档位，且保存时间还未超过24小时")
        }
        return shownRecently
    }

    /**
     * 获取比价弹窗使用的推荐档位
     */
    fun getRetainPopupGear(): PvGear? {
        // Checks run in order: a recent PAYPAGE retention, a recorded return-user dialog time, a
        // popup already shown on this page, and finally whether the recommended gear belongs to
        // the current recharge type.
        if (isRetainShownRecently("RETAIN_GEAR_POSITION_PAYPAGE")) {
            return null
        }
        if (ReturnUserPayConfig.getReturnUsrDialogTime() > 0L) {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_data", "该用户曾经显示过 比价弹窗")
            }
            return null
        }
        if (priceDialogShown) {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_data", "当前页 已经显示 过比价弹窗")
            }
            return null
        }
        val data = cashierData
        // The gear returned is the priced copy built by packageData. It is null when that copy
        // failed isPriceValid.
        if (data != null && data.playerRecommendGear?.rechargeType == getCurrentRechargeType()) {
            return data.playerRecommendGear
        }
        if (DebugConfig.isDebug) {
            PvLOG.logDebug("Retention_data", "比价弹窗：当前支付方式没有有效配置")
        }
        return null
    }

    /**
     * 获取本地价格表：有缓存直接返回，否则异步预加载并返回 null
     */
    suspend fun getLocalPrice(): Map<String, String>? {
        // runCatching turns any exception into null, and the return inside it leaves getLocalPrice
        // directly with the cached map. On a cache miss the fetch is only started, so this
        // packageData run continues without a map and official gears fall back to realPriceStr.
        return runCatching {
            val cachedPriceMap = payService?.priceMap?.takeIf { it.isNotEmpty() }
            if (cachedPriceMap != null) {
                PvLOG.logDebug("PvPayViewModel", "本地价格有缓存，直接返回")
                return cachedPriceMap
            }
            PvLOG.logDebug("PvPayViewModel", "异步触发预加载，不阻塞当前流程")
            viewModelScope.launch {
                payService?.fetchPriceMap()
            }
            PvLOG.logDebug("", "无缓存，已触发异步预加载，立即返回 null")
            null
        }.getOrNull()
    }

    /**
     * 处理收银台数据：设置价格、过滤支付方式、校验推荐档位
     */
    internal suspend fun packageData(originData: PvCashierListResult, isHalfPage: Boolean): PvCashierListResult {
        // Prices are applied before filtering because filterGears drops unpriced type-36 gears.
        // Failed gears are reported before any of them are removed.
        val priceMap = getLocalPrice()
        val exchangeRate = payService?.exchangeRateInfo
        reportPartialPriceError(buildRechargeGears(originData, priceMap, exchangeRate), originData.schemeId, isHalfPage)
        val filterResults = filterRechargeList(originData.rechargeList)
        val filteredRechargeList = filterResults.mapNotNull { it.recharge }
        val playerGear = originData.playerRecommendGear
        // The recommended gear survives only if its recharge type survived filtering. It is priced
        // on a copy marked isReturnUsrGear and is dropped unless isPriceValid passes.
        val recommendGear: PvGear? = if (playerGear != null) {
            val rechargeType = playerGear.rechargeType
            val recharge = filteredRechargeList.firstOrNull { it.rechargeType == rechargeType }
            if (recharge != null) {
                val rechargeTypeName = recharge.payMethod?.takeIf { it.isNotEmpty() }
                    ?: playerGear.getPaymentChannelName()
                val copiedGear = playerGear.copy(
                    rechargeTypeName = rechargeTypeName,
                    thirdPayAccount = recharge.accountName ?: "",
                    autoPayTag = recharge.autoPay ?: 0
                ).apply { isReturnUsrGear = true }
                applyGearPrice(copiedGear, priceMap, exchangeRate)
                if (isPriceValid(copiedGear)) copiedGear else null
            } else {
                null
            }
        } else {
            null
        }
        // Only logs and reports. It does not change what is returned, even when no recharge
        // survived.
        checkFilterResult(filterResults, filteredRechargeList, originData, isHalfPage)
        // The clause comes from the first recharge before filtering and falls back to
        // originData.clause.
        val clause = originData.rechargeList?.firstOrNull()?.clause?.takeIf { it.isNotEmpty() }
            ?: originData.clause
        return originData.copy(
            clause = clause,
            rechargeList = filteredRechargeList,
            playerRecommendGear = recommendGear
        )
    }

    /**
     * 过滤每个支付方式下没有本地价格的官方支付档位
     */
    private fun filterRechargeList(rechargeList: List<PvRecharge>?): List<PvFilterResult> {
        // Example: three type-36 gears of style 0 without a local price leave 0, giving
        // filteredByPrice=true and a null recharge. A recharge with no gears gives
        // serverEmptyGear=true. retainGears and recommendGears are filtered too, but they do not
        // decide whether the recharge is kept.
        return rechargeList?.map { recharge ->
            val originalGearCount = recharge.gearList.size
            val filteredGears = filterGears(recharge.gearList)
            val filteredGearCount = filteredGears.size
            val serverEmptyGear = originalGearCount == 0
            val filteredByPrice = originalGearCount > 0 && filteredGearCount == 0
            if (filteredGears.isEmpty()) {
                if (DebugConfig.isDebug) {
                    PvLOG.logWarn(
                        "PvPayViewModel",
                        "过滤支付方式：recharge_type=${recharge.rechargeType}, payMethod=${recharge.payMethod}" +
                            (if (serverEmptyGear) "服务端档位为空" else "Google本地价格全部为空")
                    )
                }
                PvFilterResult(null, originalGearCount, 0, serverEmptyGear, filteredByPrice)
            } else {
                val filteredRecharge = recharge.copy(
                    gearList = filteredGears,
                    retainGears = filterGears(recharge.retainGears),
                    recommendGears = filterGears(recharge.recommendGears)
                )
                PvFilterResult(filteredRecharge, originalGearCount, filteredGearCount, serverEmptyGear, false)
            }
        } ?: emptyList()
    }

    private fun filterGears(list: List<PvGear>): List<PvGear> {
        // Removes only style 0 or 1 gears of recharge type 36 that have no local price. Style 66
        // gears and other recharge types pass even when unpriced.
        return list.filter { gear ->
            !((gear.gear_style == 0 || gear.gear_style == 1) && gear.rechargeType == 36 &&
                gear.local_price.isNullOrEmpty())
        }
    }

    private fun checkFilterResult(
        filterResults: List<PvFilterResult>,
        filteredRechargeList: List<PvRecharge>,
        originData: PvCashierListResult,
        isHalfPage: Boolean
    ) {
        if (filteredRechargeList.isEmpty()) {
            reportNoValidRecharge(filterResults, originData, isHalfPage)
        } else {
            logPartialFiltered(filterResults, filteredRechargeList, originData.rechargeList)
        }
    }

    private fun reportNoValidRecharge(
        filterResults: List<PvFilterResult>,
        originData: PvCashierListResult,
        isHalfPage: Boolean
    ) {
        val originalCount = originData.rechargeList?.size ?: 0
        val serverEmptyCount = filterResults.count { it.serverEmptyGear }
        val filteredByPriceCount = filterResults.count { it.filteredByPrice }
        // Relies on filterResults having the same order and size as rechargeList, which holds
        // because both come from one map call over that list.
        val rechargeDetail = originData.rechargeList?.mapIndexed { index, recharge ->
            val result = filterResults.getOrNull(index)
            if (result == null) {
                ""
            } else {
                val reason = if (result.serverEmptyGear) {
                    "服务端档位为空"
                } else if (result.filteredByPrice) {
                    "Google本地价格全部为空"
                } else {
                    ""
                }
                "${recharge.rechargeType}, payMethod:${recharge.payMethod ?: ""}${result.originalGearCount}$reason"
            }
        }?.joinToString("; ") ?: ""
        if (DebugConfig.isDebug) {
            PvLOG.logError(
                "PvPayViewModel",
                "\u274c 无有效充值方式 - 页面类型:" + (if (isHalfPage) "" else "") +
                    ", 原始充值方式数:$originalCount, 服务端档位为空:$serverEmptyCount$filteredByPriceCount$rechargeDetail"
            )
        }
        // Only the half page sends this report; the full page logs in debug builds only.
        if (isHalfPage) {
            ErrorReporter.report(
                PvPayListResultTrace(
                    "无有效充值方式",
                    "$originalCount$serverEmptyCount$filteredByPriceCount$rechargeDetail",
                    originData.schemeId
                )
            )
        }
    }

    private fun logPartialFiltered(
        filterResults: List<PvFilterResult>,
        filteredRechargeList: List<PvRecharge>,
        originalRechargeList: List<PvRecharge>?
    ) {
        if (!DebugConfig.isDebug) {
            return
        }
        val originalCount = originalRechargeList?.size ?: 0
        val removedCount = originalCount - filteredRechargeList.size
        // zip pairs recharges with their results by index, which lines up because
        // filterRechargeList maps the same list in order.
        val pairs = originalRechargeList?.zip(filterResults)
        if (removedCount > 0) {
            val removedResults = filterResults.filter { it.recharge == null }
            val serverEmptyCount = removedResults.count { it.serverEmptyGear }
            val priceEmptyCount = removedResults.count { it.filteredByPrice }
            PvLOG.logWarn(
                "PvPayViewModel",
                "\u26a0\ufe0f 部分充值方式被过滤 - 原始:$originalCount${filteredRechargeList.size}$removedCount$serverEmptyCount$priceEmptyCount)"
            )
            val removedDetail = pairs?.filter { it.second.recharge == null }
                ?.joinToString("; ") { (recharge, result) ->
                    "type:${recharge.rechargeType}(${if (result.serverEmptyGear) "" else ""})"
                }
            PvLOG.logDebug("PvPayViewModel", "被完全过滤的充值方式: $removedDetail")
        }
        // Lists recharges that were kept but lost some gears. Example: 5 gears with 2 removed logs
        // 5, 2 and 3.
        val partialDetails = pairs
            ?.filter { (_, result) -> result.recharge != null && result.originalGearCount > result.filteredGearCount }
            ?.map { (recharge, result) ->
                val removedGearCount = result.originalGearCount - result.filteredGearCount
                "type:${recharge.rechargeType}${result.originalGearCount}$removedGearCount${result.filteredGearCount})"
            }
        if (!partialDetails.isNullOrEmpty()) {
            PvLOG.logWarn("PvPayViewModel", "${partialDetails.size}")
            PvLOG.logDebug("PvPayViewModel", partialDetails.joinToString("; "))
        }
    }

    /**
     * 上报本地价格为空的档位
     */
    private fun reportPartialPriceError(failedGears: List<PvGear>, schemeId: String?, isHalfPage: Boolean) {
        if (failedGears.isEmpty()) {
            return
        }
        // The content starts with the schemeId, written as "null" when absent, followed by each
        // gear's pid, product_id and rechargeType with no separator between gears.
        val content = "$schemeId" + failedGears.joinToString("") { gear ->
            "pid:${gear.pid},product_id:${gear.product_id},rechargeType:${gear.rechargeType}"
        }
        val scene = if (isHalfPage) "cashier" else "recharge"
        ErrorReporter.report(PvPayTrace(msg = content, page = scene, type = "partial prices error"))
    }

    private fun String.toSubscriptionType(): String? {
        if (this != "play_quality" && this != "play_download") {
            return null
        }
        return "subscription"
    }

    /**
     * 确定默认选中的支付方式
     */
    internal fun selectDefaultRechargeType(originData: PvCashierListResult) {
        // An empty list leaves the previous selection unchanged. Otherwise the current type is
        // kept if it is still offered, else the first recharge is chosen. Nothing is posted here.
        val rechargeList = originData.rechargeList ?: emptyList()
        if (rechargeList.isEmpty()) {
            return
        }
        val current = selectedRechargeType
        val recharge = if (current != null) {
            rechargeList.firstOrNull { it.rechargeType == current } ?: rechargeList.firstOrNull()
        } else {
            rechargeList.firstOrNull()
        }
        selectedRechargeType = recharge?.rechargeType
    }

    private fun getFallbackTitle(): String {
        return cashierData?.clause ?: ""
    }

    /**
     * 移除指定位置的支付项
     * @param position 要移除的项索引
     */
    fun removeItemAt(position: Int) {
        // Positions out of range are ignored, and nothing is posted.
        if (position < 0 || position >= payInfoItemsList.size) return
        payInfoItemsList.removeAt(position)
        postPayItems()
    }

    fun clearRetainSelectionAt(sourceType: Int, selectedItem: PvPayInfoItem?, clearSelectionCallback: (() -> Unit)?) {
        // For 1050, dismissal happens only when a type-7 row was passed in. For 1060, the first
        // type-8 row is removed if present, and dismissAll runs in every case.
        if (sourceType == 1050) {
            if (clearOfficialSelection(selectedItem, clearSelectionCallback)) {
                PayProviderRouter.payProvider?.dismissAll()
            }
        } else if (sourceType == 1060) {
            clearUsrGearSelection(clearSelectionCallback)
            PayProviderRouter.payProvider?.dismissAll()
        }
    }

    /**
     * 显示挽留档位
     * @param sourceType 挽留档位类型
     * @param data 挽留档位信息
     * @param countDownTime 倒计时
     * @param trackCallback 挽留档位插入跟踪回调
     * @param scrollToTopCallback 滚动到顶部回调
     */
    fun showRetentionPayGear(
        sourceType: Int,
        data: PvRetentionPayData,
        countDownTime: Long,
        isVipBenefits: Boolean,
        trackCallback: ((PvGear, String) -> Unit)?,
        scrollToTopCallback: (() -> Unit)?
    ) {
        val retainGear = data.gear
        // Gears with benefitType 2 are never shown here, and getRetentionPayDataFor rejects them
        // as well.
        if (retainGear == null) return
        if (retainGear.benefitType == 2) {
            PvLOG.logDebug("PvPayViewModel", "代币类型订阅不在挽留弹窗显示")
            return
        }
        // countTime on the gear object held by data is set before anything else, so the saved data
        // carries this countdown.
        retainGear.countTime = countDownTime
        val onInsertOccurred: () -> Unit = {
            RetentionPayConfig.saveRetentionPayData(data)
        }
        // A zero or negative countdown only saves the data and leaves the rows untouched.
        if (countDownTime <= 0L) {
            onInsertOccurred()
            PvLOG.logDebug(
                "PvPayViewModel",
                "插入的档位，倒计时是0，用来判断24小时内不显示挽留，不需要更新当前列表"
            )
            return
        }

        // 复制当前列表
        val itemsCopy = payInfoItemsList.map { it.clone() as PvPayInfoItem }.toMutableList()

        // Any other source type does nothing, not even saving.
        when (sourceType) {
            1050 -> {
                insertOfficialRetainItem(
                    itemsCopy,
                    retainGear,
                    onInsertOccurred,
                    trackCallback,
                    scrollToTopCallback
                )
            }

            1060 -> {
                if (isVipBenefits) {
                    insertVipRetainItem(
                        itemsCopy,
                        retainGear,
                        onInsertOccurred,
                        trackCallback
                    )
                } else {
                    insertOrReplaceUsrGear(
                        itemsCopy,
                        retainGear,
                        onInsertOccurred,
                        trackCallback
                    )
                }
            }

            else -> {
            }
        }
    }

    /**
     * 加载支付数据
     */
    fun loadData(isVipBenefits: Boolean, cashierData: PvCashierListResult?) {
        // Runs on the IO dispatcher, so LiveData updates use postValue. A null input ends in
        // ErrorState without touching the rows.
        viewModelScope.launch(Dispatchers.IO) {
            _viewState.postValue(ViewState.LoadingState)
            if (cashierData == null) {
                updateCashierData(null, isLoadError = true)
                return@launch
            }
            // false tells packageData this is the full page. Price failures are labelled recharge,
            // and a result with no valid recharge is only logged in debug builds.
            val packagedData = packageData(cashierData, false)
            selectDefaultRechargeType(packagedData)
            updateCashierData(packagedData)
            buildPayItemsList(packagedData, isVipBenefits)
        }
    }

    /**
     * 加载半屏支付相关数据
     */
    fun loadHalfData(lordeRexId: String?, episodeId: String?, currentEpisode: String?, order: String?, payForm: String?, putUserByDrama: String?, oldCashier: PvCashierListResult?, coin_amout: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            _viewState.postValue(ViewState.LoadingState)
            if (oldCashier == null) {
                updateCashierData(null, isLoadError = true)
                return@launch
            }
            // Same pipeline as loadData, but packageData is told it is the half page and the rows
            // always use the non-VIP layout.
            val packagedData = packageData(oldCashier, true)
            selectDefaultRechargeType(packagedData)
            updateCashierData(packagedData)
            buildPayItemsList(packagedData, false)
        }
    }

    /**
     * 发起支付
     */
    fun pay(activity: FragmentActivity, schemeId: String, payInfoItem: PvPayInfoItem, eventParam: PurchaseEventParams) {
        // The cast throws ClassCastException when the row's data is not a PvGear, so only gear
        // rows may be passed. The first argument is 1 for non-official gears while retainEnabled
        // is true, otherwise 0.
        val gear = payInfoItem.data as PvGear
        val request = gear.toRechargeRequest(
            if (!gear.isOfficialPayment() && retainEnabled) 1 else 0,
            eventParam,
            schemeId,
            findRechargeName(gear.rechargeType)
        )
        // Stored before the purchase coroutine starts, so retention lookups triggered by the
        // result see the clicked gear.
        selectedPayInfoItem = payInfoItem
        selectedGear = gear
        viewModelScope.launch {
            payService?.purchaseProduct(activity, request)
        }
    }

    /**
     * 选择指定充值类型(切换支付方式)
     */
    fun switchRechargeType(rechargeType: Int, isVipBenefits: Boolean, forceRefresh: Boolean = false) {
        // Re-selecting the current type does nothing unless forceRefresh is set. ListenerAdapter
        // is reset before the existence check, so an unknown type still resets it but changes
        // nothing else.
        if (!forceRefresh && selectedRechargeType == rechargeType) {
            PvLOG.logDebug("PvPayViewModel", "当前支付方式：$rechargeType")
            return
        }
        ListenerAdapter.instance.reset()
        rechargeList.firstOrNull { it.rechargeType == rechargeType } ?: return
        selectionCallback?.invoke()
        selectedRechargeType = rechargeType
        postRechargeType(rechargeType)
        // The new type is posted before the rebuild from the stored packaged data. With no
        // cashierData, no rebuild happens.
        cashierData?.let { record ->
            buildPayItemsList(record, isVipBenefits)
        }
    }

    fun getRetentionPayDataFor(
        position: String,
        scene: String = "scene_onback_press",
        juId: String = "",
        juName: String = "",
        episodeId: String = "",
        episodeName: String = "",
        googleResponseCode: Int = 1,
        isVipBenefits: Boolean = false
    ): PvRetentionPayData? {
        // Each early exit returns null: the VIP layout, a PAYPAGE retention within 24 hours, a
        // running return-user countdown, a recommended gear in cashierData, a popup or retention
        // already shown, or no data.
        if (isVipBenefits) {
            //权益弹窗不执行挽留
            return null
        }

        if (isRetainShownRecently("RETAIN_GEAR_POSITION_PAYPAGE")) {
            //24小时限制不执行挽留优惠
            return null
        }

        if (!ReturnUserPayConfig.isReturnUsrPayExpired()) {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_data", "当前有回流比价弹窗 在倒计时时间段中")
            }
            return null
        }
        // 如果有回流用户推荐的档位，则 不显示充值挽留
        if (cashierData?.playerRecommendGear != null) {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_data", "当前支付方式有回流用户推荐档位，不显示充值挽留")
            }
            return null
        }
        if (priceDialogShown) {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_data", "已经显示过比价弹窗")
            }
            return null
        }

        if (rechargeRetainShown) {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_data", "已经显示过充值挽留")
            }
            return null
        }

        if (cashierData == null) {
            return null
        }

        // 根据场景拿策略
        val retainStrategy = getRetainStrategy(scene)

        if (retainStrategy == null) {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_data", "策略为空，不显示充值挽留")
            }
            return null
        }

        // 获取场景值
        val eventScene = getSceneSourceType(scene)

        if (DebugConfig.isDebug) {
            PvLOG.logDebug("Retention_data", "$retainStrategy$eventScene")
        }

        // Null only in the click scene when no gear is selected.
        if (eventScene == null) return null
        //当日显示次数
        val currentCount = RetentionPayConfig.getExposeCount(
            position,
            retainStrategy.strategyId,
            eventScene
        )
        // Example: scene_click_gear with a selected 1050 gear gives eventScene 2. If the exposure
        // count for that position, strategy and scene is 3 and showTotalCount is 3, nothing is
        // offered.
        if (currentCount >= retainStrategy.showTotalCount) {
            //超出显示上限，不显示挽留弹窗
            if (DebugConfig.isDebug) {
                PvLOG.logDebug(
                    "Retention_data",
                    "$position${retainStrategy.strategyId} ，当日已经显示：${currentCount}$retainStrategy"
                )
            }
            return null
        }
        // Uses the selected recharge, or the first one when the stored type is missing.
        val curPayRecharge = getSelectedRecharge() ?: run {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_data", "当前支付方式的档位为空")
            }
            return null
        }
        //三方支付 首次复充面板的挽留逻辑
        if (curPayRecharge.rechargeType != 36 && scene == "scene_repeat_purchase_sub") {
            //不显示挽留
            if (DebugConfig.isDebug) {
                PvLOG.logDebug(
                    "Retention_data",
                    "三方支付，不支持 首次复充面板订阅推荐 的挽留,当前场景：$scene"
                )
            }
            return null
        }
        //获取当前支付方式的挽留档位
        val retainGears = getRetainGearsForScene(scene, curPayRecharge)

        if (retainGears.isEmpty()) {
            if (DebugConfig.isDebug) {
                PvLOG.logDebug("Retention_data", "当前支付方式: ${curPayRecharge.rechargeType} 挽留档位为空")
            }
            return null
        }
        if (DebugConfig.isDebug) {
            PvLOG.logDebug(
                "Retention_data",
                "$scene${selectedGear?.rechargeTypeName} ${selectedGear?.source_type}$googleResponseCode"
            )
        }
        // 查找挽留档位
        val retainGear = when (scene) {
            "scene_click_gear" -> findRetainGear(retainGears, googleResponseCode)

            "scene_repeat_purchase_sub" -> {
                if (DebugConfig.isDebug) {
                    PvLOG.logDebug("Retention_data", "")
                }
                // The repeat-purchase scene takes the first gear tagged repurchase_subscription.
                retainGears.find {
                    it.recommendType == "repurchase_subscription"
                }
            }

            "scene_onback_press" -> {
                if (DebugConfig.isDebug) {
                    PvLOG.logDebug("Retention_data", "退出 获取挽留档位")
                }
                // On back press, an offer is made only while no purchase has been attempted. After
                // any pay call, this branch yields null.
                if (selectedGear == null) {
                    retainGears.find {
                        // no_click_target：未选中档位时使用的挽留档位
                        it.source_gear_id == "no_click_target"
                    }
                } else {
                    null
                }
            }

            else -> null
        }

        // A matched gear is still rejected when its recharge type is 0 or its benefitType is 2.
        if (retainGear != null && retainGear.rechargeType == 0) {
            PvLOG.logError("Retention_data", "当前给到的挽留档位 充值方式 非法：${retainGear}")
            return null
        }

        if (retainGear != null && retainGear.benefitType == 2) {
            PvLOG.logError("Retention_data", "当前给到的挽留档位 权益不支持：${retainGear}")
            return null
        }

        if (DebugConfig.isDebug) {
            PvLOG.logDebug("Retention_data", "$googleResponseCode$retainGear")
        }
        val data = cashierData
        // Also covers scenes where no gear matched.
        if (data == null || retainGear == null) return null
        val schemeId = data.schemeId
        // 查找挽留档位对应的支付方式
        val payMethod: PvCashierPaymentMethod? =
            data.cashierPaymentInfo?.payList?.firstOrNull { it.rechargeType == retainGear.rechargeType }
        // payMethod is looked up by the retention gear's own recharge type, which can differ from
        // the selected recharge, and stays null when payList lacks it.
        // isTriggeredByOfficialPayment reflects the selected recharge, not the gear.
        val retentionPayData = PvRetentionPayData(retainStrategy, retainGear, schemeId)
        retentionPayData.event_position = position
        retentionPayData.event_juId = juId
        retentionPayData.event_juName = juName
        retentionPayData.event_episodeId = episodeId
        retentionPayData.event_episodeName = episodeName
        retentionPayData.event_scene = eventScene
        //是否由官方支付触发
        retentionPayData.isTriggeredByOfficialPayment =
            curPayRecharge.rechargeType == 36
        retentionPayData.cashierPaymentMethod = payMethod
        return retentionPayData
    }

    /**
     * 设置选择回调
     * @param callback 选择回调
     */
    fun setSelectionCallback(callback: () -> Unit) {
        selectionCallback = callback
    }

    /**
     * 发送支付项列表到LiveData
     */
    private fun postPayItems() {
        // toList posts a snapshot, so later in-place changes to the backing list do not alter a
        // value already delivered. The row objects themselves are shared.
        _payInfoItemsData.postValue(payInfoItemsList.toList())
    }

    /**
     * 发送支付方式到LiveData
     */
    private fun postRechargeType(paymentType: Int?) {
        _selectedRechargeTypeData.postValue(paymentType)
    }

    /**
     * 获取当前选中的支付方式
     */
    private fun getSelectedRecharge(): PvRecharge? {
        // Null only when rechargeList is empty; otherwise it falls back to the first recharge.
        return rechargeList.firstOrNull { it.rechargeType == selectedRechargeType }
            ?: rechargeList.firstOrNull()
    }

    fun getCurrentRechargeType(): Int? {
        return getSelectedRecharge()?.rechargeType
    }

    /**
     * Derived from cashierData on each read, so it reflects the latest stored data and is empty
     * before loading.
     */
    val rechargeList: List<PvRecharge>
        get() = cashierData?.rechargeList ?: emptyList()

    fun hasMultipleRecharge(): Boolean {
        return rechargeList.size > 1
    }

    /**
     * 当前为非官方、非自动续费且有档位的支付方式
     */
    fun canShowThirdPayGears(): Boolean {
        // True only for a selected recharge that is not type 36, whose autoPay is not 1 (null
        // passes), and that has gears.
        val recharge = getSelectedRecharge()
        return recharge != null && recharge.rechargeType != 36 &&
            recharge.autoPay != 1 && recharge.gearList.isNotEmpty()
    }

    /**
     * Empty string before any data is loaded.
     */
    fun getSchemeId(): String {
        return cashierData?.schemeId ?: ""
    }

    fun getRechargeName(rechargeType: Int): String {
        // Empty when the type is not offered or its payMethod is null.
        return rechargeList.firstOrNull { it.rechargeType == rechargeType }?.payMethod ?: ""
    }

    private fun findRechargeName(rechargeType: Int): String {
        return rechargeList.firstOrNull { it.rechargeType == rechargeType }?.payMethod ?: ""
    }
}
