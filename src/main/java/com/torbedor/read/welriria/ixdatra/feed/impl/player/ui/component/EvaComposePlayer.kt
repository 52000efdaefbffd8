/*
 * Hosts a VideoView inside Compose and keeps its controller, data source and playback in step with
 * composition, the lifecycle and audio focus. EvaPlayer sets up four kinds of effect: a
 * LaunchedEffect that rebinds and starts playback for each new MediaSource, lifecycle effects for
 * start, stop and resume/pause, and a DisposableEffect that holds an audio-focus listener for as
 * long as the player is composed. The resume effect and PauseOrDisposeEffect toggle
 * isOnPauseEvent, and DisposeEffect reads it to choose between pause and stop. The view and
 * controller come from PlayerControls rather than being created here, so each effect checks
 * whether they are still bound to each other before binding.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.component

import android.content.Context
import android.media.AudioManager
import android.util.Rational
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.blur
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.bytedance.playerkit.player.playback.VideoView
import com.bytedance.playerkit.player.source.MediaSource
import com.bytedance.playerkit.player.utils.ProgressRecorder
import com.bytedance.playerkit.player.volcengine.VolcScene
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.findActivity
import audio.focus.AudioFocusListener
import audio.focus.AudioFocusManager
import app.libbase.isResumed as isLifecycleResumed
import app.player.compose.PlayerControls
import java.util.UUID

/**
 * Log tag shared by EvaPlayer, DisposeEffect and PauseOrDisposeEffect.
 */
internal const val TAG = "eva_player"

/**
 * 自定义播放组件, 该组件为当前页面管事controller和videoView, 当关闭/销毁页面, 页面自动释放资源, 暂停/播放等视频操作也通过controller处理
 */
