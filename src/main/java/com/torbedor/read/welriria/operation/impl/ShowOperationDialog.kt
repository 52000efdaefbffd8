package com.torbedor.read.welriria.operation.impl

import androidx.fragment.app.Fragment
import app.InstallSourceUtil
import app.track.ViewTrack
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import operation.tab.OperationStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 展示运营位弹窗
 */
private suspend fun showOperationDialog(uiPosTab: Int, fragment: Fragment, viewTrack: ViewTrack) {
    PvLOG.logDebug(
        "operation_manager",
        "携程开始---》"
    )

    // Showing is set up front; each path that finds nothing to show puts the state back to Idle.
    PvOperationTaskManager.stateFlow.value = OperationStatus.Showing

    val result = PvOperationTaskManager.getValidOperationTaskBean(
        uiPosTab,
        1,
        "准备展示弹窗"
    )
    if (result == null) {

        PvLOG.logDebug(
            "operation_manager",
            "没有获取到有效 弹窗 配置"
        )

        PvOperationTaskManager.stateFlow.value = OperationStatus.Idle
        // 没有获取到有效配置
        return
    }

    if (InstallSourceUtil.getSourceResolved) {
        PvLOG.logDebug(
            "operation_manager",
            "当前获取到有效数据 位置：${result.getEventPos()} 数据是：$result"
        )
    }

    // 仅仅预加载的时候 需要进行下载
    if (result.needPreLoadPic()) {
        val prePicUrl = result.getPicUrl()

        // A null or empty URL ends the attempt before any preload starts.
        if (prePicUrl.isNullOrEmpty()) {

            PvLOG.logDebug(
                "operation_manager",
                "图片地址为空"
            )

            PvOperationTaskManager.stateFlow.value = OperationStatus.Idle
            return
        }

        val preloadImage = PvOperationTaskManager.preloadImage(result.getPicUrl())
        // A null result means the preload failed, so the dialog is dropped rather than shown
        // without its image.
        if (preloadImage == null) {

            PvLOG.logDebug(
                "operation_manager",
                "图片预加载失败"
            )

            PvOperationTaskManager.stateFlow.value = OperationStatus.Idle
            return
        }
    }


    // 等待图片加载期间，fragment 可能已不在前台
    if (!fragment.isResumed) {
        PvLOG.logDebug(
            "operation_manager",
            "当前Fragment的状态不是在resume"
        )
        return
    }

    // 等待期间任务可能已失效
    if (!result.isTaskValid()) {
        PvLOG.logDebug(
            "operation_manager",
            "图片预加载完成后，数据无效了，本次显示弹窗失败"
        )
        PvOperationTaskManager.stateFlow.value = OperationStatus.Idle
        return
    }

    // 目标是主线程
    withContext(Dispatchers.Main) {
        // A null index, when no tab provider exists, never equals uiPosTab, so nothing is shown.
        val curTabIndex = PvIMainTabProvider.getProvider()?.getCurTabIndex()
        PvLOG.logDebug(
            "operation_manager",
            "触发的主界面tab ：$uiPosTab 和当前显示tab: $curTabIndex"
        )
        if (uiPosTab != curTabIndex) {

            PvLOG.logDebug(
                "operation_manager",
                "触发的主界面tab 和当前显示tab不是同一个，不显示弹窗"
            )

            return@withContext
        }

        // Checked again on the main thread, since the fragment can leave the resumed state while
        // the dispatcher switches.
        if (!fragment.isResumed) {
            PvLOG.logDebug(
                "operation_manager",
                "当前Fragment的状态不是在resume"
            )
            return@withContext
        }

        PvOperationTaskManager.insertAndShow(fragment.childFragmentManager, viewTrack, result)

        // insertAndShow may end up holding no dialog; the state is then Idle, otherwise Hidden
        // while either dialog is held.
        if (PvOperationTaskManager.currentDialog == null && PvOperationTaskManager.seriesGridDialog == null) {
            PvLOG.logInfo(
                "operation_manager", "showOperationDialog: 【运营位】无可展示的弹窗"
            )

            PvOperationTaskManager.stateFlow.value = OperationStatus.Idle
        } else {
            PvLOG.logInfo(
                "operation_manager", "showOperationDialog: 【运营位】正常运营位弹窗："
                        + PvOperationTaskManager.currentDialog?.javaClass?.simpleName
                        + "\n强插-自然量用户-推剧：" + PvOperationTaskManager.seriesGridDialog?.javaClass?.simpleName
            )

            PvOperationTaskManager.stateFlow.value = OperationStatus.Hidden
        }

        PvLOG.logDebug(
            "operation_manager",
            "携程执行完成了《---》"
        )
    }
}
