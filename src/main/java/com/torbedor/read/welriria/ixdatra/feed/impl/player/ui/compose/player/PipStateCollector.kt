/*
 * Reacts to each picture-in-picture flag that a flow delivers, with no state kept between values.
 * On true it makes sure immersive mode is on, reports the window and resumes paused playback. On
 * false it reports the click according to the lifecycle state. It then either finishes the
 * activity or hands the rest of the exit work to PipExitHandler, which is launched in the same
 * scope that the handler later uses for its renewal check.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.pager.PagerState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.flowstate.ImmerseState
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.findActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 画中画状态收集器.
 *
 * 收集 StateFlow<Boolean> 流，处理进入/退出画中画状态变化。
 *
 * 进入画中画（value=true）：
 * 1. 未沉浸时进入沉浸模式
 * 2. reportPipWindow()
 * 3. 播放器暂停则恢复播放
 *
 * 退出画中画（value=false）：
 * 1. 根据 lifecycle 分发逻辑：
 *    - STARTED：上报点击"进入"
 *    - CREATED：上报点击"关闭" + finish Activity，并结束处理
 * 2. 其余情况启动 PipExitHandler 执行退出逻辑
 */
internal class PipStateCollector(
    private val immerseState: ImmerseState,
    private val owner: LifecycleOwner,
    private val viewModel: PvLordeRexPlayerViewModel,
    private val view: View,
    private val context: Context,
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
    private val pipController: PipController,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // 进入画中画时进入沉浸模式
        if (value && !immerseState.isImmerse) {
            immerseState.enterImmerse()
        }

        if (value) {
            viewModel.reportPipWindow(view)
            // 播放器暂停时恢复播放
            val controller = viewModel.feeTemplate?.controller
            if (controller != null) {
                // Comparing with true treats a null player as not paused, so nothing is started.
                val wasPaused = controller.player()?.isPaused() == true
                if (wasPaused) {
                    viewModel.feeTemplate?.controller?.startPlayback()
                }
            }
        } else {
            // 退出画中画：记录日志，按生命周期处理后启动 PipExitHandler
            val lifecycleState = owner.lifecycle.currentState
            val dialogVisible = viewModel.isDialogVisible()
            val cW = viewModel.cacheWarmed
            PvLOG.logDebug(
                "eva_player",
                "【pip】播放器检测到退出画中画模式，当前页面生命周期：$lifecycleState,当前是否需要弹出收银台：$dialogVisible，是否需要弹出会员续订弹窗：$cW"
            )
            // STARTED and RESUMED both match the first branch and then go on to the exit handler;
            // DESTROYED and INITIALIZED match neither branch and go straight to the handler.
            when {
                owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) -> {
                    viewModel.clickPipContent(view, "进入")
                }
                owner.lifecycle.currentState == Lifecycle.State.CREATED -> {
                    viewModel.clickPipContent(view, "关闭")
                    context.findActivity()?.finish()
                    // Returning here skips PipExitHandler, so no dialog or renewal step runs for
                    // an activity that is finishing.
                    return
                }
            }
            // The handler is launched rather than awaited, so emit returns and the flow can
            // deliver the next value while the handler is still waiting for window focus.
            scope.launch {
                PipExitHandler(context, viewModel, view, scope, pagerState, owner, pipController).execute()
            }
        }
    }
}
