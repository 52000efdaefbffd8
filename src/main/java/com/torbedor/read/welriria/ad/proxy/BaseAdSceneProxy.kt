/*
 * Loads ads for one scene from several configured sources at once, picks a winner by bidding and
 * shows it, reporting each step. Control enters through load (preload) or show; both end in
 * realLoad, which on an IO coroutine creates or reuses one cached entity per unique ad unit, waits
 * up to the placement's maximum wait time, drops unfilled entries and collects every valid cached
 * entity. When a show was requested, bidAndShow runs runBidding and shows the winner, mapping its
 * events onto the scene callback. The entity cache in AdCacheManager is shared with other scenes,
 * so one scene can wait on a load that another started. currentLoadState, showRequested, placement
 * and loadTimer are shared by all steps. When nothing fills during a show, an H5 page is opened
 * instead if one is configured.
 */
package com.torbedor.read.welriria.ad.proxy

import admob.AdmobRewardLoader
import admob.AdmobSplashLoader
import admob.InterstitialEntity
import ads.max.MaxInterstitialAdapter
import ads.max.MaxRewardLoader
import ads.max.MaxSplashLoader
import ad.report.ExposeIds
import ad.report.putIfNotEmpty
import ad.report2.PvAdH5SourceOpenError
import ad.report2.PvAdRealLoadError
import ad.report2.reportAdClick
import ad.report2.reportAdClosed
import ad.report2.reportAdShow
import ad.report2.reportAdShowPrice
import ad.report2.reportBidResponse
import ad.report2.reportBidSelected
import ad.report2.reportAdShowFail
import ad.report2.reportAdShowSuccess
import ad.report2.reportMediationComplete
import ad.report2.reportPreBidResponse
import ad.report2.reportPreRequest
import ad.report2.reportPreRequestFailed
import ad.report2.reportRequest
import ad.report2.reportRequestFailed
import adrequest.AdRequestOption
import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.ad.PvAdScene
import com.torbedor.read.welriria.router.api.PvRouter
import com.torbedor.read.welriria.union.PvAdSdkManager
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import player.control.EventBus
import app.AppLaunchInfo
import ad.config.AdCacheManager
import ad.config.AdSceneConfig
import ad.config.PvSource
import ad.config.PvTimeStamp
import prireno.AdCallback
import prireno.AdScene
import prireno.AdLoadState
import adcore.AdCallback as EntityCallback
import adcore.AdEntity
import adcore.AdPriceInfo

/**
 * Proxy for one PvAdScene that keeps the load state machine and the current callback; subclasses
 * can override buildTrackParams, startRequest, load and createAdEntity.
 */