@Composable
fun EvaPlayer(
    scene: String,
    mediaSource: MediaSource,
    playerState: PlayerControls,
    autoPlay: Boolean = false,
    aspectRatio: Rational,
    modifier: Modifier = Modifier, // 从外部传入 Modifier
    content: @Composable BoxScope.() -> Unit
) {
    // Passed to handleStop as isCrash; only this scene pauses or stops the player on ON_STOP.
    val isSceneOne = scene == VolcScene.mapScene(1)
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    //记录在页面声明周期中是否执行onPause
    val isOnPauseEvent = remember { mutableStateOf(false) }

    //DisposableEffect释放时置为true
    val isFirstResumeDone = remember { mutableStateOf(false) }

    // The view is owned by playerState, not created here, so it outlives recomposition and may
    // already hold a data source or another controller.
    val videoView = playerState.videoView

    // 1. mediaSource 变更
    LaunchedEffect(mediaSource) {
        // Read once per source change and combined with the resumed check below, so a source set
        // during picture-in-picture still starts.
        val pip =
            context.findActivity()?.isInPictureInPictureMode ?: false
        PvLOG.logDebug(
            TAG,
            "【" + scene + "】" +
                    "【EvaPlayer】" +
                    "【" + autoPlay + "】" +
                    "【LaunchedEffect.mediaSource】" + mediaSource.mediaId + " " + videoView.hashCode() + " " + lifecycle.currentState + " " + mediaSource.hashCode() + " " + pip
        )
        //换了控制器, 清空控制器相关信息
        if (videoView.controller() != playerState.controller) {
            PvLOG.logDebug(
                TAG,
                "【" + scene + "】" +
                        "【EvaPlayer】" +
                        "【" + autoPlay + "】" +
                        "【LaunchedEffect.mediaSource】" +
                        "unbind controller"
            )
            // A view still bound to some other controller is stopped and unbound first, so that
            // controller stops driving it before this one binds.
            videoView.controller()?.stopPlayback()
            videoView.controller()?.unbind()
        }
        // This block runs only for a new MediaSource object with the same mediaId. A null old
        // source or a different mediaId skips straight to binding.
        val oldDataSource = videoView.dataSource
        if (oldDataSource != null && oldDataSource != mediaSource && oldDataSource.mediaId == mediaSource.mediaId) {
            // Only track counts are compared. Old 3 against new 4 is a change, but 3 against 3
            // with different contents is not. Null on both sides counts as equal, and null on one
            // side counts as a change.
            val isDiffChanged =
                oldDataSource.tracks?.size != mediaSource.tracks?.size
            val isPlayerError = videoView.controller()?.player()?.isError() == true
            PvLOG.logDebug(
                TAG,
                "【" + scene + "】" +
                        "【EvaPlayer】" +
                        "【" + autoPlay + "】" +
                        "【LaunchedEffect】mediaSource发生变更，但mediaId(" + mediaSource.mediaId + ")相同，清晰度是否变更：$isDiffChanged，播放器是否处于错误状态：$isPlayerError"
            )
            //清晰度变更或播放器出错时, 记录进度后解绑controller
            if (isDiffChanged || isPlayerError) {
                videoView.controller()?.let { controller ->

                    //记录播放进度
                    controller.player()?.let { player ->
                        var progress = player.currentPosition
                        // A negative currentPosition is replaced by playerState.bufferedPosition.
                        if (progress < 0) {
                            progress = playerState.bufferedPosition
                        }
                        // A fresh id for each change ties the saved position to this new source
                        // only. The id is stored on the source, and the position is recorded under
                        // the same key, before the old controller is released.
                        val progressId = UUID.randomUUID().toString()
                        mediaSource.setSyncProgressId(progressId)
                        ProgressRecorder.recordProgress(progressId, progress)
                    }

                    // Stop and unbind happen only on a track-count change or a player error;
                    // otherwise the bound controller is kept and only the data source is replaced
                    // below.
                    controller.stopPlayback()
                    controller.unbind()
                }
            }
        }

        // Bound on every run, even when nothing above changed, so the view holds the latest source
        // before the controller is bound or started.
        videoView.bindDataSource(mediaSource)
        // bind is skipped when the controller already owns this view, so repeated source changes
        // do not rebind it.
        if (playerState.controller.videoView() != videoView) {
            PvLOG.logDebug(
                TAG,
                "【" + scene + "】" +
                        "【EvaPlayer】" +
                        "【" + autoPlay + "】" +
                        "【LaunchedEffect.mediaSource】" +
                        "bind1 ${videoView.hashCode()}"
            )
            playerState.controller.bind(videoView)
        }
        PvLOG.logDebug(
            TAG,
            "【" + scene + "】" +
                    "【EvaPlayer】" +
                    "【" + autoPlay + "】" +
                    "【LaunchedEffect.mediaSource】" +
                    "bind2 ${videoView.hashCode()}"
        )
        // When the page is neither resumed nor in PiP, nothing starts here. The
        // LifecycleResumeEffect starts playback on the next resume if the view's source still
        // matches.
        if (lifecycle.isLifecycleResumed() || pip) {
            PvLOG.logDebug(
                TAG,
                "【" + scene + "】" +
                        "【EvaPlayer】" +
                        "【" + autoPlay + "】" +
                        "【LaunchedEffect.mediaSource】" +
                        "startPlayback ${videoView.dataSource?.hashCode() ?: 0}"
            )
            playerState.controller.startPlayback()
        } else {
            PvLOG.logDebug(
                TAG,
                "【" + scene + "】" +
                        "【EvaPlayer】" +
                        "【" + autoPlay + "】" +
                        "【LaunchedEffect.mediaSource】" +
                        "else"
            )
        }
    }

    // 2. 生命周期处理
    LifecycleEventEffect(
        Lifecycle.Event.ON_CREATE
    ) {
        PvLOG.logDebug(
            TAG,
            "【" + scene + "】" +
                    "【EvaPlayer】" +
                    "【LifecycleEventEffect.ON_CREATE】" +
                    mediaSource.mediaId
        )
    }

    LifecycleEventEffect(
        Lifecycle.Event.ON_START
    ) {
        onStartEffect(playerState, scene, autoPlay, videoView)
    }

    LifecycleEventEffect(
        Lifecycle.Event.ON_STOP
    ) {
        handleStop(
            isSceneOne,
            context,
            playerState,
            scene,
            autoPlay
        )
    }

    /**
     * 页面activityResume但是不包含进入画中画
     */
    LifecycleResumeEffect(mediaSource, lifecycle) {
        // Keyed on mediaSource and lifecycle. A key change runs the previous pause-or-dispose
        // result and then this block again, which rebinds and may restart for the new source.
        createResumeEffect(scene, autoPlay, mediaSource, playerState, videoView, isOnPauseEvent, context, this)
    }

    // 音频焦点处理
    val currentMediaSource = rememberUpdatedState(mediaSource)
    DisposableEffect(Unit) {
        // Keyed on Unit: the audio-focus observer is added once on entering composition and
        // removed only on leaving it; it reads the current source on each focus change.
        createDisposableEffect(lifecycle, context, playerState, currentMediaSource, videoView, scene, autoPlay, isFirstResumeDone, isOnPauseEvent, this)
    }

    // When autoPlay is true the blur covers the whole box, video and content alike.
    Box(
        modifier = modifier
            .fillMaxSize()
            .conditionalBlur(autoPlay)
        ,
        contentAlignment = Alignment.TopStart // 视频靠左上角显示
    ) {
        // The factory runs once per AndroidView. A View can have only one parent, so the shared
        // videoView is detached from any earlier parent before it is returned.
        AndroidView(
            factory = {
                if (videoView.parent != null) {
                    PvLOG.logError(
                        TAG,
                        "【" + scene + "】" +
                                "【EvaPlayer】" +
                                "【" + autoPlay + "】" +
                                "【videoView】parent!=null：" + videoView.hashCode()
                    )
                    (videoView.parent as? ViewGroup)?.removeView(videoView)
                }
                videoView
            },
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(aspectRatio)
        )
        // Drawn after the video, so the content is layered above it in the box.
        content()
    }
}

