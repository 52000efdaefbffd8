/*
 * Requests and releases media audio focus from the system AudioManager and relays focus changes to
 * registered AudioFocusListener callbacks. One system listener goes with every request and
 * release, and its callbacks are reposted through MainThreadHandler before the listener list is
 * walked. hasFocus holds the outcome of the latest request and gates abandonFocus, so releasing
 * without a granted request does nothing. Callers pair requestFocus with a later abandonFocus.
 */
package audio.focus

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import android.media.AudioFocusRequest
import app.AppLaunchInfo
import app.MainThreadHandler
import com.torbedor.read.welriria.PvLOG

/**
 * 音频焦点管理器
 *
 * 保持职责单一：
 * - 只负责音频焦点管理,不负责播放逻辑
 */
object AudioFocusManager {

    /**
     * The same object is passed to request and abandon on both API paths, so the legacy
     * abandonAudioFocus names the listener that was registered.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        dispatchFocusChange(focusChange)
    }

    /**
     * 是否已获取焦点
     */
    private var hasFocus = false

    /**
     * AudioManager 实例
     */
    private val audioManager: AudioManager =
        AppLaunchInfo.getApplication()
            .getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * 监听器列表
     */
    private val listeners = mutableListOf<AudioFocusListener>()

    /**
     * 通过 [MainThreadHandler] 分发焦点变化
     *
     * @param focusChange 焦点变化类型
     */
    private fun dispatchFocusChange(focusChange: Int) {
        // Posting defers notification to MainThreadHandler instead of calling listeners inside the
        // system callback.
        MainThreadHandler.post {
            notifyListeners(focusChange)
        }
    }

    /**
     * 通知所有监听器焦点变化
     *
     * @param focusChange 焦点变化类型
     */
    private fun notifyListeners(focusChange: Int) {
        // Listeners run in the order they were added, and an observer added twice is notified
        // twice for each change.
        listeners.forEach { it.onFocusChanged(focusChange) }
    }

    /**
     * 请求音频焦点
     * 
     * @return true 表示成功获取焦点
     */
    fun requestFocus(): Boolean {
        // VERSION_CODES.O is API 26. Older devices take the deprecated stream-based request.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestFocusWithRequest()
        } else {
            requestFocusLegacy()
        }
    }

    /**
     * 使用 AudioFocusRequest 请求焦点 (Android O+)
     *
     * @return true 表示成功获取焦点
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun requestFocusWithRequest(): Boolean {
        // Any exception while building or sending the request is logged and reported as not
        // gained, and hasFocus keeps its previous value.
        return try {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()

            // 创建 AudioFocusRequest.Builder
            val focusParamsBuilder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setOnAudioFocusChangeListener(focusListener)

            val focusRequest = focusParamsBuilder.build()
            val result = audioManager.requestAudioFocus(focusRequest)
            // A failed request also clears hasFocus, so a later abandonFocus returns early without
            // releasing.
            val gained = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            // 更新焦点状态
            hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            gained
        } catch (e: Exception) {
            PvLOG.logThrowable(e)
            false
        }
    }

    /**
     * 使用旧方式请求焦点 (Android N 及以下)
     *
     * @return true 表示成功获取焦点
     */
    @Suppress("DEPRECATION")
    private fun requestFocusLegacy(): Boolean {
        // 旧版本 API 使用 STREAM_MUSIC 类型
        val result = audioManager.requestAudioFocus(
            focusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        // This follows the same rule as the O+ path: hasFocus mirrors only the latest request
        // result.
        val gained = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        // 更新焦点状态
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        return gained
    }

    /**
     * 释放音频焦点
     */
    fun abandonFocus() {
        // 只有获取到焦点时才放弃
        if (!hasFocus) {
            // Returns early when no request is recorded as granted, including after a failed
            // request.
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0+ 使用 AudioFocusRequest
            val focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setOnAudioFocusChangeListener(focusListener)
                .build()

            audioManager.abandonAudioFocusRequest(focusRequest)
        } else {
            // Android 8.0 以下使用旧方式
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(focusListener)
        }

        // 释放焦点时更新状态
        hasFocus = false
    }

    /**
     * 添加焦点变化监听器
     *
     * @param observer 监听器实例
     */
    fun addObserver(observer: AudioFocusListener) {
        // Duplicates are kept rather than filtered.
        listeners.add(observer)
    }

    /**
     * 移除焦点变化监听器
     *
     * @param observer 监听器实例
     */
    fun removeObserver(observer: AudioFocusListener) {
        // Removes only the first matching entry, so an observer added twice needs two removals.
        listeners.remove(observer)
    }
}
