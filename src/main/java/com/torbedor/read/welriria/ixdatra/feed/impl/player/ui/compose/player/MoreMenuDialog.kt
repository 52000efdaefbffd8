/*
 * Shows a bottom-sheet menu over the player, with a scrim behind it, while the view model's
 * isShowingCoverEnabled flag is on, and offers a single entry that toggles picture-in-picture
 * mode. MoreMenuDialog keeps a lagging local copy of that flag so the scrim and sheet stay
 * composed a little after the flag turns off; scrim taps, the close icon and back presses all
 * report "关闭" and call onDismiss. PipSetting reads and saves the mode through the PipController
 * taken from pipStateLocal, mirrors it into a PvISwitch view, and when the system permission is
 * off sends the user to system settings, settling the result on the next ON_RESUME. Toggle
 * outcomes go up as (previous, current) pairs, which MoreMenuDialog turns into reportMenuSwitch
 * calls.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.app.Activity
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.theme.AppTypography2
import app.theme.DrawableRes2
import app.theme.currentEvaSpacer
import app.theme.StringRes2
import app.theme.ThemeColors
import androidx.compose.foundation.clickable
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.business.base.components.PvISwitch
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.pipStateLocal
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.isPipPermissionEnabled
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.openPipSettings
import kotlinx.coroutines.delay

/**
 * Horizontal inset shared by the title row and the list so their edges line up.
 */
private val contentPadding = 20.dp


/**
 * Needs a BoxScope receiver because the scrim fills that parent and the sheet aligns to its
 * BottomCenter; onDismiss is only invoked here, and the menu disappears only after
 * isShowingCoverEnabled() turns false.
 */
@Composable
fun BoxScope.MoreMenuDialog(
    viewModel: PvLordeRexPlayerViewModel,
    onDismiss: () -> Unit
) {
    val view = LocalView.current
    // Turns true as soon as the flag turns true, but false only 200 ms after the flag turns false.
    var visible: Boolean by remember { mutableStateOf(false) }

    // 关闭时延迟 200ms 再同步状态，打开时立即同步
    LaunchedEffect(viewModel.isShowingCoverEnabled()) {
        // Keying the effect on the flag restarts it on each change, so if the flag turns back on
        // during the delay, the pending coroutine is cancelled and a stale false never lands.
        if (!viewModel.isShowingCoverEnabled()) {
            delay(200)
        }
        visible = viewModel.isShowingCoverEnabled()
    }

    // The OR keeps the scrim up during the lag: the flag goes false at 0 ms, and the scrim stays
    // until visible drops at about 200 ms.
    if (viewModel.isShowingCoverEnabled() || visible) {
        Box (
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = ThemeColors.current().scrim()
                ).clickable(
                    onClick = {
                        viewModel.reportMenuClick(view, "关闭")
                        onDismiss.invoke()
                    }
                )
        )
    }

    // Slides up from one full sheet height below and back down, 400 ms each way; since visibility
    // uses the same OR, the exit starts only when visible drops, about 200 ms after the flag.
    AnimatedVisibility(
        visible = viewModel.isShowingCoverEnabled() || visible,
        modifier = Modifier.Companion
            .wrapContentHeight()
            .align(Alignment.BottomCenter),
        enter = slideInVertically(
            initialOffsetY = { it },
            animationSpec = tween(400)
        ),
        exit = slideOutVertically(
            targetOffsetY = { it },
            animationSpec = tween(400)
        )
    ) {
        // Registered only while the animated content is composed, so once the sheet has fully
        // left, back presses fall through to other handlers.
        BackHandler {
            viewModel.reportMenuClick(view, "关闭")
            onDismiss.invoke()
        }

        // Fires when the sheet enters composition in a resumed lifecycle and on each later resume,
        // for example on return from system settings, but reports a show only while the flag is
        // still on, not during the exit lag.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            if (viewModel.isShowingCoverEnabled())
                viewModel.reportMenuShow(view)
        }

        val screenHeight = LocalConfiguration.current.screenHeightDp
        // Caps the sheet at two thirds of the screen with integer division, e.g. an 800 dp screen
        // gives 533 dp.
        val maxHeight = (screenHeight * 2 / 3).dp

        Column (
            modifier = Modifier.Companion
                .windowInsetsPadding(NavigationBarDefaults.windowInsets)
                .heightIn(max = maxHeight)
                .background(
                    color = ThemeColors.current().dialogBackground(),
                    shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp)
                )
                // 拦截点击，不传给下层遮罩
                .clickable {}
                .padding(top = 8.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 50 dp title bar with the title centred and the close icon pinned to the end.
            Box (
                modifier = Modifier.Companion
                    .padding(horizontal = contentPadding)
                    .height(50.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    modifier = Modifier.Companion.align(Alignment.Center),
                    text = stringResource(StringRes2.more_menu_title),
                    color = ThemeColors.current().textPrimary(),
                    style = AppTypography2.current().title(),
                )
                // Unspecified tint keeps the drawable's own colours.
                Icon(
                    painter = painterResource(id = DrawableRes2.ic_close),
                    contentDescription = null,
                    modifier = Modifier.Companion
                        .size(28.dp)
                        .align(Alignment.CenterEnd)
                        .clickable {
                            viewModel.reportMenuClick(view, "关闭")
                            onDismiss.invoke()
                        },
                    tint  = Color.Unspecified,
                )
            }

            Spacer(Modifier.height(currentEvaSpacer().medium()))

            LazyColumn(
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .padding(horizontal = contentPadding),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    // Maps the pair into report fields: the action is "close" if it was on, else
                    // "open", followed by the before and after states; e.g. (false, true) gives
                    // "open", "off", "on", and a failed attempt (false, false) gives "open",
                    // "off", "off".
                    PipSetting { previous, current ->
                        viewModel.reportMenuSwitch(
                            view,
                            "pip",
                            if (previous) "close" else "open",
                            if (previous) "on" else "off",
                            if (current) "on" else "off"
                        )
                    }
                }
            }
        }
    }
}

