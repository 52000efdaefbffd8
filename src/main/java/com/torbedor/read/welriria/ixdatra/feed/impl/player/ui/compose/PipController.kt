/*
 * Keeps Compose-observable picture-in-picture state: the current PiP mode, the target aspect
 * ratio, a persisted user switch and an externally set permission flag. canEnterPip combines the
 * API level with the two flags and recomputes when either changes. A single lazily created builder
 * is configured by callers and applied to the activity.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose

import android.app.PictureInPictureParams
import android.os.Build
import android.util.Rational
import androidx.activity.ComponentActivity
import androidx.annotation.RequiresApi
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torbedor.read.welriria.PvLOG
import kotlinx.coroutines.flow.MutableSharedFlow
import app.pip.RemoteActionsInfo
import app.grade.model.CommonPrefs

// 画中画控制类
class PipController(isInPipMode: Boolean = false) {
    // 画中画参数构建器，31及以上版本可用，不支持的会返回null
    val paramsBuilder: PictureInPictureParams.Builder? by lazy {
        // 初始配置构建参数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Created once per controller and reused, so options set in one enterPictureInPicture
            // call stay for later calls unless overwritten.
            PictureInPictureParams.Builder()
        } else {
            null
        }
    }

    var isInPipMode by mutableStateOf(isInPipMode)
        private set
    /**
     * Defaults to 720:1280, a portrait ratio; updateAspectRatio only stores and logs it and does
     * not touch the builder.
     */
    var aspectRatio by mutableStateOf(Rational(720, 1280))
        private set

    // 用户控制设置（开关）- 画中画模式开关
    var pipModelEnabled by mutableStateOf(CommonPrefs.getBooleanPref("pip_model", true))
        private set

    fun isPipModelEnabled(): Boolean = pipModelEnabled

    // 是否允许进入画中画
    var pipAllowed by mutableStateOf(false)
    // 派生状态
    // 判断是否能进入画中画
    val canEnterPip by derivedStateOf {
        // Example: on API 31 with the switch on but pipAllowed false, the result is false, because
        // all three conditions must hold.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && pipModelEnabled && pipAllowed
    }
    // 画中画状态信息
    var status by mutableStateOf(RemoteActionsInfo("初始化", emptyList()))

    // --- 画中画核心方法 ---
    @RequiresApi(Build.VERSION_CODES.O)
    fun enterPictureInPicture(activity: ComponentActivity, build: PictureInPictureParams.Builder.() -> Unit) {
        // Below API 31 the builder is null, so the call does nothing even though the annotation
        // allows API 26.
        paramsBuilder?.let {
            build(it)
            val params = it.build() ?: return
            // An exception from applying the params is logged and not rethrown.
            try {
                activity.setPictureInPictureParams(params)
            } catch (e: Exception) {
                PvLOG.logErrorWithThrowable(
                    "eva_player",
                    "【pip】应用画中画参数失败",
                    e
                )
            }
        }
    }

    fun updateAspectRatio(aspectRatio: Rational) {
        this.aspectRatio = aspectRatio
        PvLOG.logDebug("eva_player", "【pip】更新画中画模式的宽高比：$aspectRatio")
    }

    // 更新画中画状态
    fun onInPipModeChanged(isInPipModel: Boolean) {
        this.isInPipMode = isInPipModel
    }

    // 保存画中画模式开关
    fun savePipModel(isOpen: Boolean) {
        // Writes the same key the initial value was read from, so the choice survives a restart.
        pipModelEnabled = isOpen
        CommonPrefs.putBooleanPref("pip_model", isOpen)
    }

    // 更新是否允许进入画中画（外部状态判断，如播放状态）
    fun updatePipAllowed(should: Boolean, reason: String) {
        pipAllowed = should
        PvLOG.logDebug(
            "eva_player",
            "【pip】是否允许进入画中画模式：$should -> $reason",
        )
    }

    companion object {
        /**
         * Kept in the companion, so every PipController shares one flow; with no replay, late
         * collectors miss earlier values.
         */
        private val pipFlow = MutableSharedFlow<Boolean>()

        /**
         * 获取画中画监听flow
         */
        fun getPipFlow() = pipFlow
    }

}
