/*
 * Shows a floating reward entry over the player and opens a popup ad when it is tapped. PvFloatAd
 * renders only while the view model holds a player state, and passes its time and coin to FloatUi,
 * which draws a countdown ring and the coin count. Every path that hides the entry sets the shared
 * `showing` flag to false. That slides the entry 72dp to the right over 500 ms, and the
 * animation's finish listener then clears the player state so PvFloatAd stops rendering. A tap
 * reports a click event, and when the ad is dismissed showPopupAd may request a reward, which
 * RewardAdCallback handles.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.os.Bundle
import android.view.View

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.torbedor.read.welriria.PvLOG

import app.ActivityStack
import app.DimensionUtil
import app.ToastUtil
import app.host.HostAppProvider
import app.libbase.DimenRes
import app.theme.AppTypography2
import app.theme.StringRes2
import app.theme.ThemeColors
import theme.ThemeDrawables
import icons.DrawableRes2
import app.unlock.LordeRexEpisodeVodUI
import app.track.putIfAbsent
import prireno.ActivityAdCallback
import prireno.AdProvider
import progress.FloatAdReward

import kotlinx.coroutines.delay

import org.json.JSONObject

fun showPopupAd(
    view: View,
    viewModel: PvLordeRexPlayerViewModel,
    ad: FloatAdReward,
    dissmiss: (isDiss: Boolean) -> Unit
) {
    // Bails out before showing anything when there is no player bridge or it has no loaded items.
    // It passes true so the caller treats this as "no ad available"; false means the ad is about
    // to be shown.
    val current = viewModel.getPlayerBridge()
    val itemCount = current?.getLoadItems()?.size ?: 0
    if((current==null || itemCount<=0)){
        dissmiss.invoke(true)
        return
    }
    dissmiss.invoke(false)
    // 添加额外信息
    var extra: Bundle? = null
    // The episode and series ids are attached only for episode content; for any other content
    // `extra` stays null and is passed as is.
    val data = viewModel.getCurrentContent()
    // 添加额外信息
    if (data is LordeRexEpisodeVodUI) {
            extra = Bundle()
        extra.putString(
            "juji_id",
            data.episode.episodeId
        )
        extra.putString(
            "duanju_id",
            data.lordeRex.seriesId
        )
    }

    val activity = ActivityStack.getInstance().getTopActivity()
    // The ad is shown on whatever activity is currently on top of the stack, not necessarily the
    // one that owns `view`.
    viewModel.getPlayerBridge()?.show(
        "play_popupad", activity!!,
        object:ActivityAdCallback(activity){
            // Captured when the callback is created, so the reward requested on dismiss is the one
            // from the player state at click time.
            private val rewardId = ad.rewardId

            // Only a toast is shown; the failure code, message and tracking params are not used
            // here.
            override fun onShowFailed(code: Int, msg: String, trackParams: JSONObject) {
                ToastUtil.showText("展示失败")
            }

            override fun onFinished() {
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onAdRequested(
                adId: String,
                peizhiId: String,
                reqId: String,
                source: String?
            ) {
            }

            // Runs on every dismiss. A reward is requested only if the ad allows it and the
            // network is up; if it allows it but the network is down, the user gets a toast
            // instead. The bridge reload below happens in every case.
            override fun onDismiss(trackParams: JSONObject, canReward: Boolean) {
                val cb = RewardAdCallback(viewModel, view, trackParams)
                if (canReward && DimensionUtil.isNetworkConnected()) {
                    val adProvider = AdProvider.provider
                    adProvider?.requestReward(
                        rewardId,
                        cb
                    )
                } else if (canReward) {
                    ToastUtil.showStringRes(StringRes2.network_unavailable)
                }
                //加载广告
                val currentBridge = viewModel.getPlayerBridge()
                currentBridge?.let { bridge->
                    bridge.load()
                }
            }

            override fun onRewardAmount(type: String, amount: Int) {
            }

        }, extra)
}

/**
 * Called with hasAd = !isDiss. It always hides the entry, and when showPopupAd found no loaded ad
 * it also shows the "no ad" toast.
 */
private fun dismissOnAdClick(showing: MutableState<Boolean>, hasAd:Boolean) {
    showing.value = false
    if (!hasAd) {
        ToastUtil.showStringRes(StringRes2.no_ad_available)
        PvLOG.logError("PvFloatAd", "点击广告，没有高价广告，弹窗消失")
    } else {
        PvLOG.logError("PvFloatAd", "点击广告，展示广告，弹窗消失")
    }
}

/**
 * Finish listener of the slide animation. Clearing the player state makes PvFloatAd return early
 * on the next composition, which removes the entry. The `dp` argument is not read.
 */
private fun destroyFloatAd(viewModel: PvLordeRexPlayerViewModel, dp: Dp) {
    // 销毁浮窗
    viewModel.setPlayerState(null)
    PvLOG.logError("PvFloatAd", "浮窗广告销毁")
}

/**
 * Reading the animated value during composition makes the caller recompose on every animation
 * frame, so the offset follows the slide.
 */
