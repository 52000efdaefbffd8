/*
 * Wraps player content in a full-size Box that keeps the activity's picture-in-picture parameters
 * in sync with the player and tracks PiP mode changes. PipBox remembers one PipController per
 * composition and exposes it to children through pipStateLocal. It pushes aspect ratio, source
 * bounds and, on Android 12+, auto-enter from each layout pass, and re-sends custom actions
 * whenever the controller's status changes. On Android 8–11 a user-leave-hint listener enters PiP
 * by hand. Helpers unwrap a Context to its activity, read the PiP app-op and open the system PiP
 * settings.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose

import android.app.AppOpsManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Process
import android.util.Rational
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import com.torbedor.read.welriria.PvLOG
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

// 向子组件提供画中画状态
val pipStateLocal: ProvidableCompositionLocal<PipController> = staticCompositionLocalOf { PipController() }

/**
 * Alias of pipStateLocal; both names resolve to the same CompositionLocal, so a value provided
 * through one is read through the other.
 */
val LocalPictureInPictureState: ProvidableCompositionLocal<PipController> get() = pipStateLocal

/**
 * 核心画中画控制组件
 * 包裹Box不影响内部组件正常布局(ContentScale)
 */
@Composable
fun PipBox(
    activity: ComponentActivity,
    content: @Composable BoxScope.() -> Unit) {
    val context: Context = LocalContext.current
    val pip = rememberPipState(activity)
    // Read through rememberUpdatedState so the leave-hint Runnable, created once per context, sees
    // the latest canEnterPip instead of the value captured at registration.
    val currentState by rememberUpdatedState(pip.canEnterPip)
    val pipStatus = pip.status
    // Keyed on status, so the actions are re-sent to the system on first composition and again
    // each time the status changes.
    LaunchedEffect(pipStatus) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PvLOG.logDebug("eva_player", "【pip】自定义操作发生变更，同步到系统：" + pip.status.desc)
            pip.enterPictureInPicture(activity) {
                setActions(pip.status.actions)
            }
        }
    }

    DisposableEffect(Unit) {
        val pipActivityLifecycleCallbacks = PipActivityLifecycleCallbacks(activity, pip)
        // Registered on the application rather than the activity so the callbacks observe other
        // activities' lifecycles; onDispose removes them so the player activity is not held after
        // the composable leaves.
        activity.application.registerActivityLifecycleCallbacks(pipActivityLifecycleCallbacks)
        onDispose {
            activity.application.unregisterActivityLifecycleCallbacks(pipActivityLifecycleCallbacks)
        }
    }

    // Android 8-11 自动进入画中画
    if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.R) {
        DisposableEffect(context) {
            val compatUserLeaveHintListener = Runnable {
                val canEnter = currentState
                PvLOG.logDebug(
                    "eva_player",
                    "【pip】Android 8-11 监听到用户离开app，尝试进入画中画模式。是否允许：$canEnter (SDK_INT=${Build.VERSION.SDK_INT})"
                )
                if (canEnter) {
                    // A null paramsBuilder skips entering; exceptions from
                    // enterPictureInPictureMode are logged and swallowed so a rejected request
                    // does not crash when the user leaves.
                    pip.paramsBuilder?.let { params ->
                        try {
                            activity.enterPictureInPictureMode(params.build())
                        } catch (e: Exception) {
                            PvLOG.logErrorWithThrowable("eva_player", "【pip】进入画中画模式失败", e)
                        }
                    }
                }
            }

            activity.addOnUserLeaveHintListener(compatUserLeaveHintListener)

            onDispose {
                activity.removeOnUserLeaveHintListener(compatUserLeaveHintListener)
            }
        }
    }

    CompositionLocalProvider(pipStateLocal provides pip) {
        Box(
            modifier = Modifier
                .pip(activity, pip, pip.aspectRatio, pip.canEnterPip)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
            content = content
        )
    }
}

