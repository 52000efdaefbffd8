/*
 * Runs a subscription guide (a popup and a floating entry) for playback. requestSubscribeGear
 * waits, fetches recommended cashier data on the IO dispatcher, keeps only matching subscription
 * gears and publishes the result through Compose state that the UI reads. selectedIndex and
 * cashierData feed derived states for the chosen group and its first gear, and that gear drives
 * pay, the tracking fields and the cycle label. The validity deadline is held both in Compose
 * state and in companion preferences, and each early exit inside the request coroutine clears it
 * through resetGuide. A VIP info flow collected from init hides the guide whenever the account
 * turns stalled.
 */
package com.torbedor.read.welriria.incentive.web.business.compose.player

import account.MineProviderAccess
import android.os.SystemClock
import android.text.format.DateUtils
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.isStalled
import app.grade.model.CommonPrefs
import app.billing.pricing.BillingProvider
import app.billing.pricing.PurchaseEventParams
import app.net.http.getHttp
import app.track.putIfAbsent
import app.track.trackWithFlags
import cashier.PvCashierListResult
import cashier.PvRecharge
import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.incentive.api.model.PvGear
import com.torbedor.read.welriria.incentive.web.business.pay.PvPayRepo
import com.torbedor.read.welriria.incentive.web.business.utils.applyPriceDifference
import com.torbedor.read.welriria.incentive.web.business.utils.localizeGears
import db.CashierProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import org.json.JSONObject
import payment.gear.getCycleShortName
import payment.gear.toRechargeRequest

class PvGuideToufangSubscribeViewModel() : ViewModel() {

    /**
     * May be null; filterCashierData passes it to localization and price-difference handling, and
     * pay uses it to purchase.
     */
    val payService: BillingProvider? = BillingProvider.getProvider()
    val cashierProvider = CashierProvider()
    /**
     * Holds the JSON from serializeCashier after a successful request and stays empty until then;
     * every tracking event sends it as the sources field.
     */
    private var source : String = ""
    /**
     * Because selectedGroup, firstGear and cashierExtra read this state inside derivedStateOf,
     * setting it makes all three recompute.
     */
    private val cashierDataState = mutableStateOf<PvCashierListResult?>(null)
    val cashierData: PvCashierListResult? get() = cashierDataState.value
    fun setCashierData(value: PvCashierListResult?) { cashierDataState.value = value }
    /**
     * The "pop" style sets popupVisible and floatVisible to true together, while any other style
     * sets only floatShown.
     */
    private val popupVisible = mutableStateOf(false)
    private val floatVisible = mutableStateOf(false)
    private val floatShown = mutableStateOf(false)

    val isPopupVisible: Boolean get() = popupVisible.value
    val isFloatVisible: Boolean get() = floatVisible.value
    val isFloatShown: Boolean get() = floatShown.value
    /**
     * Null until cashierData holds a group that matches selectedIndex; otherwise it is that
     * group's first gear, which pay buys and putCommonFields reports.
     */
    val firstGear: PvGear? by derivedStateOf {
        val group = selectedGroup
        if (group != null) {
            group.gearList.firstOrNull()
        } else {
            null
        }
    }

    fun setFloatVisible(value: Boolean) { floatVisible.value = value }
    fun setPopupVisible(value: Boolean) { popupVisible.value = value }
    fun setFloatShown(value: Boolean) { floatShown.value = value }

    /** 重置引导弹窗 */
    private fun resetGuide(){
        // Only floatShown, the persisted deadline and the provider's guide duration are cleared;
        // popupVisible, floatVisible and the in-memory validUntil keep their values.
        setFloatShown(false)
        validClock = 0L
        cashierProvider.getGuideDurationSetter().invoke(0L)
    }

    /**
     * Members here are backed by shared preferences, so every instance of the ViewModel sees the
     * same values.
     */
    companion object {
        /** 上次展示弹窗的 request_id，请求收银台数据时回传 */
        var lastShowReqId: String?
            get() = CommonPrefs.getStringPref("tf_subscribe_guide_last_show_req_id", null)
            set(value) = CommonPrefs.putStringPref("tf_subscribe_guide_last_show_req_id", value)

        /** 今天是否已忽略展示弹窗 */
        var isIgnoredToday: Boolean
            get() {
                // The default of 0 is never today, and the setter stores 0 for false, so in both
                // cases the guide counts as not ignored.
                val saved = CommonPrefs.getLongPref("tf_subscribe_guide_ignore_show_time", 0L)
                return DateUtils.isToday(saved)
            }
            set(value) { CommonPrefs.putLongPref("tf_subscribe_guide_ignore_show_time", if (value) System.currentTimeMillis() else 0L) }

        /** 收银台数据有效期截止时刻（uptime 毫秒，持久化） */
        var validClock: Long
            get() = CommonPrefs.getLongPref("tf_subscribe_guide_valid_clock", 0L)
            set(value) { CommonPrefs.putLongPref("tf_subscribe_guide_valid_clock", value) }

        /** 当前 uptime 时间戳 */
        val uptimeMillis: Long get() = SystemClock.uptimeMillis()
    }

