/*
 * Decides which bottom floating bar the main page shows and when it may appear, and whether a UMP
 * consent request may start. checkNeedShowFloatView runs on the IO dispatcher and emits the
 * notify-permission bar, the continue-watching history bar or null into floatBarFlow.
 * floatStateFlow and showUmpFlow combine external status flows into gates that collectors observe.
 * The tab index is read and written through MainTabProvider2, with defaultTab as the fallback. The
 * notify-closed flag belongs to each instance, while shownHistoryFloat in the companion is shared
 * by all instances.
 */
package com.torbedor.read.welriria.main.impl.page

import app.abtest.getABTestValueProvider
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.AppLaunchInfo
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.main.impl.view.BottomBannerBar
import com.torbedor.read.welriria.main.impl.view.PvNotifyFloatBannerBar
import com.torbedor.read.welriria.main.impl.view.LordeRexGuidebarView
import app.service.FeedProviderLocator
import app.incentive.IncentiveCfgRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import app.main.provider.MainProviderImpl
import app.main.provider.MainTabProvider2
import app.ctx.NotifyProvider
import operation.tab.OperationManager
import operation.tab.OperationStatus
import permission.PermissionManager
import storage.KeyValueStore

class PvMainViewModel : ViewModel() {
    /**
     * When true, the history bar can still appear, but only while the current tab is the default
     * tab.
     */
    private var notifyBannerClosed = false

    /**
     * The value may be null before the provider sets one, so getCurrentTabIndex maps null to -1.
     */
    private val tabIndex: LiveData<Int> = MainTabProvider2.getCurTabIndexLiveData(defaultTab)

    // 底部BannerBar的数据流
    private val floatBarFlow = MutableSharedFlow<BottomBannerBar?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    // 是否可以展示悬浮窗的状态
    private val floatStateFlow = combine(
        OperationManager.Manager?.eventFlow ?: flowOf(OperationStatus.Idle),
        getABTestValueProvider().observeReady(),
        IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareFlow ?: flowOf(true),
    ) { operationDialogStatus, abTestFinished, welfareTaskFinished ->
      PvLOG.logInfo(
        "BottomBannerBar",
        "【PvHome】---- operationDialogStatus : ${operationDialogStatus::class.java.simpleName} \n -- abTestFinished : $abTestFinished \n-- welfareTaskFinished : $welfareTaskFinished "
      )
       // All three inputs must hold. For example, a Hidden operation status gives false even when
       // the AB test and welfare flows are both true.
       operationDialogStatus is OperationStatus.Idle && abTestFinished && welfareTaskFinished
    }

    /**
     * Emits true only when the operation status is Idle, the main dialog flag is false and the
     * exit-player flag is true. The transform also writes back to the dismiss and visible flows
     * that feed it.
     */
    val showUmpFlow = combine(
        OperationManager.Manager?.eventFlow ?: flowOf(OperationStatus.Idle),
        MainProviderImpl.getDismissFlow(),
        MainProviderImpl.getVisibleFlow()
    ) { operationDialogStatus, mainDialogStatus, exitPlayerStatus ->
        PvLOG.logDebug(
            "GoogleConsent",
            "【UMP】operationDialogStatus：" +
                "${operationDialogStatus::class.java.simpleName} \n - mainDialogStatus: $mainDialogStatus \n" +
                "-- exitPlayerStatus: $exitPlayerStatus"
        )
        // 展示了其他弹窗或者 Dialog，不请求UMP
        if ((operationDialogStatus is OperationStatus.Hidden)
            || mainDialogStatus
        ) {
            PvLOG.logDebug(
                "GoogleConsent",
                "【UMP】展示了弹窗，当前退出播放器场景作废，不请求UMP"
            )
            // The visible flow is an input of this same combine, so emitting false makes it
            // recompute with exitPlayerStatus false. This discards the pending exit-player trigger
            // instead of keeping it for later.
            MainProviderImpl.getVisibleFlow().emit(false)
            false
        } else {
            val isIdle = operationDialogStatus is OperationStatus.Idle
            if (isIdle) {
                // tryEmit does not suspend, and its result is ignored. Clearing the dismiss flag
                // only when Idle lets a later dismissal be seen as a new event.
                MainProviderImpl.getDismissFlow().tryEmit(false)
            }
            // A status that is neither Hidden nor Idle lands here and yields false without
            // clearing the dismiss flag.
            isIdle && exitPlayerStatus
        }
    }