private fun readAnimatedDp(state: State<Dp>): Dp = state.value

/**
 * Ignored while the view model reports its window as visible; otherwise the entry is hidden, which
 * later destroys it through the animation.
 */
private fun onCloseClick(viewModel: PvLordeRexPlayerViewModel, showing: MutableState<Boolean>) {
    if (viewModel.isWindowVisible) {
        return
    }
    showing.value = false
    PvLOG.logError("PvFloatAd", "点击关闭，弹窗消失")
}

private fun getCountdown(state: MutableLongState): Long = state.longValue
private fun setCountdown(state: MutableLongState, value: Long) { state.longValue = value }
private fun getProgress(state: MutableFloatState): Float = state.floatValue
private fun setProgress(state: MutableFloatState, value: Float) { state.floatValue = value }

/**
 * The radius is the canvas height minus one stroke width, halved, so the round-capped stroke stays
 * inside the canvas. For example, a 56dp canvas with a 2dp stroke gives a radius of 27dp centred
 * at 28dp. The arc starts at -90° (12 o'clock), and a progress of 0.25 sweeps 90° clockwise.
 */
private fun drawProgressRing(progress: MutableFloatState, scope: DrawScope) {
    val strokeWidth = with(scope) { 2.dp.toPx() }
    val centerX = scope.size.width / 2
    val centerY = scope.size.height / 2
    val radius = (scope.size.height - strokeWidth) / 2
    val sweepAngle = getProgress(progress) * 360f

    scope.drawArc(
        color = Color(0xFFFF3D64),
        startAngle = -90f,
        sweepAngle = sweepAngle,
        useCenter = false,
        topLeft = Offset(centerX - radius, centerY - radius),
        size = Size(radius * 2, radius * 2),
        style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
    )
}

@Composable
fun FloatUi(
    modifier: Modifier,
    offsetX: Dp,
    count: Int,
    durationMs: Long,
    onClose: () -> Unit = {},
    onClick: () -> Unit = {},
    paused: Boolean = false,
    pausedCountdown: Long = 15L,
    pausedProgress: Float = 0.5f
) {
    // In paused mode the countdown and ring are frozen at the given values (by default 15 and half
    // a ring). Otherwise they start full at durationMs and 1.
    val countdown = remember { mutableLongStateOf(if (paused) pausedCountdown else durationMs) }
    val progress  = remember { mutableFloatStateOf(if (paused) pausedProgress  else 1f) }

    // 倒计时逻辑
    LaunchedEffect(Unit) {
        // The early return also covers a durationMs of 0, so the loop never divides by zero. Each
        // 50 ms tick lowers the countdown and recomputes progress as remaining / duration. For
        // example, with 3000 ms the first tick gives 2950/3000 ≈ 0.983, and the loop stops at the
        // first value of 0 or less.
        if (paused || (getCountdown(countdown)) <= 0L) return@LaunchedEffect
        while (true) {
            delay(50)
            setCountdown(countdown, (getCountdown(countdown)) - 50)
            setProgress(progress, (getCountdown(countdown)).toFloat() / durationMs)
            if ((getCountdown(countdown)) <= 0L) break
        }
    }

    Column(
        modifier = modifier
            .width(56.dp)
            .offset(x = offsetX, y = 0.dp),
        verticalArrangement  = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 关闭按钮
        Image(
            painter = painterResource(id = DimenRes.ic_close),
            contentDescription = "关闭",
            modifier= Modifier
                .align(Alignment.End)
                .size(20.dp)
                .clickable{onClose.invoke()}
        )
        // The 20dp close icon plus this 4dp gap place the 56dp circle below the icon,
        // right-aligned within the 56dp-wide column.
        Spacer(modifier = Modifier.height(4.dp))
        //图片
        Box(
            modifier = Modifier
                .align(Alignment.End)
                .size(56.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable{onClick.invoke()},
            contentAlignment = Alignment.TopStart
        ) {
            // 底部半透明条
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(14.dp)
                .offset(x = 0.dp, y = 42.dp)
                .background(
                    Color.Black.copy(alpha = 0.5f)
                ))
            // 倒计时进度环
            Canvas(
                modifier = Modifier.size(56.dp).offset(x = 0.dp, y = 0.dp)
            ) {
                // Reading `progress` inside the draw block redraws the ring on each countdown
                // tick.
                drawProgressRing(progress, this)
            }
            // The number shown is the coin count from the player state, drawn over the darker
            // bottom strip.
            Text(
                text = count.toString(),
                style = AppTypography2.current().labelStyle().copy(
                    color = ThemeColors.current().labelColor(),
                    platformStyle = PlatformTextStyle(includeFontPadding = false)
                ),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(x = 0.dp, y = (-2).dp), // 调整文字位置
                textAlign = TextAlign.Center
            )
            //图标
            Image(
                painter = painterResource(id = DrawableRes2.ic_coupon),
                contentDescription = "优惠券",
                modifier = Modifier
                    .size(32.dp)
                    .offset(x=12.dp,y=9.dp)
            )
            Image(
                painter = painterResource(id =ThemeDrawables.ic_coupon_badge),
                contentDescription = "优惠券",
                modifier = Modifier
                    // 角标位置信息
                    .offset(x=23.7.dp,y=6.68.dp)
            )
        }
    }
}