    /** 收银台数据有效期截止时刻 */
    private val validUntilState = mutableLongStateOf(validClock)

    /**
     * Seeded from the persisted validClock at construction, so a new instance starts with the last
     * stored deadline. Uptime restarts after a reboot, so a stored value is only comparable within
     * the same boot.
     */
    var validUntil: Long
        get() = validUntilState.longValue
        set(value) { validUntilState.longValue = value }

    init {
        PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】初始化 ViewModel")

        // vipInfo 满足 isStalled 时隐藏弹窗和悬浮窗，并清除有效期
        viewModelScope.launch {
            // collectLatest keeps running for the ViewModel's lifetime. Each stalled emission
            // repeats the reset and also hides the popup, which resetGuide alone does not do.
            MineProviderAccess.getMineProvider().getVipInfoFlow()
                .collectLatest { vipInfo ->
                    if (vipInfo.isStalled()) {
                        setPopupVisible(false)
                        setFloatShown(false)
                        validClock = 0L
                        cashierProvider.getGuideDurationSetter().invoke(0L)
                    }
                }
        }
    }

    /**
     * Returns null for an empty list. Otherwise each recharge type keeps only gears with
     * source_type 1060 and benefitType 1, and types left without gears are dropped. Example:
     * A[g1(1060,1), g2(1060,2)] and B[g3(1000,1)] become A[g1] only. The filtered copy is then
     * localized and given price differences.
     */
    private fun filterCashierData(data: PvCashierListResult): PvCashierListResult? {
        if(data.rechargeList.isEmpty()){
            return null
        }
        val filterRecharges = data.rechargeList.map { recharge ->
            val filteredGears = recharge.gearList.filter { gear ->
                gear.source_type == 1060 && gear.benefitType == 1
            }
            recharge.copy(gearList = filteredGears)
        }.filter { it.gearList.isNotEmpty() }
        val filterData = data.copy(rechargeList = filterRecharges)
        filterData.localizeGears(payService)
        val rechargeList = filterData.rechargeList
        // The group id is taken from the first gear of the unfiltered input, or an empty string if
        // there is none.
        val groupId = data.rechargeList?.firstOrNull()?.gearList?.firstOrNull()?.groupId ?: ""
        applyPriceDifference(rechargeList, groupId, payService)
        return filterData
    }

    /**
     * The serialized keys match the platform_name and subscribe_vip_type_gear_id keys that
     * putCommonFields uses for the current gear.
     */
    private class SubscribeGearItem (gear: PvGear){
        @SerializedName("platform_name")
        val platformName: String = gear.rechargeType.toString()
        @SerializedName("subscribe_vip_type_gear_id")
        val subscribeGearId: String? = gear.pid
    }

    /** 各充值方式的首个档位转换成 JSON 字符串 */
    private fun serializeCashier(data: PvCashierListResult): String {

        // mapNotNull skips recharge types without gears; after filterCashierData none are empty,
        // so the array has one item per recharge type.
        val gearItemList = data.rechargeList.mapNotNull { recharge ->
            recharge.gearList.firstOrNull()?.let { SubscribeGearItem(it) }
        }
        return getHttp().toJson(gearItemList)
    }

    /**
     * 点击切换支付方式
     */
    fun reportSwitchPayment(lastPvGear: PvGear?){
        // If the provider has no current page trackable, the event is dropped; every report method
        // repeats this guard.
        val trackable = cashierProvider.getCurPageTrack().invoke() ?: return
        val data = JSONObject()
        data.putIfAbsent("window_name", "开剧引导充值")
        data.putIfAbsent("content", "切换支付方式")
        // The before_ fields describe the gear passed in, while putCommonFields then adds the
        // current firstGear under the unprefixed keys.
        data.putIfAbsent("before_subscribe_vip_type_gear_id", lastPvGear?.pid)
        data.putIfAbsent("before_platform_name", lastPvGear?.rechargeType?.toString())
        putCommonFields(data)
        trackable.trackWithFlags("click_window", data)
    }

    /**
     * 弹窗点击事件
     */
    fun reportClickWindowContent(content: String){
        val trackable = cashierProvider.getCurPageTrack().invoke() ?: return
        val data = JSONObject()
        data.putIfAbsent("window_name", "开剧引导充值")
        data.putIfAbsent("content", content)
        putCommonFields(data)
        trackable.trackWithFlags("click_window", data)
    }