// 画中画设置项：点击切换画中画开关，系统权限未开启时跳转到系统设置页面
@Composable
private fun PipSetting(
    inited: (previous: Boolean, current: Boolean)->Unit
) {
    // Opening system settings needs this context to be an Activity; any other context counts as
    // unable to open them.
    val context = LocalContext.current
    val density = LocalDensity.current
    val controller = pipStateLocal.current
    
    // 是否正在等待用户从系统设置页面返回
    var pipPending by remember { mutableStateOf(false) }
    
    // 使用 remember 保存 PvISwitch 实例，避免状态更新时重新创建
    val pis = remember {
        // Built once and kept across recompositions; the 34×20 dp size is converted to pixels with
        // the density at creation time.
        PvISwitch(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                with(density) { 34.dp.roundToPx() },
                with(density) { 20.dp.roundToPx() }
            )
            thumbDrawable = context.getDrawable(DrawableRes2.switch_thumb)
            trackDrawable = context.getDrawable(DrawableRes2.switch_track)
            isClickable = false // 设置为不可点击，因为点击事件由外层 Row 处理
            // Starting state comes from the controller, not from any Compose state.
            isChecked = controller.isPipModelEnabled()
        }
    }
    
    // 监听 controller 状态变化
    LaunchedEffect(controller.isPipModelEnabled()) {
        // The view is not Compose state, so this effect re-syncs it whenever a recomposition reads
        // a changed mode.
        pis.isChecked = controller.isPipModelEnabled()
    }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Acts only if this row earlier launched system settings, so ordinary resumes do nothing.
        if(pipPending){
            pipPending = false

            // Mode still off and permission now granted: the mode is saved on and (false, true) is
            // reported; in every other case it reports (false, false) and leaves the mode
            // unchanged.
            if(!controller.isPipModelEnabled() && context.isPipPermissionEnabled()) {
                PvLOG.logDebug(
                    "eva_player",
                    "【pip】【设置】等待过程中，用户将系统开关打开了"
                )
                controller.savePipModel(true)
                inited(false, true)
            } else {
                inited(false, false)
            }
        }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(
                color = ThemeColors.current().itemBackground(),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(horizontal = 12.dp)
            .clickable {
                // Reads the mode at tap time from the controller instead of the switch's checked
                // state.
                val isPipEnabled = controller.isPipModelEnabled()
                
                // Only turning the mode on checks the permission; turning it off never does.
                if(!isPipEnabled && !context.isPipPermissionEnabled()) {
                    PvLOG.logDebug(
                        "eva_player",
                        "【pip】【设置】用户 打开 画中画设置，但检测到系统设置未打开，此时跳转到系统设置页面"
                    )
                    val activity = context as? Activity
                    // Waits for a resume only when the context is an Activity and openPipSettings
                    // returns true.
                    pipPending = activity != null && activity.openPipSettings()
                    // If settings could not be opened, the mode is saved on anyway and (false,
                    // true) is reported right away.
                    if(!pipPending){
                        controller.savePipModel(true)
                        inited(false, true)
                    }
                } else {
                    PvLOG.logDebug(
                        "eva_player",
                        "【pip】【设置】用户 ${if (isPipEnabled) "关闭" else "打开"} 画中画设置"
                    )

                    // Reports before saving, using the value read at tap time; e.g. a tap while on
                    // reports (true, false), then saves false.
                    inited(isPipEnabled, !isPipEnabled)
                    controller.savePipModel(!isPipEnabled)
                }
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = stringResource(StringRes2.pip_setting),
            modifier = Modifier.weight(1f),
            color = ThemeColors.current().textPrimary(),
            style = AppTypography2.current().body()
        )
        // The factory returns the remembered switch, so the same view instance is shown each time.
        AndroidView(
            factory = { pis }
        )
    }
}