open class BaseAdSceneProxy(
    private val scene: PvAdScene,
    private var callBack: AdCallback?,
) : AdScene {

    // 1. 封装基础变量
    private val logTag = "idrama_ad_proxy"
    /**
     * Replaced by a fresh random UUID at the start of every realLoad and startRequest; this class
     * only stores it and exposes it through the getter.
     */
    private var requestId = ""

    // Lifecycle Observer: 只要绑定了生命周期的窗口被销毁，立刻把自己的 callBack 置空
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            this.setCallback(null)
        }
    }

    /**
     * Looked up by scene name when the proxy is built and may be null if the strategy config isn't
     * there yet; addListener and isLoaded retry the lookup while it is null.
     */
    private var placement: AdSceneConfig? =
        PvAdAgent.strategyConfig?.configList?.find { it.sceneName == getScene().sceneName }
    /**
     * Held weakly so a pending load doesn't keep the activity alive; the bid winner and the H5
     * fallback read it only when they show.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var extBundle: Bundle? = null
    private var h5ResultObserver: Observer<Boolean>? = null

    /**
     * True after show, false after load. realLoad reads it only once the wait ends, so a show that
     * arrives mid-request still gets the result shown and the show-side reports.
     */
    private var showRequested = false
    private var exposePosition = getScene().defaultExposePosition
    private var enterPosition = getScene().defaultEnterPosition

    /**
     * Registers the destroy observer only if the constructor callback exposes a lifecycle.
     */
    init {
        getCallBack()?.lifecycle?.addObserver(lifecycleObserver)
    }

    /**
     * Volatile because realLoad writes the state on an IO thread while show and load read it on
     * the caller's thread.
     */
    @Volatile
    private var currentLoadState: AdLoadState = AdLoadState.PreToRequestState

    override fun getLoadState(): AdLoadState = currentLoadState

    private val loadTimer = PvTimeStamp()

    /**
     * Entering RequestingState restarts loadTimer, and realLoad's per-source wait loop measures
     * elapsed time from that start.
     */
    private fun setLoadState(value: AdLoadState) {
        this.currentLoadState = value
        if (this.currentLoadState == AdLoadState.RequestingState) {
            loadTimer.reset()
        }
    }

    // Getters
    fun getLogTag(): String = logTag
    fun getLoadTimer(): PvTimeStamp = loadTimer
    fun getRequestId(): String = requestId
    fun getPlacement(): AdSceneConfig? = placement
    fun getActivityRef(): WeakReference<Activity>? = activityRef
    fun getExtBundle(): Bundle? = extBundle
    open fun getCallBack(): AdCallback? = callBack
    fun getH5ResultObserver(): Observer<Boolean>? = h5ResultObserver
    fun getEnterPosition(): String = enterPosition
    fun getExposePosition(): String = exposePosition


    /**
     * Sorts by bid fail count from high to low, e.g. counts 3, 0, 5 become 5, 3, 0, so the source
     * that lost most often comes first.
     */
    private class BidFailCountComparator : Comparator<AdEntity<*>> {
        override fun compare(o1: AdEntity<*>, o2: AdEntity<*>): Int {
            return o2.getBidFailCount().compareTo(o1.getBidFailCount())
        }
    }

    /**
     * The arguments are swapped to get a descending order. compareValues ranks null below any
     * price, so null prices end up last, e.g. 1.5, null, 2.0 becomes 2.0, 1.5, null.
     */
    private class BidPriceComparator : Comparator<AdEntity<*>> {
        override fun compare(o1: AdEntity<*>, o2: AdEntity<*>): Int {
            val price1 = o2.getResult()?.getPrice()
            val price2 = o1.getResult()?.getPrice()
            return compareValues(price1, price2)
        }
    }

    /**
     * 广告竞价机制
     * 维护不同平台、不同源的同台竞价胜出机制
     * @param items 填充成功的广告池
     * @return winner 胜出的广告实体
     */
    fun runBidding(items: MutableList<AdEntity<*>>): AdEntity<*> {
        // Reorders items in place and bumps the fail count of every loser. The list must not be
        // empty, because items.first() below throws on an empty list; bidAndShow checks for that
        // before calling.
        PvLOG.logDebug(logTag, "[广告竞价] 开始竞价，共有 ${items.size} 个填充成功的广告源参与")

        // --- 第一阶段：防饿死检测 ---
        var isForceDisplay = false
        // A threshold comes from the config source whose adUnitId matches the entity's request
        // key. When there is no match or no metadata it is 0, and 0 never triggers force display.
        for (item in items) {
            // 从广告源配置中获取强制曝光阈值
            val threshold = this.placement?.placement?.adSources
                ?.find { item.opt.requestKey == it.adUnitId }
                ?.bidMetadata?.forceDisplayThreshold ?: 0



            PvLOG.logDebug(logTag, "[广告竞价] -> 参与者: 平台=${item.getPlatform()}, " +
                    "UnitId=${item.opt.requestKey}, bidPrice=${item.getResult()?.getPrice()}, " +
                    "当前竞败次数=${item.getBidFailCount()}, " +
                    "强制曝光阈值=${threshold}")

            // 如果 bidFailCount 超过此值，说明该平台已因为竞败次数过多而饿死，需要强制曝光
            if (threshold > 0 && item.getBidFailCount() >= threshold && !isForceDisplay) {
                PvLOG.logDebug(logTag, "[广告竞价] 触发防饿死机制! 轮询发现" +
                        "${item.javaClass.simpleName}" +
                        " : ${item.opt.requestKey} 竞败次数超过了最大竞败次数")
                // One starved source is enough to switch the whole round to fail-count ordering;
                // the flag only stops the check from logging again.
                isForceDisplay = true
            }
        }

        // --- 第二阶段：排序 ---
        if (isForceDisplay) {
            PvLOG.logDebug(logTag, "[广告竞价] 排序策略: 按照竞败次数(bidFailCount)降序排序")
            // Under force display, price is ignored entirely. With threshold 3 and counts 4 and 1,
            // the source with 4 wins even if its price is lower.
            if (items.size > 1)
                items.sortWith(BidFailCountComparator())
        } else {
            PvLOG.logDebug(logTag, "[广告竞价] 排序策略: 按照预估价格(bidPrice)降序排序")
            if (items.size > 1)
                items.sortWith(BidPriceComparator())
        }

        // --- 第三阶段：结论输出与计数加一 ---
        for ((index, item) in items.withIndex()) {
            // Only index 0 is the winner. Each other entry gets its fail count raised by one, e.g.
            // 2 becomes 3, while the winner's count is left unchanged here.
            if (index == 0) {
                // 胜利者
                PvLOG.logDebug(logTag, "[广告竞价] ！！！！！【竞胜者 Winner】产生 -> 平台:" +
                        "${item.getPlatform()}, " +
                        "UnitId:${item.opt.requestKey}, " +
                        "bidprice:${item.getResult()?.getPrice()}, " +
                        "bidfailCount:${item.getBidFailCount()}")
            } else {
                // 落败者
                item.setBidFailCount(item.getBidFailCount() + 1)
                PvLOG.logDebug(logTag, "[广告竞价] 【竞败者 Loser】 -> 平台:" +
                        "${item.getPlatform()}, UnitId:${item.opt.requestKey}," +
                        " 竞败次数加一变更为:${item.getBidFailCount()}")
            }
        }
        // setWinner(true) marks the winner only when it was picked by the starvation rule, not by
        // price.
        val winner = items.first()
        if (isForceDisplay) {
            winner.setWinner(true)
        }
        // 上报 Report: Ad_Bid_Selected (竞价结果明细)
        reportBidSelected(
            size = items.size,
            win = winner,
            next = items.getOrNull(1)
        )
        return winner
    }

    /**
     * 从实体 Entity 提取上报所需要的业务参数
     * @param iAdEntity 可选，为空时不附带实体自身的参数
     */
    open fun buildTrackParams(iAdEntity: AdEntity<*>? = null): JSONObject {
        // Starts from the entity's own track fields, or an empty object when no entity is given,
        // and then adds the scene's placement and strategy ids.
        val json = iAdEntity?.toTrackJson() ?: JSONObject()

        // Any error while adding fields is swallowed, so callers always get a JSON object,
        // possibly with some keys missing.
        try {
            // 附带传给 H5 以及后续追踪需要的关键上下文
            json.putIfNotEmpty("expose_ad_pos", exposePosition)
            // Without an entity, source_sid holds all source ids joined from the placement; with
            // an entity, it holds only that entity's configuration id, set below.
            placement?.let { config ->
                val pid: String = config.placement?.id ?: ""
                json.putIfNotEmpty("sid", pid)
                var source_sid = ""
                if (null == iAdEntity) {
                    source_sid = placement?.placement?.joinIds() ?: ""
                    json.putIfNotEmpty("source_sid", source_sid)
                }
                val sid = placement?.strategy?.id ?: ""
                json.putIfNotEmpty("display_sid", sid)
            }
            if (null != iAdEntity) {
                json.putIfNotEmpty("source_sid", iAdEntity.opt.peizhiId)
            }
        } catch (_: Throwable) {

        }
        return json
    }

    /**
     * Used when show finds ads already cached, so no new load is made. It restarts the timer,
     * makes a new request id and sends the request and bid response reports for the cached
     * entities. The !! calls throw when the placement is missing or when no sources pass
     * filterSources, because uniqueAdSources is then null.
     */
    open fun startRequest(entitys: List<AdEntity<*>>) {
        val adSources = placement!!.placement!!.filterSources(getScene())
        val uniqueAdSources: List<PvSource>? = adSources.takeIf { it.isNotEmpty() }
            ?.distinctBy { it.adUnitId }
        PvLOG.logDebug(
            logTag,
            "！！！！！触发广告加载，获取要去请求的广告源，并根据请求id去重 ${getScene().sceneName},开始请求，并发请求广告源:"
        )
        // Sources are deduplicated by adUnitId, so two config rows with the same unit are counted
        // and reported once.
        uniqueAdSources?.forEachIndexed { index, pvSource ->
            PvLOG.logDebug(logTag, "[${index + 1}]  $pvSource")
        }
        loadTimer.reset()
        requestId = UUID.randomUUID().toString()
        // 最大等待时长（毫秒）
        val maxWaitTimeMs = placement!!.getMaxWaitTime() * 1000L

        // 规则1：上报“开始请求”
        reportRequest(uniqueAdSources!!, maxWaitTimeMs)

        reportBidResponse(entitys)
    }

    fun realLoad(extBundle: Bundle?) {
        if (!currentLoadState.canCallLoad) {
            PvLOG.logDebug(logTag, "当前状态为:  $currentLoadState ,请求被拦截")
        }

        // Runs on GlobalScope with Dispatchers.IO, so it isn't tied to any lifecycle, and every
        // callback and bidAndShow below is invoked from this IO coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Setting RequestingState here also restarts loadTimer, which the per-source wait
                // loop and the final cost report measure from.
                setLoadState(AdLoadState.RequestingState)
                val adConfig = placement!!.placement!!

                val adSources = adConfig.filterSources(getScene())
                val uniqueAdSources = adSources.takeIf { it.isNotEmpty() }
                    ?.distinctBy { it.adUnitId }

                PvLOG.logDebug(
                    logTag,
                    "[广告请求] ！！！！！触发广告加载，获取要去请求的广告源，并根据请求id去重 ${getScene().sceneName}, 开始并发请求广告源:"
                )
                uniqueAdSources?.forEachIndexed { index, pvSource ->
                    PvLOG.logDebug(logTag, "[广告请求] -> [${index + 1}]  $pvSource")
                }

                // Invalid entries are cleared before the cache lookups so that a stale entity is
                // not reused as an already finished load.
                AdCacheManager.clearInvalidAds()
                requestId = UUID.randomUUID().toString()
                // The configured wait is in seconds, e.g. 5 gives 5000 ms, and it bounds both the
                // collection loop and each per-source wait.
                val maxWaitTimeMs = placement!!.getMaxWaitTime() * 1000L
                val completedPairs =
                    mutableListOf<Pair<PvSource, AdPriceInfo?>?>()

                // A preload reports as a pre-request; a show-triggered load reports as a real
                // request.
                if (!showRequested) {
                    reportPreRequest(uniqueAdSources!!, maxWaitTimeMs)
                } else {
                    reportRequest(uniqueAdSources!!, maxWaitTimeMs)
                }


                // One async per unique source. With no cache entry, an entity is created and
                // cached before loading it, so another scene asking for the same unit waits on
                // this one instead of loading again. If the entity can't be created, the pair
                // carries a null result.
                val jobs = List(uniqueAdSources.size) { index ->
                    async {
                        val source = uniqueAdSources[index]
                        //先获取缓存池对象
                        val adcache = AdCacheManager.getCache(source.adUnitId, source.adType)
                        //缓存池没有创建，没有请求过，请求广告源
                        if (adcache == null) {
                            PvLOG.logDebug(logTag, "[广告请求] adUnitId: ${source.adUnitId} 缓存池没有，创建请求实体")
                            val ientity = createAdEntity(getExposePosition(), source, extBundle)
                            if (ientity != null) {
                                AdCacheManager.putCache(source.adUnitId, ientity)
                                return@async source to ientity.loadAd(AppLaunchInfo.getApplication())
                            }
                            return@async source to null
                        } else {
                            PvLOG.logDebug(logTag, "[广告请求] adUnitId: ${source.adUnitId} 缓存池该请求实体已经存在 ")
                        }
                        //已经请求完成，立即给广告对象赋值状态，并返回结果
                        if (adcache.isLoadFinish()) {
                            adcache.markRequesting()
                            PvLOG.logDebug(logTag, "[广告请求] adUnitId: ${source.adUnitId}  该请求请求结束，返回其请求结果 ${adcache.getResult()}")
                            return@async source to adcache.getResult()
                        }

                        PvLOG.logDebug(logTag, "[广告请求] adUnitId: ${source.adUnitId}  该请求实体还未请求结束，这种情况，说明在另一个场景触发了同一个adUnitId 的请求, 超时到达之前抛出实际结果")
                        // 请求还没完成，则进入等待，但不能超过最大等待时间
                        // 提前1000毫秒，确保协程能在截断前完成
                        while ((System.currentTimeMillis() - loadTimer.startTime < maxWaitTimeMs - 1000) && !adcache.isLoadFinish()) {
                            delay(500)
                        }
                        return@async source to adcache.getResult()
                    }
                }
                //收集已完成的请求结果
                withTimeoutOrNull(maxWaitTimeMs) {
                    while (completedPairs.size < jobs.size) {
                        jobs.forEach { job ->
                            if (job.isCompleted) {
                                try {
                                    val pair = job.getCompleted()

                                    if (!completedPairs.contains(pair)) {
                                        completedPairs.add(pair)
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                        delay(500)
                    }
                }
                PvLOG.logDebug(
                    logTag,
                    "[广告请求结果] ${getScene().sceneName} 请求结束, 最多 ${maxWaitTimeMs}ms 时间内, 并发请求 ${uniqueAdSources.size} 条数据, 返回 ${completedPairs.size} 数据"
                )
                PvLOG.logDebug(logTag, "[广告请求结果] 每一个请求体做一遍过滤，请求失败的从缓存池删除")
                val completedCount = completedPairs.size
                // 不满足填充条件的上报
                val completedMapList: MutableList<JSONObject> = ArrayList()
                // A result that is present but not valid is removed from the cache and its
                // entity's track data kept for the failure report. A null result keeps only the
                // source's JSON. Valid results need nothing here, because getLoadItems reads them
                // from the cache.
                completedPairs.forEach {
                    if (it?.second != null && false == it.second!!.isValid()) {
                        PvLOG.logDebug(logTag, "[广告请求结果] adUnitId: ${it.first.adUnitId} 无填充，从缓存池删除")
                        val remove = AdCacheManager.removeCache(it.first.adUnitId, it.first.adType)
                        if (null != remove) {
                            completedMapList.add(remove.toTrackJson())
                        }
                    } else if (it != null && null == it.second) {
                        PvLOG.logDebug(logTag, "[广告请求结果] adUnitId: ${it.first.adUnitId} entity 创建失败,仅上报source")
                        completedMapList.add(it.first.toJson())
                    }
                }

                loadTimer.responseCost()
                getCallBack()?.onLoadingChanged(false)


//现有的缓存池+新创建的缓存池= 可用的广告集合
                var validItems = getLoadItems()
                PvLOG.logDebug(logTag, "[广告请求结果] realLoad 获取有效缓存实体: $validItems")

                if (validItems.isNotEmpty()) {
                    getCallBack()?.onReady()
                    // Admob entities get the configured average eCPM as their price, 0.0 when none
                    // is set, so they can be ranked by BidPriceComparator against platforms that
                    // report a price.
                    validItems.forEach { item ->
                        if (item.getPlatform() == "admob") {
                            // 这个平台是 admob 平台，实时给该广告源赋值经验价格
                            val adSource = placement?.placement?.adSources?.find { item.opt.requestKey == it.adUnitId }
                            val avgEcpm = adSource?.bidMetadata?.avgEcpm ?: 0.0
                            PvLOG.logDebug(
                                logTag,
                                "【${item.javaClass.simpleName} 】:${item.opt.requestKey}" + " 是admob广告源，实时给该广告源赋值经验价格:$avgEcpm"
                            )
                            item.getResult()?.setPrice(avgEcpm)
                        }
                    }
                    if (showRequested) {
                        reportBidResponse(validItems)
                    } else {
                        reportPreBidResponse(validItems)
                    }
                    PvLOG.logDebug(logTag, "[广告请求结果] ${getScene().sceneName} 请求体过滤结束，【有填充成功可用的请求体，进入待展示(PvFINISH_AND_FILL)状态】")
                    setLoadState(AdLoadState.FinishAndFillState)

                    //有广告立马触发广告的竞价操作并展示
                    if (showRequested) {
                        // Bidding and showing start straight from this IO coroutine, but only when
                        // a show was requested; a preload stops at FinishAndFillState.
                        bidAndShow(validItems, extBundle)
                    }

                } else {
                    if (showRequested) {
                        reportRequestFailed(completedCount, uniqueAdSources.size, completedMapList)
                    } else {
                        reportPreRequestFailed(completedCount, uniqueAdSources.size, completedMapList)
                    }
                    PvLOG.logDebug(logTag, "[广告请求结果] ${getScene().sceneName} 请求体过滤结束，【所有广告源都没有填充(No Fill)】")

                    //没广告填充了
                    val firstH5Item = placement?.getFirstH5Item()
                    // The H5 fallback needs a show request, an H5 item in the config and a live
                    // activity that is an AppCompatActivity. On this path the state is not set to
                    // no fill, because openH5AdPage sets it.
                    if (showRequested && firstH5Item != null && activityRef?.get() is AppCompatActivity) {
                        PvLOG.logDebug(
                            logTag,
                            "${getScene().sceneName}" + "  有h5 兜底广告填充，直接打开h5页面"
                        )
                        // Track params for the H5 fallback, built without an entity and tagged
                        // with the H5 platform and the page URL.
                        val h5ResultObserver = buildTrackParams()
                        h5ResultObserver.put("ad_platform", "H5")
                        h5ResultObserver.put("ad_source", firstH5Item.webUrl)
                        h5ResultObserver.put("ad_source_name", "前海")
                        h5ResultObserver.put("adslot_type", "H5")
                        openH5AdPage(
                            activityRef?.get() as AppCompatActivity,
                            firstH5Item.webUrl,
                            firstH5Item.websiteViewTime,
                            h5ResultObserver
                        )
                    } else {
                        setLoadState(AdLoadState.FinishButNoFillState)
                        if (showRequested) {
                            PvLOG.logDebug(logTag, "${getScene().sceneName} 回调onShowFail")
                            getCallBack()?.onShowFailed(-1, "no fill", buildTrackParams())
                            // The error report names the cause: no H5 item, or the activity is
                            // gone. An activity that is alive but not an AppCompatActivity sends
                            // no such report.
                            if (placement?.getFirstH5Item() == null) {
                                PvAdH5SourceOpenError(
                                    getExposePosition(),
                                    placement?.placement?.id ?: "",
                                    "no h5 source",
                                    placement.toString()
                                ).report()
                            } else if (activityRef?.get() == null) {
                                PvAdH5SourceOpenError(
                                    getExposePosition(),
                                    placement?.placement?.id ?: "",
                                    "activity null",
                                    placement.toString()
                                ).report()
                            }
                        } else {
                            PvLOG.logDebug(logTag, "${getScene().sceneName} 回调onLoadFail")
                            // A preload failure goes to onError; a show failure goes to
                            // onShowFailed.
                            getCallBack()?.onError(-1, "no fill", buildTrackParams())
                        }
                    }
                }
            } catch (t: Throwable) {
                // Any throwable, including a missing placement on the !! above, ends here. The
                // state is set to no fill, the error is reported and the callback is told of the failure.
                setLoadState(AdLoadState.FinishButNoFillState)
                loadTimer.responseCost()
                // Callback failures are caught on their own, so the load error report below still
                // runs.
                try {
                    getCallBack()?.onLoadingChanged(false)
                    if (showRequested) {
                        getCallBack()?.onShowFailed(-1, t.toString(), buildTrackParams())
                    } else {
                        getCallBack()?.onError(-1, t.toString(), buildTrackParams())
                    }
                } catch (_: Throwable) {

                }
                try {
                    val exposeAdPos = getExposePosition()
                    val adsourceId: String = placement?.placement?.id ?: ""
                    PvAdRealLoadError(adsourceId, exposeAdPos, showRequested, t.toString()).report()
                } catch (_: Throwable) {

                }
            }
        }
    }

    override fun getScene(): PvAdScene {
        return scene
    }


    /**
     * 打开 H5 广告页面，并监听页面回传的结果
     * 收到结果后重置加载状态，并向外层回调奖励与关闭事件
     * @param url H5 广告落地页地址
     * @param delayTime H5 广告设定的最小浏览时长
     * @param trackParams 广告埋点的追踪数据
     */
    fun openH5AdPage(
        context: AppCompatActivity,
        url: String?,
        delayTime: Long?,
        trackParams: JSONObject,
    ) {
        // An empty url sets the no fill state and reports a show failure.
        if (url.isNullOrEmpty()) {
            // With an empty URL, the page is not opened.
            setLoadState(AdLoadState.FinishButNoFillState)
            getCallBack()?.onShowFailed(-1, "no fill", trackParams)
            return
        }
        // Showing from here blocks new loads until the page sends back its result.
        setLoadState(AdLoadState.ShowingState)
        // Launched in the activity's lifecycleScope, so nothing is registered or opened once that
        // activity is destroyed.
        context.lifecycleScope.launch {
            val h5ResultLiveData = EventBus.instance()
                .getLiveData("key_h5_ad_result", Boolean::class.java)

            // On the page's result the state goes back to PreToRequestState, a reward of type "h5"
            // and amount 1 is passed on, and dismiss carries the result. The observer then removes
            // itself and the bus entry so that a later H5 open starts with a fresh LiveData.
            h5ResultObserver = Observer<Boolean> { result ->
                setLoadState(AdLoadState.PreToRequestState)
                getCallBack()?.onRewardAmount("h5",1)
                getCallBack()?.onDismiss(trackParams, result)

                h5ResultObserver?.let {
                    h5ResultLiveData.removeObserver(it)
                    h5ResultObserver = null
                    EventBus.instance().remove("key_h5_ad_result")
                }
            }

            // Observed with the activity as owner, so the observer is also dropped if the activity
            // is destroyed before a result arrives.
            h5ResultLiveData.observe(context,h5ResultObserver!!)
            val bundle = Bundle().apply {
                putString("url", url)
                putBoolean("showHeader", true)
                putBoolean("enable_update_title_from_webview", true)
                // A null minimum viewing time is sent as 0.
                putLong("delay_time", delayTime ?: 0)
                putString("track_params", trackParams.toString())
            }
            PvRouter.getInstance().startFragment(
                context,
                "/main/common_web/web_ad/",
                bundle
            )
        }
    }

    override fun addListener(callBack: AdCallback) {
        val oldCallBack = getCallBack()
        super.addListener(callBack)
        // Retries the placement lookup in case the strategy config arrived after the proxy was
        // built.
        if (placement == null)
            placement = PvAdAgent.strategyConfig?.configList
                ?.find { it.sceneName == getScene().sceneName }

        // Uses the new callback's lifecycle, or the old one's when the new callback has none, only
        // to get a scope that runs on the main thread.
        val ui = callBack.lifecycle ?: oldCallBack?.lifecycle
        // Runs on Dispatchers.Main.immediate because androidx Lifecycle requires observers to be
        // added and removed on the main thread. A lifecycle below CREATED, such as a destroyed
        // one, is left untouched.
        ui?.coroutineScope?.launch(Dispatchers.Main.immediate) {
            oldCallBack?.lifecycle?.takeIf { it.currentState.isAtLeast(state = Lifecycle.State.CREATED) }?.removeObserver(lifecycleObserver)
            callBack.lifecycle?.takeIf { it.currentState.isAtLeast(state = Lifecycle.State.CREATED) }?.addObserver(lifecycleObserver)
        }
    }

    override fun show(exposePosition: String, activity: Activity, callback: AdCallback, extBundle: Bundle?) {
        // These early failures go to the callback passed in; it is attached as the listener only
        // at addListener below.
        if (!isLoaded()) {
            PvLOG.logDebug(logTag, "广告展示失败，无策略或者策略参数缺失")
            callback.onShowFailed(-1, "config error", buildTrackParams())
            return
        }
        if (exposePosition.isBlank()) {
            PvLOG.logDebug(logTag, "广告展示失败，物理广告位传参为空")
            callback.onShowFailed(-1, "exposePosition error", buildTrackParams())
            return
        }
        // Position and bundle are stored before addListener and before the load starts, so the
        // reports and entities created next use them.
        this.extBundle = extBundle
        this.exposePosition = exposePosition
        this.enterPosition = exposePosition

        addListener(callback)

        this.activityRef = WeakReference(activity)
        this.showRequested = true
        // Each state decides whether this show starts a load, waits on the one in progress, bids
        // at once or does nothing.
        when (currentLoadState) {
            // 规则1：第一次请求触发实时展示（无填充状态或者默认状态进来的）
            AdLoadState.PreToRequestState -> {
                getCallBack()?.onLoadingChanged(true)
                realLoad(extBundle)
            }

            // A load is already running. Since showRequested is now true, that load shows its
            // result when it finishes.
            AdLoadState.RequestingState -> {
                getCallBack()?.onLoadingChanged(true)
            }


            // 查看当前缓存池中是否还有有效的广告，如果有，立即进行竞价展示
            AdLoadState.FinishAndFillState -> {
                // Cached entities are marked as requesting again, reported through startRequest
                // and bid on right away on the caller's thread. An empty pool falls back to a full
                // load.
                var validItems = getLoadItems()
                if (validItems.isNotEmpty()) {
                    // 规则2：有缓存池广告，直接竞价展示
                    validItems.forEach {
                        it.markRequesting()
                    }
                    startRequest(validItems)
                    bidAndShow(validItems, extBundle)
                } else {
                    //广告源池子中没有填充的广告
                    getCallBack()?.onLoadingChanged(true)
                    realLoad(extBundle)
                }
            }
            // 规则3：没有填充的广告状态，重新请求
            AdLoadState.FinishButNoFillState -> {
                getCallBack()?.onLoadingChanged(true)
                realLoad(extBundle)
            }

            // While an ad is showing, the new callback is attached but is told nothing about this
            // show call.
            AdLoadState.ShowingState -> {
                PvLOG.logDebug(logTag, "广告素材正在展示中........")
            }
        }
    }

    fun bidAndShow(
        list: MutableList<AdEntity<*>>,
        extBundle: Bundle?,
    ) {
        PvLOG.logDebug(logTag, "触发曝光，开始竞价")
        // With nothing to bid on, the state returns to PreToRequestState so the next show loads
        // again.
        if (list.isEmpty()) {
            getCallBack()?.onLoadingChanged(false)
            getCallBack()?.onShowFailed(-1, "no fill", buildTrackParams())
            setLoadState(AdLoadState.PreToRequestState)
            return
        }

        // 触发内联竞价，选出 Winner
        val winner = runBidding(list)
        // The winner takes this show's expose position and the placement and strategy ids, which
        // its events report later.
        winner.opt.exposePosition = exposePosition
        winner.setExposeIds(
            ExposeIds(
                placement?.placement?.id,
                placement?.strategy?.id
            )
        )

        setLoadState(AdLoadState.ShowingState)

        // 规则2：上报 "曝光发起" 事件
        reportMediationComplete(winner, loadTimer.showCost())

        // The activity may already be null here; how the entity handles that is up to its own
        // show.
        winner.show(activityRef?.get(), object : EntityCallback {

            // A failed show removes the winner from the shared cache so it won't be bid on again,
            // and returns the state to PreToRequestState.
            override fun onError(code: Int, msg: String, domain: String, opt: AdRequestOption) {
                loadTimer.showCallbackCost()
                // 规则3：广告曝光失败（状态机回退）
                reportAdShowFail(winner, code, msg)

                AdCacheManager.removeCache(winner.opt.requestKey, winner.getAdType())
                // 展示失败，重置回到可重新请求的状态
                setLoadState(AdLoadState.PreToRequestState)
                getCallBack()?.onLoadingChanged(false)
                getCallBack()?.onShowFailed(code, msg, buildTrackParams(winner))
            }

            // A click is reported and then passed on to the callback as onAdRequested with the ids
            // the SDK gives.
            override fun onClick(adId: String, peizhiId: String, reqId: String, source: String?) {
                loadTimer.clickCost()
                // 规则5：广告展示成功，上报“曝光成功”
                reportAdClick(winner)
                getCallBack()?.onAdRequested(adId, peizhiId, reqId, source)

            }

            // Closing ends the show cycle. The closed and show-success reports go out, the entity
            // leaves the cache so it is never shown twice, and the state allows a new request.
            override fun onClose(opt: AdRequestOption) {
                PvLOG.logDebug(logTag, "广告关闭，移除缓存池")
                val dismissCost = loadTimer.dismissCost()
                // 规则7：用户关闭广告，展示周期结束，上报关闭相关事件
                reportAdClosed(winner)
                reportAdShowSuccess(winner, dismissCost)

                AdCacheManager.removeCache(winner.opt.requestKey, winner.getAdType())
                setLoadState(AdLoadState.PreToRequestState)
                getCallBack()?.onDismiss(buildTrackParams(winner))
            }

            override fun onReward(type: String, amount: Int) {
                // 奖励回调，透传给外层
                getCallBack()?.onRewardAmount(type, amount)
            }

            // The SDK's visible confirmation is reported with the show timing and passed on to the
            // callback as onFinished.
            override fun onShow() {
                val showCallbackCost = loadTimer.showCallbackCost()
                // 规则6：视图确认可见，上报“广告展示”
                reportAdShow(winner, showCallbackCost)

                getCallBack()?.onFinished()
            }

            override fun onEcpm(revenue: Double) {
                // 规则8：广告源计费（收入明细上报）
                reportAdShowPrice(winner)
            }
        }, exposePosition, extBundle)
    }

    /**
     * Preload entry. It is rejected without any callback when the config is invalid or the current
     * state does not allow a load.
     */
    open override fun load(enterPosition: String?, exposePosition: String?, extBundle: Bundle?) {
        if (!isLoaded()) {
            PvLOG.logDebug(logTag, "${getScene().sceneName}:预加载广告被拦截，无策略或者策略参数缺失")
            return
        }
        if (!currentLoadState.canCallLoad) return
        // 通知刷新状态锁死
        showRequested = false
        // Blank or missing positions keep the earlier values instead of clearing them.
        if (!exposePosition.isNullOrBlank()) this.exposePosition = exposePosition
        if (!enterPosition.isNullOrEmpty()) this.enterPosition = enterPosition
        this.extBundle = extBundle

        realLoad(extBundle)
    }

    /**
     * Returns a new list on each call, empty when there is no placement. A source is kept only if
     * it has a cached entity and that entity is valid.
     */
    override fun getLoadItems(): MutableList<AdEntity<*>> {
        val loadedSources = placement?.placement?.filterSources(getScene()) ?: return ArrayList()
        return loadedSources.mapNotNullTo(ArrayList<AdEntity<*>>()) { item ->
            val cache: AdEntity<*>? = AdCacheManager.getCache(item.adUnitId, item.adType)
            if (cache != null && !cache.isValid()) {
                return@mapNotNullTo null
            }
            if (cache != null) {
                // In the PLAYER_FLOAT scene only entities from the max platform are kept; other
                // scenes keep any valid entity.
                if (getScene() == PvAdScene.PLAYER_FLOAT) {
                    if (cache.getPlatform() == "max") {
                        return@mapNotNullTo cache
                    } else
                        return@mapNotNullTo null
                } else {
                    return@mapNotNullTo cache
                }
            } else null
        }
    }

    override fun getAdInfo(): AdSceneConfig? {
        return placement
    }

    override fun setCallback(callBack: AdCallback?) {
        this.callBack = callBack
    }

    /**
     * Retries the placement lookup first, then logs why the config is invalid when it is.
     */
    override fun isLoaded(): Boolean {
        if (placement == null)
            placement = PvAdAgent.strategyConfig?.configList?.find { it.sceneName == getScene().sceneName }
        val isConfigValid = placement?.isEnabled() ?: false
        if (!isConfigValid) {
            val msg = "${getScene().sceneName}: isConfigValid=false. " + "adConfig is null? ${placement == null}. " +
                    "placementValid? ${placement?.placement?.isAvailableNow()} " +
                    "strategyValid? ${placement?.strategy?.isValidNow()} " +
                    "adSources size? ${placement?.placement?.filterSources(getScene())?.size}"
            PvLOG.logDebug(logTag, msg)
        }
        // COLD_LAUNCH needs a valid config with exactly one source on max. WELFARE_REWARD and
        // WELFARE_RELATED need only at least one source and ignore isEnabled. WELFARE_H5 needs at
        // least one source with adType "H5". Every other scene uses isEnabled alone.
        when (getScene()) {
            PvAdScene.COLD_LAUNCH -> {
                return isConfigValid && placement?.placement?.adSources?.size == 1 && placement?.placement?.adSources?.getOrNull(0)?.platform == "max"
            }

            PvAdScene.WELFARE_REWARD, PvAdScene.WELFARE_RELATED -> {
                return !placement?.placement?.adSources.isNullOrEmpty()
            }

            PvAdScene.WELFARE_H5 -> {
                return placement?.placement?.adSources?.any { it.adType == "H5" } == true
            }

            else -> {
                return isConfigValid
            }
        }
    }

    fun setActivityRef(
        activityRef: WeakReference<Activity>?,
    ) {
        this.activityRef = activityRef

    }

    fun setExtBundle(extBundle: Bundle?) {
        this.extBundle = extBundle
    }

    fun setH5ResultObserver(observer: Observer<Boolean>?) {
        this.h5ResultObserver = observer
    }

    fun setEnterPosition(enterPosition: String) {
        this.enterPosition = enterPosition
    }

    fun setExposePosition(exposePosition: String) {
        this.exposePosition = exposePosition
    }

    fun setRequestId(requestId: String) {
        this.requestId = requestId
    }

    /**
     * Builds the platform loader for one source. The enter position is always the scene default,
     * not the enterPosition field. It returns null for an uninitialised SDK, an unknown platform
     * or an unknown ad type, and realLoad reports such sources by their JSON only.
     */
    open fun createAdEntity(exposePosition: String, ad: PvSource, extBundle: Bundle?): AdEntity<*>? {
        val adRequestOption = AdRequestOption(
            exposePosition = exposePosition,
            enterAdPos = getScene().defaultEnterPosition,
            requestKey = ad.adUnitId,
            uid = requireAccount().name,
            peizhiId = ad.id,
            ext = extBundle
        )
        // The platform name is lowercased with Locale.ROOT, so "AdMob" and "MAX" match, while
        // adType is matched exactly as written.
        return when (ad.platform.lowercase(Locale.ROOT)) {
            "admob" -> {
                if (!PvAdSdkManager.isAdmobInitialized())
                    return null
                return when (ad.adType) {
                    "splash" -> {
                        AdmobSplashLoader(adRequestOption)
                    }

                    "reward" -> AdmobRewardLoader(adRequestOption)
                    "inter" -> InterstitialEntity(adRequestOption)
                    else -> null
                }
            }

            "max" -> {
                if (!PvAdSdkManager.isMaxInitialized())
                    return null

                return when (ad.adType) {
                    "splash" -> MaxSplashLoader(adRequestOption)
                    "inter" -> MaxInterstitialAdapter(adRequestOption)
                    "reward" -> MaxRewardLoader(adRequestOption)
                    else -> null
                }
            }

            else -> null
        }
    }
}