    /**
     * 悬浮窗点击事件
     */
    fun reportClickFloatContent(content: String){
        val trackable = cashierProvider.getCurPageTrack().invoke() ?: return
        val data = JSONObject()
        data.putIfAbsent("window_name", "开剧引导充值悬浮窗")
        data.putIfAbsent("content", content)
        putCommonFields(data)
        trackable.trackWithFlags("click_window", data)
    }

    /**
     * 弹窗展示事件
     */
    fun reportPopShow(){
        // Show events use the pop_window event name; the click reports use click_window.
        val trackable = cashierProvider.getCurPageTrack().invoke() ?: return
        val data = JSONObject()
        data.putIfAbsent("window_name", "开剧引导充值")
        putCommonFields(data)
        trackable.trackWithFlags("pop_window", data)
    }

    /**
     * 悬浮窗展示事件
     */
    fun reportFloatShow(){
        val trackable = cashierProvider.getCurPageTrack().invoke() ?: return
        val data = JSONObject()
        data.putIfAbsent("window_name", "开剧引导充值悬浮窗")
        putCommonFields(data)
        trackable.trackWithFlags("pop_window", data)
    }

    /**
     * Before the first successful request, firstGear is null and source is empty, so the gear,
     * platform and sources fields carry those values.
     */
    private fun putCommonFields(data: JSONObject){
        val payPage = cashierProvider.getPayPageOptions().invoke()
        data.putIfAbsent("duanju_name", payPage.lordeRexName)
        data.putIfAbsent("duanju_id", payPage.lordeRexId)
        data.putIfAbsent("juji_name", payPage.episodeOrder)
        data.putIfAbsent("juji_id", payPage.episodeId)
        data.putIfAbsent("subscribe_vip_type_gear_id", firstGear?.pid)
        data.putIfAbsent("platform_name", firstGear?.rechargeType?.toString())
        data.putIfAbsent("put_user", if (CommonPrefs.isDramaVideoEnabled(false)) "1" else "0")
        data.putIfAbsent("sources", source)
    }

    /** 请求订阅档位的收银台数据，今天已忽略展示时不请求 */
    fun requestSubscribeGear(){
        // Only the calendar day of the stored time is checked, so requests resume the next day
        // without clearing the preference.
        if(isIgnoredToday){
            PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】今天已忽略展示弹窗，不请求收银台数据")
            return
        }
        PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】请求收银台数据")
        // The coroutine lives in viewModelScope, so clearing the ViewModel cancels the wait and
        // the request.
        viewModelScope.launch {
            val payPageOptions = cashierProvider.getPayPageOptions().invoke()
            //投放开剧等待20秒再请求，否则等待1秒
            if(payPageOptions.isOpenPlayByDeepLink){
                PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】本次是投放开剧，等待20秒再请求收银台数据")
                delay(20_000L)
            } else {
                PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】非投放开剧，等待1秒请求收银台数据")
                delay(1_000L)
            }
            // 1. 请求收银台数据
            val cashierResult = withContext(Dispatchers.IO) {
                // scenePos follows the same deep-link flag as the delay, and reqId sends back the
                // id saved when the guide was last shown (null on first run).
                val repo = PvPayRepo()
                repo.requestCashierRec(
                    scene = "open_sp",
                    scenePos = if (payPageOptions.isOpenPlayByDeepLink) "1" else "0",
                    lordeRexId = payPageOptions.lordeRexId,
                    episodeOrder = payPageOptions.episodeOrder,
                    reqId = lastShowReqId
                )
            }
            /** 协程无效了,在请求回来时 */
            if (!isActive) {
                PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】协程无效了")
                resetGuide()
                return@launch
            }
            // 2. 校验 data
            if (cashierResult == null) {
                PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】请求收银台数据失败，不显示弹窗和悬浮窗")
                resetGuide()
                return@launch
            }

            val extend = cashierResult.extend
            // A missing extend falls back to 0 and so fails the check below; a blank reqId or a
            // non-positive expiry also stops here.
            val expireSeconds = extend?.expireSeconds ?: 0
            //缺少key信息，不显示弹窗和悬浮窗
            if (extend == null || extend.reqId.isNullOrBlank() || expireSeconds <= 0) {
                PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】推荐收银台扩展信息异常：$extend，不显示弹窗和悬浮窗")
                resetGuide()
                return@launch
            }
            //list数据为空，不显示弹窗和悬浮窗
            val resultData = withContext(Dispatchers.IO) {
                // Only the recharge list is copied into a fresh result, so the other fields of
                // cashierData keep their constructor defaults.
                val filterData = PvCashierListResult(
                    rechargeList = cashierResult.rechargeList ?: emptyList()
                )
                filterCashierData(filterData)
            }
            if (resultData == null){
                PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】转换收银台数据失败，不显示弹窗和悬浮窗")
                resetGuide()
                return@launch
            }
            // A non-empty input can still end up empty once every recharge type loses its gears,
            // and this check catches that case.
            if(resultData.rechargeList.isEmpty()){
                PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】转换收银台数据失败，不显示弹窗和悬浮窗")
                resetGuide()
                return@launch
            }
            PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】请求收银台数据成功")
            // 3. 校验过期时间
            val beginTime = uptimeMillis
            // Example: with expireSeconds 300 at uptime 1,000,000 ms, the deadline is 1,300,000
            // ms; multiplying by 1000L keeps the math in Long.
            validUntil = beginTime + expireSeconds * 1000L  //过期时间
            validClock = validUntil
            PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】收银台数据有效期截止时刻：$validUntil，当前时刻：$beginTime")
            if (validUntil <= beginTime) {
                PvLOG.logDebug("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】收银台数据已过期，不显示弹窗和悬浮窗")
                resetGuide()
                return@launch
            }

            // 4. 更新选中的充值方式和收银台数据
            if(selectedIndex == 0 || resultData.rechargeList.none { it.rechargeType == selectedIndex }) {
                setSelectedIndex(resultData.rechargeList.firstOrNull()?.rechargeType ?: 0)
            }
            // Setting the data after selectedIndex makes the derived group and gear recompute
            // against both new values.
            setCashierData(resultData)
            source = serializeCashier(resultData)

            // 5. 播放器处于播放状态时保存 reqId，显示弹窗或悬浮窗
            val isForeground = cashierProvider.getFragmentForegroundState().invoke()
            if(isForeground){
                cashierProvider.getGuideDurationSetter().invoke(expireSeconds * 1000L)
                lastShowReqId = extend.reqId
                // A null styleType or any value other than "pop" takes the else branch.
                if(extend.styleType == "pop") {
                    setFloatVisible(true)
                    setPopupVisible(true)
                    setFloatShown(false)
                }else{
                    setFloatVisible(false)
                    setPopupVisible(false)
                    setFloatShown(true)
                }
            }else{
                //播放器不处于播放状态，不显示弹窗和悬浮窗
                PvLOG.logError("PvGuideToufangSubscribeViewModel", "【投放】【订阅弹窗】当前播放器不处于播放状态")
                cashierProvider.getGuideDurationSetter().invoke(0L)
            }
        }
    }