    /**
     * The notify bar takes priority over the history bar, and every call emits exactly one value,
     * either a bar or null.
     */
    fun checkNeedShowFloatView(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            if (needShowNotifyBanner()) {
                PvLOG.logInfo(
                    "BottomBannerBar",
                    "checkNeedShowFloatView: 展示通知权限悬浮条"
                )
                floatBarFlow.emit(PvNotifyFloatBannerBar(context))
            } else if (shouldShowHistoryBar()) {
                // The shared flag is set before the series is fetched. If the series turns out to
                // be null, no instance tries the history bar again.
                setShownHistoryFloat(true)
                // An exception thrown by the feed provider is treated the same as having no
                // series.
                val series = runCatching {
                    FeedProviderLocator.getFeedProviderOrNull()?.getCurrentSeries()
                }.getOrNull()
                if (series == null) {
                    PvLOG.logDebug(
                        "BottomBannerBar",
                        "checkNeedShowFloatView: 历史记录数据为空，不展示继续播放悬浮条"
                    )
                } else {
                    floatBarFlow.emit(LordeRexGuidebarView(context).apply {
                        setData(series)
                    })
                    PvLOG.logInfo(
                        "BottomBannerBar",
                        "checkNeedShowFloatView: 展示历史记录悬浮条：${series.seriesName}"
                    )
                }
            } else {
                // Null tells collectors to remove any bar already shown. Because replay is 1, a
                // late collector receives this latest value.
                floatBarFlow.emit(null)
            }

            /** 重置 切换语言标记*/
            if (KeyValueStore.getInstance().getBoolean("is_from_change_language", false)) {
                KeyValueStore.getInstance().putBoolean(
                    "is_from_change_language",
                    false
                )
            }
        }
    }


    /**
     * With DROP_OLDEST overflow the buffer never suspends, so tryEmit always succeeds here.
     */
    fun resetFloatBar() {
        floatBarFlow.tryEmit(null)
    }


    /**
     * Returns true only when no history bar has been shown and either the notify bar was not
     * closed or the current tab is the default tab. A language change sets the shared flag for
     * good, so it suppresses the history bar beyond this call.
     */
    private fun shouldShowHistoryBar(): Boolean {
        val isFromChangeLanguage =
            KeyValueStore.getInstance().getBoolean("is_from_change_language", false)
        PvLOG.logDebug(
            "BottomBannerBar",
            "showHistoryPlayBannerBar: 是否展示过继续播放悬浮条： $shownHistoryFloat \n 是否是切换语言场景：$isFromChangeLanguage\n 是否关闭过通知权限悬浮条： $notifyBannerClosed \n 当前Tab： ${tabIndex.value}"
        )
        // 切换语言场景不展示继续播放悬浮条
        if (isFromChangeLanguage) {
            shownHistoryFloat = true
        }

        return !shownHistoryFloat
                && (!notifyBannerClosed || tabIndex.value == defaultTab.index)
    }


    /**
     * The closed flag is stored per account name. A missing notify or permission provider counts
     * as false, so it does not block the bar. The AB test value must equal exactly "1".
     */
    fun needShowNotifyBanner(): Boolean {
        val closedNotifyBannerBar =
            KeyValueStore.getInstance().getBoolean(
                "key_closed_notify_banner_bar_${requireAccount().name}",
                false
            )
        val isNotifyTaskFinished =
            NotifyProvider.obtain()?.isNotifyEnabled() ?: false
        val isNotifyPermissionOpen =
            PermissionManager.holder.obtain()?.hasNotifyPermission(AppLaunchInfo.getApplication())
                ?: false
        /** 是否命中云控设置*/
        val isCloudHit =  PvABTest.HomeNotifyBannerBar.getCurrentValue() == "1"
        PvLOG.logDebug(
            "BottomBannerBar",
            "needShowNotifyFloatBannerBar: 【通知激励】展示【PvHome】悬浮条条件：\n " +
                    "用户是否关闭过：$closedNotifyBannerBar \n " +
                    "是否完成任务：$isNotifyTaskFinished \n " +
                    "是否有通知权限：$isNotifyPermissionOpen \n " +
                    "abTest value: ${isCloudHit}"
        )
        return !closedNotifyBannerBar
                && !isNotifyTaskFinished
                && !isNotifyPermissionOpen
                && isCloudHit
    }

    fun isNotifyBannerClosed(): Boolean {
        return notifyBannerClosed
    }

    fun setNotifyBannerClosed(closed: Boolean) {
        this.notifyBannerClosed = closed
    }

    /**
     * Passes defaultTab along so the provider keeps the same fallback that tabIndex was created
     * with.
     */
    fun selectTab(index: Int) {
        MainTabProvider2.setCurTabIndex(index, defaultTab)
    }

    fun getTabIndexLiveData(): LiveData<Int> {
        return tabIndex
    }

    fun getCurrentTabIndex(): Int {
        return tabIndex.value ?: -1
    }

    fun getFloatStateFlow(): Flow<Boolean> {
        return floatStateFlow
    }

    fun getFloatBarFlow(): Flow<BottomBannerBar?> {
        return floatBarFlow
    }

    /**
     * Companion state lives for the process, so shownHistoryFloat carries over when the view model
     * is recreated.
     */
    companion object {
        // 是否已展示过继续播放悬浮条，所有实例共用
        private var shownHistoryFloat = false

        fun getDefaultTab(): PvIMainTabProvider.PvTab {
            return defaultTab
        }

        fun setShownHistoryFloat(shown: Boolean) {
            shownHistoryFloat = shown
        }

        private val defaultTab = PvIMainTabProvider.PvTab.Main
    }


}
