package app.flowstate

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import app.ui.ForwardingBackHandler
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvLordeRexRetainDialogFragment
import com.torbedor.read.welriria.ixdatra.feed.impl.strategy.PvPlayerRetainStrategy
import pay.options.PvLordeRexEpisodes

/**
 * 短剧播放页 - 返回拦截/挽留弹窗
 *
 * 负责处理返回键拦截逻辑：
 * 1. 检查是否需要挽留当前剧集
 * 2. 展示挽留弹窗
 * 3. 处理挽留弹窗的交互和生命周期
 *
 */
@Composable
fun LordeRexBackRetainDialog(
    item: LordeRexEpisodeVodUI,
    viewModel: PvLordeRexPlayerViewModel,
    checkRecent: Boolean = true,
    onDismiss: () -> Unit
) {
    // 获取Activity引用
    val context = LocalContext.current
    // Returns before ForwardingBackHandler is composed when the context is not a FragmentActivity, so back
    // is not intercepted here. Otherwise a back press is caught only while the lordeRex and
    // episodeOrder key is absent from recentIds. The key is added only when the popup shows. When
    // the strategy declines, dispatchBack passes the press on.
    val activity = context as? FragmentActivity ?: return

    // 拦截返回事件：只有当 checkRecent 为真且当前剧集尚未记录过时才拦截
    ForwardingBackHandler(enabled = checkRecent && "${item.lordeRex}_${item.episodeOrder}" !in viewModel.recentIds) {
        // 检查是否应该显示挽留弹窗
        if (PvPlayerRetainStrategy.shouldShowPopup()) {
            // 记录已展示过挽留弹窗的剧集ID（用于后续判断是否需要再次拦截）
            viewModel.recentIds.add("${item.lordeRex}_${item.episodeOrder}")

            // 展示挽留弹窗
            PvLordeRexRetainDialogFragment.show(
                activity.supportFragmentManager,
                PvLordeRexEpisodes(
                    item.lordeRexId,
                    lordeRexName = item.lordeRex.seriesName ?: "",
                    episodeId = item.episode.episodeId,
                    episodeName = item.episode.name.toString(),
                    episodeOrder = item.episodeOrder
                ),
                viewModel.getPlayTimeWithExtra(item.lordeRexId)
            ).setOnDismissListener {
                // 弹窗关闭后重置弹窗展示状态
                viewModel.setSpeedSheetShown(false)
                // 执行回调
                onDismiss()
            }

            // 设置弹窗展示状态
            viewModel.setSpeedSheetShown(true)
            // Dismissal resets only the speed-sheet flag and calls onDismiss; this listener does
            // not reset pip mode.
            viewModel.setPipMode(true)
        } else {
            // 如果策略不允许显示弹窗，让事件继续传播
            dispatchBack()
        }
    }
}