    /**
     * Holds a rechargeType value, not a list position; 0 means no choice has been made.
     */
    var selectedIndex: Int
        get() = selectedIndexState.intValue
        set(value) { selectedIndexState.intValue = value }
    private val selectedIndexState = mutableIntStateOf(0)

    /**
     * Example: with types [2, 5], selectedIndex 5 gives the type-5 group, 0 gives the type-2
     * group, and 7 gives null, which makes pay return early.
     */
    private val selectedGroupState: State<PvRecharge?> = derivedStateOf {
        val list = cashierData?.rechargeList ?: return@derivedStateOf null
        if (selectedIndex == 0) list.firstOrNull()
        else list.firstOrNull { it.rechargeType == selectedIndex }
    }
    val selectedGroup: PvRecharge? get() = selectedGroupState.value


    /**
     * Null whenever firstGear is null.
     */
    private val cashierExtraState: State<String?> = derivedStateOf {
        firstGear?.let { getCycleShortName(it) }
    }
    val cashierExtra: String? get() = cashierExtraState.value

    /**
     * Buys the first gear of the selected group. A missing payForm, schemeId or payToken becomes
     * an empty string.
     */
    fun pay(activity: FragmentActivity) {
        val gear = firstGear ?: return
        val payPageOptions = cashierProvider.getPayPageOptions().invoke()
        val payFormMode = payPageOptions.payForm ?: ""
        val propertiesObj = JSONObject()
        propertiesObj.putIfAbsent("short_play_id", payPageOptions.lordeRexId)
        propertiesObj.putIfAbsent("episode_order", payPageOptions.episodeOrder)
        val purchaseParams = PurchaseEventParams(payFormMode, propertiesObj, payPageOptions.lordeRexId, payPageOptions.lordeRexName, payPageOptions.episodeId, payPageOptions.episodeOrder)
        val request = gear.toRechargeRequest(
            targetPlayMode = 1,
            purchaseParams = purchaseParams,
            schemeId = cashierData?.schemeId ?: "",
            payToken = selectedGroup?.payToken ?: ""
        )
        // Launched on viewModelScope, so pay returns before the purchase finishes.
        viewModelScope.launch {
            // Nothing is purchased when BillingProvider.getProvider() returned null.
            payService?.purchaseProduct(activity, request)
        }
    }
}
