/*
 * Handles deep links that arrive from several sources, named by the position string, and opens the
 * linked series either directly through the route dispatcher or after a confirmation dialog over
 * the player page. openDeepLink is the entry point: it validates the link, drops repeats of the
 * last opened series, records the link, and then calls either tryShowDoubleConfirmDialog or
 * openLordeRex. Every dialog branch, including failures, ends in openLordeRex, with or without
 * routing. The singleton's fields carry the shared state: lastDeepLink and skipSameLinkCheck drive
 * repeat detection and gate submitIpuaData, and coldStartDialogShown allows the dialog once per
 * process. A separate IPUA path turns clipboard or IP/UA data into player options or an operation
 * task.
 */
package com.torbedor.read.welriria.app.shortvideo.init.appsflyer

import analytics.PvDeepLinkPlayFirstFrame
import android.net.Uri
import android.text.TextUtils
import app.ToastUtil
import app.ActivityStack
import app.AppLaunchInfo
import app.grade.model.CommonPrefs
import app.log.ClipboardDeeplinkManager
import app.log.DeepLinkHandler
import app.log.IpuaData
import app.net.http.getHttp
import app.pay.detect.PayDialogDetector
import app.zenrario.ZenraRioLocalIxdaTra
import app.zenrario.toSeriesOrNull
import app.request.IxdaTraIntent
import app.request.LordeRexOption
import app.route.dispatch.VideoRouteHandler
import app.service.PlayerProviderLocator
import app.service.LordeRexInteractionProvider
import app.theme.StringRes2
import app.unlock.stat.StringResources
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.appsflyer.PvIpuaDeeplinkManager
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.operation.api.bean.PvOperationIxdaTraInfo
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvDoubleConfirmOpenVideoDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesRepo
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import operation.tab.OperationManager
import player.control.EventBus
import player.control.PlayerControlPublisher
import unnamed.PvDeepLinkNotValidEvent
import unnamed.PvDeepLinkStartEvent

object PvDefaultDeepLinkHandler : DeepLinkHandler {
    /**
     * Last link accepted by openDeepLink. isRepeatedOpen compares new links against it, and once
     * it is non-empty submitIpuaData does nothing unless skipSameLinkCheck is set.
     */
    private var lastDeepLink: String? = null

    private var lastOpenTime: Long = 0L

    /**
     * One-shot bypass of the repeat check. openDeepLink clears it after the next accepted link, so
     * setSkipSameLinkCheck(true) covers a single link only.
     */
    private var skipSameLinkCheck: Boolean = false

    /**
     * Set after the confirmation dialog is actually shown. Because it lives in an object, it stays
     * true until the process ends, which blocks any further dialog in that launch.
     */
    private var coldStartDialogShown = false

    override val scheme: String = "native"

    override val host: String = "open_video"

    override fun shouldHandleDeferred(): Boolean {

        // Deferred links are handled only when CommonPrefs reports a first cold launch.
        return CommonPrefs.wasFirstColdLaunch()
    }

    override fun openDeepLink(deepLink: String, position: String) {
        PvLOG.logDebug("TF_DeepLinkHandler", "handleDeepLink FROM ${position}, deepLink = $deepLink")

        // && binds tighter than ||. Example: "clipboard" gives true, and "cloud_clipboard" gives
        // true only when isIpuaFirstOpen() is true. The same flag later decides whether the dialog
        // path is tried.
        val isShouldLogDeeplinkStartEvent = position != "cloud_clipboard"
            && position != "natural_user_insertion" || PvIpuaDeeplinkManager.isIpuaFirstOpen()

        if (isShouldLogDeeplinkStartEvent) {
            PvDeepLinkStartEvent(position, deepLink).report(true)
        }

        if (!isValidDeepLink(deepLink, position)) {
            PvLOG.logDebug("TF_DeepLinkHandler", "NOT VALID DeepLink, ${position}, deepLink = $deepLink")
            return
        }

        // Validation runs first so that invalid links never overwrite lastDeepLink.
        if (isRepeatedOpen(deepLink, position)) {
            PvLOG.logDebug("TF_DeepLinkHandler", "SkipRepeatLink, ${position}, deepLink = $deepLink")
            return
        }

        // The link is accepted from here on, so the one-shot bypass is used up and the link
        // becomes the new reference for repeat checks.
        skipSameLinkCheck = false

        lastDeepLink = deepLink
        lastOpenTime = System.currentTimeMillis()


        // For this source the IPUA JSON is parsed into the player view model's current series
        // before opening. Parse failures are ignored and leave currentSeries unchanged.
        if (position == "natural_user_insertion") {
            val ipua = PvIpuaDeeplinkManager.getIpuaJson()

            if (ipua != null) {
                try {
                    val localIxdaTra = getHttp().fromJson<ZenraRioLocalIxdaTra>(ipua.toString(), ZenraRioLocalIxdaTra::class.java)

                    PvLordeRexPlayerViewModel.currentSeries =
                        localIxdaTra?.toSeriesOrNull(position)
                } catch (e: Throwable) {
                }
            }
        }

        // The dialog is only considered for sources that report the start event and when
        // isDoubleConfirmAllowed passes. Otherwise the link is routed directly.
        if (isShouldLogDeeplinkStartEvent && isDoubleConfirmAllowed()) {
            tryShowDoubleConfirmDialog(deepLink, position)
        } else {
            openLordeRex(deepLink, position, isShouldLogDeeplinkStartEvent, true)
        }
    }

