package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.flowstate.ImmerseState
import app.player.compose.PlayerControls
import app.request.LordeRexOption
import app.unlock.LordeRexEpisodeVodUI
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import playtime.PvDurationTracker

private fun onPlayClick(model: PvLordeRexPlayerViewModel, view: View, vod: LordeRexEpisodeVodUI, immerse: ImmerseState) {
    model.setMuted(true)
    model.clickPlayContentSpeed(view, vod)
    // Immersive mode is only scheduled here, after the mute and click handling, not entered at
    // once.
    immerse.scheduleEnterImmerse()
}

private fun showSubscribeSuccess(model: PvLordeRexPlayerViewModel) {
    model.showMessage(
        message = "【投放】【订阅弹窗】订阅成功",
        dismissed = model.dismissed,
        count = 0
    )
}

private fun onRemainingTime(model: PvLordeRexPlayerViewModel, remainingTime: Long) {
    // remainingTime is in milliseconds. Zero or negative unmutes at once. The delayed unmute runs
    // in viewModelScope, so it is dropped if the view model is cleared first.
    if (remainingTime > 0) {
        model.viewModelScope.launch {
            delay(remainingTime)
            model.setMuted3(false)
        }
    } else {
        model.setMuted3(false)
    }
}

private fun onUnlockClick(model: PvLordeRexPlayerViewModel, view: View, vod: LordeRexEpisodeVodUI, immerse: ImmerseState) {
    model.setInteractionEnabled(true)
    model.clickUnlock(view, vod)
    immerse.scheduleEnterImmerse()
}

private fun onResumeDelayed(
    model: PvLordeRexPlayerViewModel,
    view: View,
    owner: LifecycleOwner,
    vod: LordeRexEpisodeVodUI,
    option: LordeRexOption,
    context: Context,
    pipController: PipController
) {
    // The model is marked dismissed before the delayed handling runs, so that handling already
    // sees the dismissed state.
    model.markDismissed()
    // Runs on the view's handler at least 10 ms later, not inside the current call.
    view.postDelayed({
        handleResumeOrExit(owner, view, model, vod, option, context, pipController)
    }, 10)
}

fun handleUnlockResult(
    hasVip: Boolean,
    model: PvLordeRexPlayerViewModel,
    index: Int,
    vod: LordeRexEpisodeVodUI,
    duration: PvDurationTracker,
    pipController: PipController,
    context: Context,
    owner: PlayerControls,
): Unit = onUnlockResult(hasVip, model, index, vod, duration, pipController, context, owner)

/**
 * 设置标志位的辅助函数
 */
fun set(state: MutableState<Boolean>, value: Boolean) {
    updateFlag(state, value)
}