/**
 * 页面onStart生命周期执行的代码
 */
private fun onStartEffect(
    playerControls: PlayerControls,
    scene: String,
    autoPlay: Boolean,
    videoView: VideoView
){
    // Starts playback only in full screen when the controller has no player; every other ON_START
    // is just logged.
    if (playerControls.isFullScreen() && playerControls.controller.player() == null) {
        PvLOG.logDebug(
            TAG,
            "【" + scene + "】" +
                    "【EvaPlayer】" +
                    "【" + autoPlay + "】" +
                    "【LifecycleEventEffect.ON_START】" +
                    "startPlayback ${videoView.dataSource?.hashCode() ?: 0}"
        )
        playerControls.controller.startPlayback()
    } else {
        PvLOG.logDebug(
            TAG,
            "【" + scene + "】" +
                    "【EvaPlayer】" +
                    "【" + autoPlay + "】" +
                    "【LifecycleEventEffect.ON_START】" +
                    "else"
        )
    }
}

/**
 * 页面onStop生命周期执行的代码
 */
private fun handleStop(
    isCrash: Boolean,
    context: Context,
    playerControls: PlayerControls,
    scene: String,
    autoPlay: Boolean
){

    // isCrash is EvaPlayer's isSceneOne. The ComponentActivity check is made on the context
    // itself, unlike the findActivity calls elsewhere, so a wrapped context takes the outer else
    // branch.
    if (
        isCrash
        && context is ComponentActivity
        && playerControls.controller.player() != null
    ) {
        // Finishing takes precedence over PiP: a closing activity stops playback, a PiP activity
        // only pauses, and any other stop leaves playback as it is.
        if (context.isFinishing) {
            PvLOG.logDebug(
                TAG,
                "【" + scene + "】" +
                        "【EvaPlayer】" +
                        "【" + autoPlay + "】" +
                        "【LifecycleEventEffect.ON_STOP】" +
                        "stopPlayback"
            )
            playerControls.controller.stopPlayback()
        } else if (context.isInPictureInPictureMode) {
            PvLOG.logDebug(
                TAG,
                "【" + scene + "】" +
                        "【EvaPlayer】" +
                        "【" + autoPlay + "】" +
                        "【LifecycleEventEffect.ON_STOP】" +
                        "【pip】pausePlayback"
            )
            playerControls.controller.pausePlayback()
        } else {
            PvLOG.logDebug(
                TAG,
                "【" + scene + "】" +
                        "【EvaPlayer】" +
                        "【" + autoPlay + "】" +
                        "【LifecycleEventEffect.ON_STOP】" +
                        "else2"
            )
        }
    } else {
        PvLOG.logDebug(
            TAG,
            "【" + scene + "】" +
                    "【EvaPlayer】" +
                    "【" + autoPlay + "】" +
                    "【LifecycleEventEffect.ON_STOP】" +
                    "else"
        )
    }
}

/**
 * 页面activityResume但是不包含进入画中画
 */