/**
 * The default modifier keeps the entry below the top system bar, 100dp further down and 16dp from
 * the end.
 */
@Composable
fun PvFloatAd(
    viewModel: PvLordeRexPlayerViewModel,
    modifier: Modifier = Modifier
        .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top))
        .fillMaxWidth()
        .padding(top = 100.dp, end = 16.dp)
) {
    val playerState = viewModel.getPlayerState()
    // With no player state nothing is composed, and none of the effects below run.
    if (playerState == null) return

    // This starts true and every hiding path sets it false; nothing here sets it back to true.
    val showing = remember { mutableStateOf(true) }
    // 监听充值状态
    LaunchedEffect(viewModel.isRechargeDialogShowing()) {
        if (viewModel.isRechargeDialogShowing()) {
            PvLOG.logError("PvFloatAd", "充值弹窗展示，弹窗消失")
            showing.value = false
        }
    }

    val view = LocalView.current
    // At first composition the value already equals its 0dp target, so nothing animates and the
    // listener does not fire until the entry is hidden.
    val offsetX = animateDpAsState(
        targetValue = if (showing.value) 0.dp else 72.dp,
        animationSpec = tween(durationMillis = 500),
        finishedListener = { dp -> destroyFloatAd(viewModel, dp) }
    )

    // 曝光埋点
    LaunchedEffect(Unit) {
        // Runs once per entry into composition. It reports the show event with the ad ids, using
        // empty strings when the bridge or ids are missing.
        val trackParams = JSONObject()
        trackParams.putIfAbsent("media_id", ads.AdSdkConfig.appName.lowercase())
        trackParams.putIfAbsent("expose_ad_pos", "play_popupad")
        val data = viewModel.getCurrentContent()
        if (data is LordeRexEpisodeVodUI) {
            data.reportBasicParams(trackParams)
        }

        val current = viewModel.getPlayerBridge()
        val cId = current?.getAdInfo()?.placement?.id ?: ""
        trackParams.putIfAbsent("sid", cId)
        val rId = current?.getAdInfo()?.strategy?.id ?: ""
        trackParams.putIfAbsent("display_sid", rId)
        val c1Id = current?.getAdInfo()?.placement?.joinIds() ?: ""
        trackParams.putIfAbsent("source_sid", c1Id)

        viewModel.reportEvent(view,trackParams,"task_video_entrance_show")
        // 延迟自动消失
        delay(viewModel.getPlayerState()?.time ?: 0L)
        showing.value = false
        PvLOG.logError("PvFloatAd", "计时结束，弹窗消失")
    }
    val coin = viewModel.getPlayerState()?.coin ?: 0
    // FloatUi's countdown uses the same time as the auto-hide delay above, so the ring empties
    // about when the entry starts sliding out.
    FloatUi(
        modifier = modifier,
        offsetX = readAnimatedDp(offsetX),
        count = coin,
        durationMs = viewModel.getPlayerState()?.time ?: 0L,
        onClose = { onCloseClick(viewModel, showing) },
        onClick = { onAdEntryClick(viewModel, view, showing) }
    )
}

/**
 * Does nothing while the view model reports its window as visible. Otherwise it reports the click
 * event first, then shows the popup ad.
 */
private fun onAdEntryClick(viewModel: PvLordeRexPlayerViewModel, view: View, showing: MutableState<Boolean>) {
    if (viewModel.isWindowVisible) {
        return
    }
    val trackParams = JSONObject()
    trackParams.putIfAbsent("media_id", ads.AdSdkConfig.appName.lowercase())
    trackParams.putIfAbsent("expose_ad_pos", "play_popupad")
    val current = viewModel.getPlayerBridge()
    val cId = current?.getAdInfo()?.placement?.id ?: ""
    trackParams.putIfAbsent("sid", cId)
    val rId = current?.getAdInfo()?.strategy?.id ?: ""
    trackParams.putIfAbsent("display_sid", rId)
    val c1Id = current?.getAdInfo()?.placement?.joinIds() ?: ""
    trackParams.putIfAbsent("source_sid", c1Id)

    val data = viewModel.getCurrentContent()
    if (data is LordeRexEpisodeVodUI) {
        data.reportBasicParams(trackParams)
    }

    viewModel.reportEvent(view,trackParams,"task_video_entrance_click")
    val playerState = viewModel.getPlayerState()
    // If the player state is gone by the time of the click, the entry is simply hidden without
    // trying to show an ad.
    playerState?.let { ad ->
        showPopupAd(view, viewModel, ad, { isDiss ->
            dismissOnAdClick(showing, !isDiss)
        })
    } ?: run {
        showing.value = false
    }
}