    override fun openVideo(videoId: String, position: String) {
        // Goes through openDeepLink, so video ids opened this way get the same validation, repeat
        // check and dialog decision as raw links.
        openDeepLink(VideoRouteHandler.buildOpenVideoDeepLink(videoId), position)
    }

    fun setSkipSameLinkCheck(skip: Boolean) {
        skipSameLinkCheck = skip
    }

    private fun tryShowDoubleConfirmDialog(deepLink: String, position: String) {
        // Guards against a dialog already shown earlier in this process, since the flag can change
        // between the caller's check and this one.
        if (coldStartDialogShown) {
            PvLOG.logDebug("TF_DeepLinkHandler","触发弹窗时检测到本次冷启动已显示过弹窗，执行原跳转逻辑")
            openLordeRex(deepLink, position, true, true)
            return
        }

        val seriesId = parseSeriesId(deepLink)
        if (seriesId.isNullOrEmpty()) {
            PvLOG.logWarn("TF_DeepLinkHandler","无法从 deeplink 中解析剧集 ID，执行原跳转逻辑，deepLink = $deepLink")
            openLordeRex(deepLink, position, true, true)
            return
        }

        // An empty string stands in for no current episode, so any parsed id differs from it and
        // the request path is taken.
        val currentPlayingSeriesId =
            PvLordeRexPlayerViewModel.currentEpisode?.seriesId ?: ""

        // The series is already playing, so no dialog is shown and no routing happens.
        // openLordeRex is still called with jumpByCommonRoute false so its bookkeeping runs.
        if (seriesId == currentPlayingSeriesId) {
            PvDeepLinkPlayFirstFrame(
                position,
                deepLink,
                "投放剧ID 和 当前在播剧ID一致"
            ).report(true)

            openLordeRex(deepLink, position, true, false)
            PvLOG.logInfo("TF_DeepLinkHandler","要打开的投放剧ID(${seriesId})与当前播放的剧ID(${currentPlayingSeriesId})相同，无需处理")
            return
        }

        PvLOG.logDebug("TF_DeepLinkHandler","要打开的投放剧ID(${seriesId})与当前播放的剧ID(${currentPlayingSeriesId})不同，开始请求剧集信息")

        // The series fetch runs on IO. All UI work, including the dialog, moves back to Main
        // inside withContext.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val lordeRexRepo = PvLordeRexEpisodesRepo.PvRemote()
                // Only the first page of size 1 is requested, and needFallback is false. Only the
                // series name, id and cover are used below.
                val lordeRex = lordeRexRepo.fetchSeriesInfo(
                    seriesId,
                    index = 1,
                    pageSize = 1,
                    needFallback = false
                )

                PvLOG.logDebug("TF_DeepLinkHandler","剧集信息请求成功，剧名：${lordeRex.seriesName}，lordeRexId = $seriesId")

                withContext(Dispatchers.Main) {
                    // 异步请求完成后再次检测是否允许显示弹窗
                    if (!isDoubleConfirmAllowed()) {
                        PvLOG.logDebug("TF_DeepLinkHandler","异步请求完成后检测到本次冷启动已显示过弹窗，执行原跳转逻辑")
                        openLordeRex(deepLink, position, true, true)
                        return@withContext
                    }

                    delay(10)

                    // The dialog is shown only over the episodes player activity. Any other top
                    // activity, or one that is finishing, falls back to normal routing.
                    val activity = ActivityStack.getInstance().topActivity
                    if (activity != null && !activity.isFinishing && activity is PvLordeRexEpisodesComposeActivity) {
                        // Once FragmentManager state has been saved, committing a fragment
                        // transaction throws, so this case falls back to routing instead.
                        if (activity.supportFragmentManager.isStateSaved) {
                            PvLOG.logWarn("TF_DeepLinkHandler","播放器页面StateSaved，取消显示弹窗,直接走正常开剧流程")
                            openLordeRex(deepLink, position, true, true)
                            return@withContext
                        }

                        val dialogData = PvDoubleConfirmOpenVideoDialogFragment.PvDoubleConfirmDialogData(
                            seriesId = lordeRex.seriesId,
                            seriesName = lordeRex.seriesName ?: "",
                            coverUrl = lordeRex.cover ?: ""
                        )

                        // A missing cover becomes "" in dialogData, and that empty value is what
                        // cancels the dialog here.
                        if (dialogData.coverUrl.isEmpty()) {
                            PvLOG.logWarn("TF_DeepLinkHandler","投放剧coverUrl获取失败，取消显示弹窗,直接走正常开剧流程")
                            openLordeRex(deepLink, position, true, true)
                            return@withContext
                        }


                        try {
                            // 显示二次确认弹窗
                            showDoubleConfirmDialog(lordeRex, dialogData, deepLink, position, activity)
                        } catch (e: Exception) {
                            PvLOG.logErrorWithThrowable("TF_DeepLinkHandler", "弹窗异常，执行原跳转逻辑，lordeRexId = $seriesId", e)
                            openLordeRex(deepLink, position, true, true)
                        }
                    } else {
                        PvLOG.logWarn("TF_DeepLinkHandler","页面已切换，取消显示弹窗,直接走正常开剧流程")
                        openLordeRex(deepLink, position, true, true)
                    }
                }
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable("TF_DeepLinkHandler", "请求剧集信息失败，执行原跳转逻辑，lordeRexId = $seriesId", e)
                // This catch runs on an IO thread. It hops to Main because openLordeRex routes
                // and posts to the event bus.
                GlobalScope.launch(Dispatchers.Main) {
                    // Fallback for any failure in the fetch or in the Main block that escaped its
                    // own handling.
                    openLordeRex(deepLink, position, true, true)
                }
            }
        }
    }

    private fun showDoubleConfirmDialog(
        lordeRex: PvLordeRex,
        dialogData: PvDoubleConfirmOpenVideoDialogFragment.PvDoubleConfirmDialogData,
        deepLink: String,
        position: String,
        activity: PvLordeRexEpisodesComposeActivity
    ) {

        // Playback is paused before the dialog appears. Each callback below except confirm posts a
        // matching resume.
        PlayerControlPublisher.postPause("二次开剧确认弹窗显示")

        // The listener is registered before show so that no result from the dialog is missed.
        PvDoubleConfirmOpenVideoDialogFragment.Companion.setResultListener(
            activity.supportFragmentManager,
            activity,
            onAddToFavorites = { data ->
                onDialogAddToFavorites(lordeRex, data)
            },
            onConfirmOpenVideo = { data ->
                onDialogConfirmClicked(deepLink, lordeRex, position, data)
            },
            onClose = { data ->
                onDialogCloseClicked(data)
            }
        )

        PvDoubleConfirmOpenVideoDialogFragment.Companion.show(activity.supportFragmentManager, dialogData)
        // The flag is set only after show returns. If show throws, the caller's catch routes the
        // link and the dialog can still be tried again later.
        coldStartDialogShown = true

        PvLOG.logDebug("TF_DeepLinkHandler","真正显示二次确认弹窗，标记本次冷启动已显示")

        // Reported with the dialog reason, the same event the same-series branch reports with its
        // own reason.
        PvDeepLinkPlayFirstFrame(
            position,
            deepLink,
            "显示二次确认弹窗"
        ).report(true)
    }

    private fun onDialogAddToFavorites(
        lordeRex: PvLordeRex,
        dialogData: PvDoubleConfirmOpenVideoDialogFragment.PvDoubleConfirmDialogData
    ) {
        PvLOG.logDebug("TF_DeepLinkHandler","用户点击添加到列表，将剧集添加到收藏，剧名：${dialogData.seriesName}")

        // The collect intent and toast run on IO. The resume below is posted right away on the
        // calling thread and does not wait for this coroutine.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val collectIntent = IxdaTraIntent.PvCollect(
                    lordeRexId = lordeRex.seriesId,
                    customToastMessage = StringResources.getStringFromRes(StringRes2.collectSuccess)
                )
                LordeRexInteractionProvider.getInteractionProvider()?.sendIntent(collectIntent)

                ToastUtil.showText(StringResources.getStringFromRes(StringRes2.collectSuccess))
            } catch (exception: Exception) {
                PvLOG.logErrorWithThrowable("TF_DeepLinkHandler", "二次开剧取消收藏异常", exception)
            }
        }

        PlayerControlPublisher.postResume("二次开剧确认弹窗取消")
    }

    private fun onDialogConfirmClicked(deepLink: String, lordeRex: PvLordeRex, position: String, dialogData: PvDoubleConfirmOpenVideoDialogFragment.PvDoubleConfirmDialogData) {
        PvLOG.logDebug("TF_DeepLinkHandler","用户确认二次开剧，剧名：${dialogData.seriesName}，deepLink = $deepLink")

        try {
             // Gives the player the already-fetched series together with the deep link and
             // position as play source details. If this throws, the catch falls back to normal
             // routing with jumpByCommonRoute true.
             PlayerProviderLocator.getPlayerProvider().setOptions(
                 LordeRexOption(
                     lordeRexId = lordeRex.seriesId,
                     data = lordeRex,
                     openPlaySourcePos = "open_from_native_deeplink",
                     openPlayByDeepLinkUriValue = deepLink,
                     openPlayByDeepLinkPosition = position,
                     playSource = "deeplink",
                     playSourceValue = deepLink,
                     requestId = lordeRex.chainId
                 )
             )

            // playLordeRex has already opened the series. jumpByCommonRoute is false here so
            // the link is not routed a second time, while the bookkeeping in openLordeRex still
            // runs.
            openLordeRex(deepLink, position, true, false)
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TF_DeepLinkHandler", "直接开剧失败，降级到原跳转逻辑，剧名：${dialogData.seriesName}", e)
            openLordeRex(deepLink, position, true, true)
        }
    }

    private fun onDialogCloseClicked(dialogData: PvDoubleConfirmOpenVideoDialogFragment.PvDoubleConfirmDialogData) {
        PvLOG.logDebug("TF_DeepLinkHandler","用户点击关闭按钮，剧名：${dialogData.seriesName}")
        // Close only resumes playback. The series is not opened, and lastDeepLink still holds this
        // link.
        PlayerControlPublisher.postResume("二次开剧确认弹窗关闭")
    }

    private fun parseSeriesId(deepLink: String): String? {
        return try {
            // Returns null when the query has no short_series_id. The caller treats null or empty
            // as a reason to skip the dialog.
            Uri.parse(deepLink).getQueryParameter("short_series_id")
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable("TF_DeepLinkHandler", "解析 deeplink 中的剧集 ID 失败", e)
            null
        }
    }

    /**
     * Returns false once a dialog has been shown in this process. Otherwise PayDialogDetector
     * decides.
     */
    private fun isDoubleConfirmAllowed(): Boolean {
        // 本次冷启动已触发过弹窗，跳过显示
        if (coldStartDialogShown) {
            PvLOG.logDebug("TF_DeepLinkHandler","本次冷启动已显示过二次确认弹窗，跳过显示")
            return false
        }
        val dialogDetector = PayDialogDetector
        return dialogDetector.shouldShowConfirmDialog()
    }

    private fun isRepeatedOpen(deepLink: String, position: String): Boolean {
        return try {
            // With no previous link there is nothing to compare against, so the link is never a
            // repeat.
            if (!lastDeepLink.isNullOrEmpty()) {
                val uri = Uri.parse(deepLink)
                val lastUri = Uri.parse(lastDeepLink!!)

                // Only pairs of open-video URIs are compared. Any other kind of link, old or new,
                // is never treated as a repeat.
                if (VideoRouteHandler.isOpenVideoUri(uri) && VideoRouteHandler.isOpenVideoUri(lastUri)) {
                    val juId = uri.getQueryParameter("short_series_id")
                    val lastJuId = lastUri.getQueryParameter("short_series_id")

                    // Example: last ?short_series_id=42 and new ?short_series_id=42 give a repeat.
                    // Two open-video links both without the parameter compare null == null and
                    // also count as a repeat.
                    if (juId == lastJuId && !skipSameLinkCheck) {
                        PvLOG.logDebug("TF_DeepLinkHandler", "重复开剧, $position, deepLink = $deepLink, 和上一个deeplink打开的剧相同")

                        // A repeated clipboard link is cleared from the clipboard so that it is
                        // not read again.
                        if (isClipboardPosition(position)) {
                            ClipboardDeeplinkManager.clearClipboardText(AppLaunchInfo.getContext())
                        }

                        PvDeepLinkNotValidEvent(position, deepLink, "has same juId with latest open video deeplink").report()

                        return true
                    }
                }
            }
            false
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * jumpByCommonRoute chooses whether the link is dispatched. The steps after that block run in
     * every case: the main-fragment channel post, the drama-open flag when
     * reportDeepLinkStartEvent is set, clipboard clearing and recordDealTime.
     */
    internal fun openLordeRex(deepLink: String, position: String, reportDeepLinkStartEvent: Boolean, jumpByCommonRoute: Boolean) {
        if (jumpByCommonRoute) {
            val enterFromPos = "open_from_native_deeplink"
            val newDeeplink = Uri.parse(deepLink).buildUpon()
                .appendQueryParameter("enter_from_pos", enterFromPos)
                .appendQueryParameter("deeplink_source", position)
                .appendQueryParameter("origin_deeplink", deepLink)
                .build()
                .toString()

            routeToUrl(newDeeplink)
        }

        PvLOG.logDebug("TF_DeepLinkHandler", "尝试投放开剧 ${jumpByCommonRoute} ${position}, deepLink = $deepLink")

        EventBus.getInstance().getChannel("key_replace_to_mainfragment").postValue(true)

        if (reportDeepLinkStartEvent) {
            CommonPrefs.setDramaVideoOpen(true)
        }

        if (isClipboardPosition(position)) {
            ClipboardDeeplinkManager.clearClipboardText(AppLaunchInfo.getContext())
        }

        PvIpuaDeeplinkManager.recordDealTime()
    }

    /**
     * Checks run in order: empty, then missing scheme, then missing host, then clipboard links
     * must be open-video URIs. The first failure reports its reason, such as "scheme" for "abc",
     * and returns false.
     */
    fun isValidDeepLink(deepLink: String, position: String): Boolean {
        return try {
            if (TextUtils.isEmpty(deepLink)) {
                PvDeepLinkNotValidEvent(position, deepLink, "empty").report()
                return false
            } else {
                val uri = Uri.parse(deepLink)

                if (uri.scheme.isNullOrEmpty()) {
                    PvDeepLinkNotValidEvent(position, deepLink, "scheme").report()
                    false
                } else if (uri.host.isNullOrEmpty()) {
                    PvDeepLinkNotValidEvent(position, deepLink, "host").report()
                    false
                } else {

                    if (isClipboardPosition(position)) {
                        val isOpenVideoUri = VideoRouteHandler.isOpenVideoUri(uri)
                        if (!isOpenVideoUri) {
                            PvDeepLinkNotValidEvent(position, deepLink, "clipboard not open video").report()
                        }

                        isOpenVideoUri
                    } else {
                        true
                    }
                }
            }
        } catch (exception: Exception) {
            PvDeepLinkNotValidEvent(position, deepLink, "exception").report()
            false
        }
    }

    private fun isClipboardPosition(position: String): Boolean {
        // Only the exact value "clipboard" matches. "cloud_clipboard" does not, so it skips
        // clipboard clearing and the open-video requirement.
        return position == "clipboard"
    }

    override fun submitIpuaData(data: IpuaData) {
        // Once any deep link has been accepted in this process, clipboard code data is ignored
        // unless the one-shot bypass is set.
        if (!lastDeepLink.isNullOrEmpty() && !skipSameLinkCheck) {
            PvLOG.logDebug("TF_DeepLinkHandler","执行过投放开剧流程了，不执行剪切板code开剧")
            return
        }
        try {
            val localIxdaTra = getHttp().fromJson<ZenraRioLocalIxdaTra>(data.ixdaTra.toString(), ZenraRioLocalIxdaTra::class.java)

            val series = localIxdaTra?.toSeriesOrNull("dealClipCodeOpenVideo")

            series?.let {
                PlayerProviderLocator.getPlayerProvider().setOptions(
                    LordeRexOption(
                        lordeRexId = it.seriesId,
                        playSource = "clipboard_code",
                        data = it,
                        requestId = it.chainId
                    )
                )
            }
            // The clipboard is cleared even when no series could be built. A thrown error skips
            // this clear, because the catch ignores it.
            ClipboardDeeplinkManager.clearClipboardText(AppLaunchInfo.getContext())
        } catch (e: Throwable) {
        }
    }

    override fun reportIpuaData(data: IpuaData) {
        // The manager is read on the calling thread. If it is null, the built task is simply
        // dropped.
        val operationManager = OperationManager.Manager
        // 使用 GlobalScope 在后台线程处理转换
        GlobalScope.launch(Dispatchers.Default) {
            buildIpuaTask(data)?.let { task ->
                PvLOG.logDebug("TF_DeepLinkHandler", "IP/UA转换成功: taskId=${task.taskId}, 剧集数量=${task.ixdaTraList.size}")
                operationManager?.let {
                    it.forceInsertOperationTask(task)
                }
            }
        }
    }


    private fun buildIpuaTask(data: IpuaData): PvOperationTaskBean? {
        try {
            // 1. 检查时间
            if (!data.isClientTimeExpired()) {
                return null
            }

            // 2. 检查推荐剧列表是否为空
            val recommendPlayList = data.recommendPlayList
            if (recommendPlayList.isNullOrEmpty()) {
                return null
            }

            // 3. 构建 PvOperationTaskBean
            val now = System.currentTimeMillis()
            // The fixed id means every IPUA task built here carries the same taskId.
            val taskId = "ipua_task_local_nature_usr_short_play"
            val title = data.recommendTitle?.takeIf { it.isNotBlank() } ?: ""
            val showPageList = listOf("home")
            val startDate = now
            // Valid for 24 hours from build time. Example: now = 1_000 gives end_time =
            // 86_401_000.
            val endDate = now + TimeUnit.HOURS.toMillis(24) // 默认24小时有效
            val taskAlertImg = ""
            val playModuleName = "local_nature_usr_short_play"

            // 转换剧集列表为 PvOperationIxdaTraInfo
            val ixdaTraList = data.recommendPlayList
                ?.filterNotNull()
                ?.mapNotNull { droppedPlayItem ->
                    // 过滤掉空或空白的 playId
                    val playIdValue = droppedPlayItem.playId?.takeIf { it.isNotBlank() }
                        ?: return@mapNotNull null

                    PvOperationIxdaTraInfo(
                        playId = playIdValue,
                        playName = droppedPlayItem.playName ?: "",
                        coverUrl = droppedPlayItem.coverUrl ?: ""
                    )
                }
                ?: emptyList()

            return PvOperationTaskBean(
                taskId = taskId,
                taskName = title,
                pic = taskAlertImg,
                priority = 999,
                resType = 1,
                showPos = showPageList,
                start_time = startDate,
                end_time = endDate,
                interval = 0,
                router = "",
                ixdaTraList = ixdaTraList,
                elementType = playModuleName
            )
        } catch (e: Throwable) {
        }

        // Reached when any step above throws.
        return null
    }

    /**
     * 使用通用路由系统处理 URL
     */
    private fun routeToUrl(url: String) {
        val dispatcher = PvRouteDispatcher
        // Every routed open from openLordeRex goes through PvRouteDispatcher.
        dispatcher.dispatch(url)
    }
}