private fun Modifier.pip(
    activity: ComponentActivity,
    pip: PipController,
    aspectRatio: Rational,
    canAutoEnterPip: Boolean
): Modifier = this.composed {
    // Runs after each layout pass, so the source rect hint follows the player's current window
    // bounds.
    onGloballyPositioned { coordinates ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pip.enterPictureInPicture(activity) {
                val boundsAndroidRectF = coordinates.boundsInWindow().toAndroidRectF()
                apply {
                    setAspectRatio(aspectRatio)
                    setSourceRectHint(boundsAndroidRectF.toSourceRectHint(aspectRatio))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val autoEnter = canAutoEnterPip
                        val seamlessResize = true
                        PvLOG.logDebug(
                            "eva_player",
                            "【pip】Android 12+ 同步系统画中画配置。自动进入：$autoEnter，无缝调整：$seamlessResize"
                        )
                        setAutoEnterEnabled(autoEnter)
                        setSeamlessResizeEnabled(true)
                    }
                }
            }
        }
    }
}

@Composable
private fun rememberPipState(activity: ComponentActivity): PipController {
    // Seeded from the activity's current mode so a recreation while already in PiP starts with the
    // right state; remember keeps one controller for the composition's lifetime.
    val pip = remember { PipController(isInPipMode = activity.isInPictureInPictureMode) }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        DisposableEffect(activity) {
            val pipModeListener = Consumer<PictureInPictureModeChangedInfo> { info ->
                val isInPipMode = info.isInPictureInPictureMode
                PvLOG.logDebug(
                    "eva_player",
                    "【pip】画中画状态变更：${if (isInPipMode) "进入" else "退出"}"
                )
                pip.onInPipModeChanged(isInPipMode)

                // emit is a suspend call, so it is launched on the activity's lifecycleScope; the
                // controller itself is updated synchronously before that.
                activity.lifecycleScope.launch {
                    PvLOG.logDebug(
                        "eva_player",
                        "【pip】画中画状态发射：${if (isInPipMode) "进入" else "退出"}"
                    )
                    PipController.getPipFlow().emit(isInPipMode)
                }
            }
            activity.addOnPictureInPictureModeChangedListener(pipModeListener)
            onDispose {
                activity.removeOnPictureInPictureModeChangedListener(pipModeListener)
            }
        }
    }
    return pip
}

/**
 * Keeps the full width and takes a vertically centred band whose height matches the aspect ratio:
 * bounds (0,0,1080,1920) at 16:9 give height 607.5 and half-delta 656.25, so
 * Rect(0,656,1080,1264). If the view is shorter than that band, the delta is negative and the rect
 * extends above and below the bounds.
 */
private fun RectF.toSourceRectHint(aspectRatio: Rational): Rect {
    val newHeight = width() / aspectRatio.toFloat()
    val deltaHeight = height() - newHeight
    val deltaHeightHalf = deltaHeight / 2
    return Rect(
        left.roundToInt(),
        (top + deltaHeightHalf).roundToInt(),
        right.roundToInt(),
        (bottom - deltaHeightHalf).roundToInt()
    )
}

/**
 * ComponentActivity is matched first because it is itself a ContextWrapper; other wrappers are
 * unwrapped through baseContext recursively, and a chain that never reaches a ComponentActivity
 * yields null.
 */
fun Context.findActivity(): ComponentActivity? = when (this) {
    is ComponentActivity -> this
    is ContextWrapper -> this.baseContext.findActivity()
    else -> null
}

fun Context.isPipPermissionEnabled(): Boolean {
    // 1. 检测手机是否支持画中画
    val isDeviceSupportPip = packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    if (!isDeviceSupportPip) return false
    // 2. SDK 版本过低（低于12 不支持）
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return false
    // 3. 检测权限是否开启
    val appOps = getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
    // Checks the op for this app's own uid and package; only MODE_ALLOWED counts as enabled, so
    // ignored, errored or default modes all return false.
    val mode = appOps.checkOpNoThrow(
        AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
        Process.myUid(),
        packageName
    )
    return mode == AppOpsManager.MODE_ALLOWED
}

/**
 * 进入系统 画中画设置页面
 */
fun android.app.Activity.openPipSettings(): Boolean {
    // 1. 检测设备是否支持画中画
    if(!packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) return false
    // 2. SDK 版本过低（低于8.0 不支持）
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
    // 3. 启动系统画中画设置页面
    return try {
        // The package URI targets this app's own entry; the result is true once startActivity
        // returns without throwing, and false if the launch throws.
        val intent = Intent(
            android.provider.Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS,
            Uri.parse("package:$packageName")
        )
        startActivity(intent)
        true
    } catch (e: Exception) {
        PvLOG.logErrorWithThrowable("eva_player", "【pip】进入系统画中画设置页面失败", e)
        false
    }
}