private fun createResumeEffect(
    scene: String,
    autoPlay: Boolean,
    mediaSource: MediaSource,
    playerControls: PlayerControls,
    videoView: VideoView,
    isOnPauseEvent: MutableState<Boolean>,
    context: Context,
    scope: LifecycleResumePauseEffectScope
) = scope.run {
    PvLOG.logDebug(
        TAG,
        "【" + scene + "】" +
                "【EvaPlayer】" +
                "【" + autoPlay + "】" +
                "【LifecycleResumeEffect.onResume.mediaSource】：" +
                mediaSource.mediaId +
                "，自动播放：" +
                playerControls.isVisible()
    )
    // Marks the page as resumed. PauseOrDisposeEffect clears it, and DisposeEffect reads it to
    // choose pause over stop.
    isOnPauseEvent.value = true
    //换了控制器, 清空控制器相关信息
    if (videoView.controller() != playerControls.controller) {
        // This is the same handover as in the source LaunchedEffect. It repeats on every resume
        // because the view may have been bound to another controller while the page was paused.
        videoView.controller()?.stopPlayback()
        videoView.controller()?.unbind()
    }

    if (playerControls.controller.videoView() != videoView) {
        PvLOG.logDebug(
            TAG,
            "【" + scene + "】" +
                    "【EvaPlayer】" +
                    "【" + autoPlay + "】" +
                    "【LifecycleResumeEffect.onResume.mediaSource】" +
                    "bind " + videoView.hashCode()
        )
        playerControls.controller.bind(videoView)
    }
    //同一个mediaSource且自动播放才需要播放视频
    if (
        playerControls.isVisible()
        && mediaSource == videoView.dataSource
    ) {
        PvLOG.logDebug(
            TAG,
            "【" + scene + "】" +
                    "【EvaPlayer】" +
                    "【" + autoPlay + "】" +
                    "【LifecycleResumeEffect.onResume.mediaSource】" +
                    "startPlayback ${videoView.dataSource?.hashCode() ?: 0}"
        )
        // Starts only if the view is visible and already holds this exact source. If the view
        // still has an older source, the LaunchedEffect's start path handles playback instead.
        playerControls.controller.startPlayback()
    } else {
        PvLOG.logDebug(
            TAG,
            "【" + scene + "】" +
                    "【EvaPlayer】" +
                    "【" + autoPlay + "】" +
                    "【LifecycleResumeEffect.onResume.mediaSource】" +
                    "else"
        )
    }
    // Returned as this effect's result. LifecycleResumeEffect runs it on ON_PAUSE, when the effect
    // is disposed, or when its keys change.
    PauseOrDisposeEffect(
        scope,
        scene,
        autoPlay,
        mediaSource,
        context,
        playerControls,
        isOnPauseEvent
    )
}

/**
 * 音频焦点
 */
private fun createDisposableEffect(
    lifecycle: Lifecycle,
    context: Context,
    playerControls: PlayerControls,
    mediaSource: State<MediaSource>,
    videoView: VideoView,
    scene: String,
    autoPlay: Boolean,
    isFirstResumeDone: MutableState<Boolean>,
    isOnPauseEvent: MutableState<Boolean>,
    scope: DisposableEffectScope
) = with(scope){
    // A new listener is built on each effect run and passed to DisposeEffect, which removes this
    // same instance from AudioFocusManager.
    val audioFocusListener = AudioFocusListener { focusChange ->
        handleAudioFocus(
            lifecycle, context, playerControls, mediaSource.value, videoView, focusChange
        )
    }
    AudioFocusManager.addObserver(audioFocusListener)

    // mediaSource.value is read once here, so DisposeEffect logs the source that was current when
    // the effect started, not the one current when it ends.
    DisposeEffect(
        scene,
        autoPlay,
        mediaSource.value,
        playerControls,
        audioFocusListener,
        isFirstResumeDone,
        isOnPauseEvent
    )
}

/**
 * 处理音频焦点变化
 */
private fun handleAudioFocus(
    lifecycle: Lifecycle,
    context: Context,
    playerControls: PlayerControls,
    mediaSource: MediaSource,
    videoView: VideoView,
    focusChange: Int
) {
    // Focus changes are ignored unless the page is resumed or in PiP.
    if (lifecycle.isLifecycleResumed() ||
        (context.findActivity()?.isInPictureInPictureMode == true)
    ) {
        // Values not listed, such as AUDIOFOCUS_GAIN_TRANSIENT, match no branch and do nothing.
        when (focusChange) {
            // Ducking is handled like a full loss: playback pauses rather than lowering the
            // volume.
            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> playerControls.controller.pausePlayback()

            AudioManager.AUDIOFOCUS_GAIN -> {
                // A regained focus restarts playback only for a visible player whose view still
                // holds the latest source.
                if (playerControls.isVisible() && mediaSource == videoView.dataSource) {
                    playerControls.controller.startPlayback()
                }
            }
        }
    }
}

fun Modifier.aspectRatio(
    aspectRatio: Rational,
) = composed {
    // Rational.equals treats NaN as equal to NaN, so a NaN ratio leaves the modifier unchanged and
    // the view simply fills the box. Otherwise 16/9 becomes about 1.78, read as width over height.
    when(aspectRatio){
        Rational.NaN -> this
        else -> {
            this.aspectRatio(aspectRatio.toFloat())
        }
    }
}

/**
 * When isAutoPlay is true, blurs everything the modifier is applied to by blurRadius (75dp unless
 * given); otherwise returns the modifier unchanged.
 */
fun Modifier.conditionalBlur(
    isAutoPlay: Boolean,
    blurRadius: Dp = 75.dp
): Modifier = composed { if (isAutoPlay) blur(blurRadius) else this }