@Composable
fun seriesLabel(kolabels: PvLordeRex.PvKOLabel?) {
    kolabels ?: return
    val ageTagText = kolabels.getAgeTagText()
    val tvStationAllowPlayText = kolabels.getTvStation()
    val licenseDate = kolabels.formatApprovalDate()
    val tipText = kolabels.getDisplayText()

    // An age tag with no drawable hides the whole label, even if the other texts are present.
    val ageTagDrawableRes = mapAgeTag(kolabels.getAgeTag()) ?: return
    // tipText is left out here. It is only drawn under the age text, so on its own it never shows
    // the column.
    val hasInfo = !(ageTagText.isNullOrEmpty() && tvStationAllowPlayText.isNullOrEmpty() && licenseDate == null)
    val textMeasurer = rememberTextMeasurer()
    val textStyle = LocalTextStyle.current.merge(
        TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
    )
    val density = LocalDensity.current

    // Narrowest width at which the age text still fits in two lines, widened to the full tip
    // width. For example, if the age text is 180px on one line and the tip is 100px, this gives
    // about 90px, or a little more for word breaks. It stays null when there is no age text.
    val finalWidth: Dp? = if (ageTagText.isNullOrEmpty()) null else {
        var minWidthPx = 1
        var maxWidthPx = textMeasurer.measure(ageTagText, textStyle).size.width
        // Binary search. maxWidthPx always fits in two lines, since it starts at the one-line
        // width. When the loop ends, minWidthPx equals maxWidthPx, the smallest fitting width.
        while (minWidthPx < maxWidthPx) {
            val midPx = (minWidthPx + maxWidthPx) / 2
            val result = textMeasurer.measure(
                text = ageTagText,
                style = textStyle,
                constraints = Constraints(maxWidth = midPx)               // px
            )
            // 用 lineCount 判断
            if (result.lineCount <= 2) {
                maxWidthPx = midPx
            } else {
                minWidthPx = midPx + 1
            }
        }
        // The tip is drawn with maxLines = 1, so the column must be at least as wide as its
        // single-line width or it gets cut off.
        val stationWidthPx = tipText?.let { textMeasurer.measure(it, textStyle).size.width } ?: 0
        val finalWidthPx = maxOf(minWidthPx, stationWidthPx)

        with(density) {
            finalWidthPx.toDp()
        }
    }

    Row(
        modifier = Modifier
            .background(scrimColor, RoundedCornerShape(6.dp))
            .padding(4.dp),                                              // 黑色背景
        horizontalArrangement = Arrangement.spacedBy(if (hasInfo) 4.dp else 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = ageTagDrawableRes),
            contentDescription = kolabels.getAgeTag(),
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(4.dp)),
            contentScale = ContentScale.Crop
        )
        if (hasInfo) {
            // With no age text the column sizes to its content, the station text and licence date.
            val modifier = if (finalWidth != null) Modifier.width(finalWidth) else Modifier
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 年龄段文本
                if (!ageTagText.isNullOrEmpty()) {
                    Text(
                        text = ageTagText,
                        color = Color.White,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Start,
                        lineHeight = 16.sp
                    )
                    if (tipText != null) {
                        Text(
                            text = tipText,
                            color = Color.White,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Start,
                            lineHeight = 16.sp,
                            maxLines = 1,
                        )
                    }
                } else {
                    if (!tvStationAllowPlayText.isNullOrEmpty()) {
                        Text(
                            text = tvStationAllowPlayText,
                            color = Color.White,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Start,
                            lineHeight = 16.sp,
                            maxLines = 1
                        )
                    }
                    if (licenseDate != null) {
                        Text(
                            text = licenseDate,
                            color = Color.White,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Start,
                            lineHeight = 16.sp,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun showPlayerPanel(
    vod: LordeRexEpisodeVodUI,
    model: PvLordeRexPlayerViewModel,
    active: Boolean
) {
    LordeRexUnlock(vod, model, active)
}

@Composable
fun showProgressBar(vod: LordeRexEpisodeVodUI, active: Boolean) {
    LordeRexUnlockInPip(vod, active)
}

@Composable
fun showPager(pagerState: PagerState, index: Int, vod: LordeRexEpisodeVodUI, model: PvLordeRexPlayerViewModel, active: Boolean) {
    LordeRexUnlockWithBlurPlayer(pagerState, index, vod, model, active)
}

private fun createVideoView(model: PvLordeRexPlayerViewModel, index: Int, context: Context, vod: LordeRexEpisodeVodUI):VideoView {
    val videoView = model.acquireVideoView(index, context)
    // The display mode depends only on whether the series is completed.
    videoView.setDisplayMode(if (vod.isSeriesCompleted()) 0 else 4)
    PvLOG.logDebug(
        "eva_player",
        "【${VolcScene.mapScene(1)}】【LordeRexItem】【videoView】PlayerState绑定 $index ${videoView.hashCode()}"
    )
    return videoView

}

private fun noOp() {}

/**
 * ARGB black with alpha 0x59, about 35% opacity, used behind the label.
 */
private val scrimColor
    get() = Color(0x59000000)
