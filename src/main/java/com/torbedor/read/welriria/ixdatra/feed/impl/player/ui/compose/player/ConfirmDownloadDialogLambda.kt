/*
 * Handles confirmation of the episode download dialog. It reads the selected episode orders from
 * the adapter and passes three blocks to showMobileDialogIfNeeded: one shows the episode range
 * popup, one reports a cancel click, and one runs the download. The download block reports the
 * click and the chosen quality. It then starts an IO coroutine in the given scope that enforces a
 * 200-episode limit, requests the download from the view model, and shows a toast with the
 * outcome.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import adapter.EpisodeAdapter
import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.bytedance.playerkit.player.volcengine.VolcQuality
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.status
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.bean.PvDownloadEpisodeSelectionUI
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.download.showMobileDialogIfNeeded
import app.unlock.SelectInfo
import app.unlock.selectedCount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import download.provider.DownloadProviderHelper
import app.unlock.stat.StringResources
import app.theme.StringRes2
import app.ToastUtil

/**
 * 下载窗口敲定回调 Lambda。
 */
class ConfirmDownloadDialogLambda(
    private val adapter: EpisodeAdapter,
    private val context: Context,
    private val model: PvLordeRexPlayerViewModel,
    private val view: View,
    private val scope: CoroutineScope,
    private val qualityState: MutableIntState,
    private val series: PvLordeRex,
    private val selectInfo: MutableState<SelectInfo>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(receiver: CoroutineScope) {
        // Selected episode orders joined with commas. For example, selected items with orders 3, 4
        // and 7 give "3,4,7". Items that are not PvDownloadEpisodeSelectionUI or have no data are
        // skipped, and an empty selection gives an empty string.
        val unlocked =
            adapter.items
                .mapNotNull { item ->
                    (item as? PvDownloadEpisodeSelectionUI)
                        ?.takeIf { it.status == PvDownloadEpisodeSelectionUI.PvStatus.SELECTED }
                        ?.data
                        ?.episodeOrder
                }.joinToString(",")
        showMobileDialogIfNeeded(
            context,
        ) { runner ->
            runner.runFinal {
                // The same comma-separated string goes to this popup and to the download window
                // click report below.
                model.showEpisodeRangePopup(view, unlocked)
            }

            runner.runAction {
                model.reportWindowNetworkClick(view, "cancel")
            }

            // skip only decides whether the continue click is reported; the quality report and the
            // download run either way.
            runner.runWithFlag { skip ->

                if (!skip) {
                    model.reportWindowNetworkClick(view, "continue")
                }
                // Falls back to the label 720P when VolcQuality has no entry for the current
                // quality or its description is null.
                val qualityDesc = VolcQuality.quality(getQuality(qualityState))?.qualityDesc ?: "720P"
                model.reportDownloadWindowClick(view, qualityDesc, unlocked)

                scope.launch(Dispatchers.IO) {
                    val user = requireAccount().name
                    // Counts this account's unfinished tasks by matching savePath against the
                    // account name; a missing provider gives an empty list. For example, 150
                    // unfinished tasks plus 60 selected episodes make 210, which exceeds 200, so
                    // the limit toast is shown and nothing is downloaded.
                    val downloadList =
                        DownloadProviderHelper.getDownloadProvider()?.loadEpisodes()
                            ?.filter { it.savePath == user && it.status() != PvIDownloadTask.PvStatus.COMPLETED }.orEmpty()
                    // 未完成的下载加上本次选择的集数不得超过 200
                    if (downloadList.size + getSelectInfo(selectInfo).selectedCount > 200) {
                        ToastUtil.showStringRes(StringRes2.downloadLimitReached)
                        return@launch
                    }
                    // Rebuilt as a list inside the coroutine, so it reflects the adapter's
                    // selection when the coroutine runs, not the string captured earlier.
                    val index =
                        adapter.items
                            .mapNotNull { item ->
                                (item as? PvDownloadEpisodeSelectionUI)
                                    ?.takeIf { it.status == PvDownloadEpisodeSelectionUI.PvStatus.SELECTED }
                                    ?.data
                                    ?.episodeOrder
                            }
                    val result =
                        model.downloadEpisodes(
                            getQuality(qualityState),
                            series.seriesId,
                            index,
                        )
                    // A false result from downloadEpisodes shows the failure toast; true shows the
                    // added toast.
                    if (!result) {
                        ToastUtil.showText(
                            StringResources.getStringFromInt(
                                StringRes2.downloadFailed,
                            ),
                        )
                    } else {
                        ToastUtil.showText(
                            StringResources.getStringFromInt(
                                StringRes2.downloadAdded,
                            ),
                        )
                    }
                }
            }
        }
    }
}
