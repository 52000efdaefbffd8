/*
 * Bridges picture-in-picture buttons to the player through an in-app broadcast. buildRemoteActions
 * makes three RemoteActions whose PendingIntents, from createControlPendingIntent, send a
 * "broadcast_control" broadcast with an integer control_type. PlayerBroadcastReceiver registers a
 * receiver for that action while it is in composition and maps each type to a player call. Button
 * presses only take effect while that composable is composed, and ReceiverDisposable unregisters
 * the receiver when the effect is disposed.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.app.PendingIntent
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.torbedor.read.welriria.PvLOG
import app.player.compose.PlayerControls
import theme.R

/**
 * 播放器广播监听器
 *
 * 监听来自画中画 RemoteAction 的控制广播，并将控制指令转发给播放器执行操作。
 * 使用 RECEIVER_NOT_EXPORTED 标志确保广播仅在应用内部接收，提高安全性。
 *
 * @param playerState 播放器控制实例，用于执行播放控制操作
 */
@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun PlayerBroadcastReceiver(playerState: PlayerControls) {
    val context = LocalContext.current

    // Keyed on playerState, so a new PlayerControls disposes the old receiver and registers a new
    // one that acts on the current controller.
    DisposableEffect(playerState) {
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                if (action == "broadcast_control") {
                    // A missing extra defaults to 0, which matches no branch and falls to the
                    // ignored else case.
                    val controlType = intent.getIntExtra(
                        "control_type",
                        0
                    )
                    PvLOG.logDebug("eva_player", "【pip】收到广播操作：$controlType")
                    when (controlType) {
                        1 -> {
                            PvLOG.logDebug("eva_player", "【pip】执行操作：播放")
                            playerState.controller.startPlayback()
                        }

                        2 -> {
                            PvLOG.logDebug("eva_player", "【pip】执行操作：暂停")
                            playerState.controller.pausePlayback()
                        }

                        // Type 3 moves back 10 seconds: a paused or completed player is restarted
                        // first, then the position drops by 10000 ms, clamped at 0, so 4000 ms
                        // gives -6000 and seeks to 0.
                        3 -> {
                            PvLOG.logDebug("eva_player", "【pip】执行操作：快进")
                            val player = playerState.controller.player()
                            if (player != null) {
                                // Without a player in a playback state the press is dropped.
                                if (player.isInPlaybackState()) {
                                    if (player.isCompleted() || player.isPaused()) {
                                        playerState.controller.startPlayback()
                                    }
                                    var newPosition = playerState.currentPosition - 10 * 1000
                                    newPosition = newPosition.coerceAtLeast(0)
                                    player.seekTo(newPosition)
                                }
                            }
                        }

                        // Type 4 moves forward 10 seconds with the same restart rule, capped at
                        // playerState.duration, so 55000 ms in a 60000 ms clip seeks to 60000.
                        4 -> {
                            PvLOG.logDebug("eva_player", "【pip】执行操作：快退")
                            val player = playerState.controller.player()
                            if (player != null) {
                                if (player.isInPlaybackState()) {
                                    if (player.isCompleted() || player.isPaused()) {
                                        playerState.controller.startPlayback()
                                    }
                                    var newPosition = playerState.currentPosition + 10 * 1000
                                    newPosition = newPosition
                                        .coerceAtMost(playerState.duration)
                                    player.seekTo(newPosition)
                                }
                            }
                        }

                        else -> { /* 未识别的控制类型，忽略 */
                        }
                    }
                }
            }
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, matching the
        // package-scoped intents from createControlPendingIntent.
        ContextCompat.registerReceiver(
            context,
            broadcastReceiver,
            IntentFilter("broadcast_control"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Returned as the effect result so the receiver is unregistered on dispose rather than
        // outliving the composable.
        ReceiverDisposable(context, broadcastReceiver)
    }
}

// ==================== 画中画（PiP）相关函数 ====================

/**
 * 创建控制广播的 PendingIntent
 *
 * 创建一个 PendingIntent，用于画中画 RemoteAction 中的控制按钮。
 * 点击按钮时会发送 action 为 "broadcast_control" 的广播。
 *
 * @param context Android 上下文
 * @param controlType 控制类型（1-播放，2-暂停，3-后退 10 秒，4-前进 10 秒）
 * @return 配置好的 PendingIntent
 */
private fun createControlPendingIntent(context: Context, controlType: Int): PendingIntent {
    // The action must equal the IntentFilter in PlayerBroadcastReceiver, and control_type is the
    // extra it reads.
    val intent = Intent("broadcast_control")
        .putExtra("control_type", controlType)
        .setPackage(context.packageName)  // 限制广播范围在当前应用内

    // From Android 12 a PendingIntent must state its mutability, hence FLAG_IMMUTABLE;
    // FLAG_UPDATE_CURRENT refreshes extras on an existing match.
    val flags = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // Android 12+ 需要指定可变性标志
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }

        else -> {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    }

    // controlType doubles as the request code: intent matching ignores extras, so one shared code
    // would collapse all buttons into a single PendingIntent holding whichever control_type was
    // written last.
    return PendingIntent.getBroadcast(context, controlType, intent, flags)
}

/**
 * 构建画中画远程动作列表
 *
 * 创建播放器控制按钮的 RemoteAction 列表，包括：
 * 1. 快进/快退按钮
 * 2. 播放/暂停切换按钮
 * 3. 快退/快进按钮
 *
 * @param context Android 上下文，用于获取图标资源和创建 PendingIntent
 * @param playing 当前播放状态（true-播放中，false-暂停中）
 * @return RemoteAction 列表，用于画中画界面显示
 */
fun buildRemoteActions(context: Context, playing: Boolean): List<RemoteAction> {
    // Only one of play or pause is included, chosen by playing, so the list must be rebuilt when
    // playback state changes.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // 创建快进/快退动作
        val rewindAction = RemoteAction(
            Icon.createWithResource(context, R.drawable.pvshortseries_action_rewind),
            "",
            "",
            createControlPendingIntent(context, 3)
        )

        // 创建播放/暂停切换按钮
        val playPauseAction = if (playing) {
            // 当前在播放，显示暂停按钮
            RemoteAction(
                Icon.createWithResource(context, R.drawable.pvshortseries_action_pause),
                "",
                "",
                createControlPendingIntent(context, 2)
            )
        } else {
            // 当前在暂停，显示播放按钮
            RemoteAction(
                Icon.createWithResource(context, R.drawable.pvshortseries_action_start),
                "",
                "",
                createControlPendingIntent(context, 1)
            )
        }

        // 创建快退/快进动作
        val forwardAction = RemoteAction(
            Icon.createWithResource(context, R.drawable.pvshortseries_action_forward),
            "",
            "",
            createControlPendingIntent(context, 4)
        )

        // List order fixes button order: back 10 s (type 3), pause or play (2 or 1), forward 10 s
        // (type 4); titles and descriptions are empty.
        listOf(rewindAction, playPauseAction, forwardAction)
    } else {
        // Android 8.0 以下版本不支持 RemoteAction，返回空列表
        emptyList()
    }
}
