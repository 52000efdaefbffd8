/*
 * Searches the clipboard for a launch target on demand: a URL with the handler's scheme and host
 * and a non-empty short_series_id is opened through the DeepLinkHandler; otherwise a six-character
 * code goes to PvIpuaDeeplinkManager. setDeepLinkHandler has to run first, since the URL check and
 * the open call read the lateinit handler. clipboardFirstTrigger makes the first
 * handleDeepLinkWithClipboard call count down the shared latch until setClipboardFirstTrigger
 * rearms it. autoClearOpenVideoClip uses the same URL check to wipe a clipboard that holds such a
 * link.
 */
package app.log

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Build
import app.ActivityStack
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.appsflyer.PvIpuaDeeplinkManager
import unnamed.PvMultipleClipInfoEvent

/**
 * 处理剪切板
 */
object ClipboardDeeplinkManager {

    private const val TAG = "TF_ClipboardDeeplinkManager"

    private lateinit var deepLinkHandler: DeepLinkHandler
    private var clipboardFirstTrigger = true

    fun setDeepLinkHandler(deepLinkHandler: DeepLinkHandler) {
        this.deepLinkHandler = deepLinkHandler
    }

    fun setClipboardFirstTrigger(state: Boolean) {
        clipboardFirstTrigger = state
    }

    /**
     * 读取剪切板中的文本
     */
    private fun readClipboardTexts(context: Context): List<String> {
        // Returns the text of at most the first 10 clip items in order; items without text are
        // skipped, and no primary clip gives an empty list.
        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipboardInfo: MutableList<String> = mutableListOf()
        if (clipboardManager.hasPrimaryClip()) {
            val clipData = clipboardManager.primaryClip
            val maxCount = kotlin.math.min(10, clipData?.itemCount ?: 0)
            for (i in 0 until maxCount) {
                val clipItem = clipData?.getItemAt(i)
                clipItem?.text?.let {
                    clipboardInfo.add(it.toString())
                }
            }
        }
        return clipboardInfo
    }

    /**
     * 判断是否为有效的开剧url
     */
    private fun isValidOpenVideoUrl(data: String): Boolean {
        try {
            val uri: Uri = Uri.parse(data)
            val scheme: String = uri.scheme ?: return false
            val host: String = uri.host ?: return false
            val videoId: String = uri.getQueryParameter("short_series_id") ?: return false
            return scheme == deepLinkHandler.scheme && host == deepLinkHandler.host
                    && videoId.isNotEmpty()
        } catch (t: Throwable) {
            PvLOG.logErrorWithThrowable(TAG, "isValidOpenVideoInfo error", t)
            return false
        }
    }

    /**
     * 校验是否为有效的开剧Code
     */
    private fun isValidSixCharacterCode(code: String): Boolean {
        // Accepts exactly six characters from the regex alphabet, which has digits 2 to 9 and
        // letters without I, L, O, S or Z in either case, and needs at least one digit, one
        // uppercase and one lowercase letter. For 'a2B3c4' the mask reaches 1|2|4 = 7 and it
        // passes; 'ABC234' ends at 3 and fails for lacking a lowercase letter.
        return try {
            if (code.length != 6) {
                PvLOG.logDebug(TAG, "isValidSixCharacterCode: 长度不符合 : $code")
                return false
            }
            val codePattern = "^[23456789ABCDEFGHJKMNPQRTUVWXYabcdefghjkmnpqrtuvwxy]{6}$"
            val regex = Regex(codePattern)
            val isMatchPattern: Boolean = regex.matches(code)
            if (!isMatchPattern) {
                PvLOG.logDebug(TAG, "isValidSixCharacterCode: 包含非法字符: $code")
                return false
            }
            // List of bitwise checks
            var typeMask = 0
            // 1：数字 2：大写字母 4：小写字母
            for (char in code) {
                // The regex has already limited the characters, so each one sets exactly one bit.
                when {
                    char in '2'..'9' -> typeMask = typeMask or 1
                    char in 'A'..'Z' -> typeMask = typeMask or 2
                    char in 'a'..'z' -> typeMask = typeMask or 4
                }
                // EarlyExit
                if (typeMask == 7) break;
            }
            // 判断每种字符是否缺失
            if (typeMask != 7) {
                val missingTypes = mutableListOf<String>()
                if (typeMask and 1 == 0) missingTypes.add("数字")
                if (typeMask and 2 == 0) missingTypes.add("大写字母")
                if (typeMask and 4 == 0) missingTypes.add("小写字母")
                PvLOG.logDebug(TAG, "isValidSixCharacterCode: 缺少字符类型: ${missingTypes.joinToString(", ")}")
                return false
            } else {
                PvLOG.logDebug(TAG, "isValidSixCharacterCode: 校验通过 - $code")
                return true
            }
        } catch (t: Throwable) {
            PvLOG.logErrorWithThrowable(TAG, "isValidSixCharacterCode: 校验异常: $code", t)
            false
        }
    }

    /**
     * 自动清空open video类型的剪切板
     */
    fun autoClearOpenVideoClip() {
        // Needs a live top activity as the Context; if any clipboard text is a valid open-video
        // URL, the whole clipboard is cleared, not only that item.
        try {
            PvLOG.logDebug(TAG, "autoClearOpenVideoClip")
            val currentActivity = ActivityStack.getInstance().topActivity
            if (currentActivity == null || currentActivity.isFinishing || currentActivity.isDestroyed) {
                return
            }
            // 从剪切板获取内容
            val clipboardInfo = readClipboardTexts(currentActivity)
            if (clipboardInfo.isEmpty()) {
                PvLOG.logDebug(TAG, "autoClearOpenVideoClip: clip is empty, return")
                return
            } else {
                PvLOG.logDebug(TAG, "clipboardInfo : $clipboardInfo")
            }
            val openVideoClip = clipboardInfo.firstOrNull { isValidOpenVideoUrl(it) }
            if (openVideoClip.isNullOrEmpty()) {
                PvLOG.logDebug(TAG, "autoClearOpenVideoClip: open video clip is empty, return")
                return
            } else {
                clearClipboardText(currentActivity)
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "autoClearOpenVideoClip Exception", e)
        }
    }

    /**
     * 清空剪切板内容
     */
    fun clearClipboardText(context: Context){
        try {
            PvLOG.logDebug(TAG, "clearClipboardText")
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // clearPrimaryClip exists from API 28, so older versions only overwrite the clip with
            // empty text; any error is ignored.
            if (Build.VERSION.SDK_INT >= 28) { // Build.VERSION_CODES.P
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""))
                clipboardManager.clearPrimaryClip()
            } else {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""))
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * 读取剪切板中的 deeplink
     */
    fun handleDeepLinkWithClipboard(context: Context, description: String) {
        // Counts down the latch on the first call, reads up to 10 texts, and reports their count
        // when there is more than one. A valid URL takes priority over a code, and within each
        // kind the first matching text in clipboard order is used.
        try {
            if (clipboardFirstTrigger) {
                PvIpuaDeeplinkManager.latchCountDown("剪切板触发")
                clipboardFirstTrigger = false
            }
            // 从剪切板获取内容
            PvLOG.logDebug(TAG, "handleDeepLinkWithClipBoard: $description")
            val clipboardInfo = readClipboardTexts(context)
            if (clipboardInfo.isEmpty()) {
                PvLOG.logDebug(TAG, "handleDeepLinkWithClipBoard: clip is empty, return")
                return
            }
            clipboardInfo.size.let {
                if (it > 1) {
                    PvMultipleClipInfoEvent("${clipboardInfo.size}").report()
                }
            }
            PvLOG.logDebug(TAG, "clipboardInfo : $clipboardInfo")
            // 判断是否存在open video类型的剪切板
            val openVideoClip = clipboardInfo.firstOrNull { isValidOpenVideoUrl(it) }
            if (openVideoClip.isNullOrEmpty()) {
                // open video info is empty, try find six character code
                val sixCharacterCode = clipboardInfo.firstOrNull { isValidSixCharacterCode(it) }
                if (!sixCharacterCode.isNullOrEmpty()) {
                    // if 6 character code is not empty, request web code
                    PvIpuaDeeplinkManager.requestClipCodeData(sixCharacterCode)
                }
            } else {
                // open video info is not empty, execute open video deeplink
                deepLinkHandler.openDeepLink(openVideoClip, "clipboard")
            }
        } catch (e: Exception) {
            PvLOG.logErrorWithThrowable(TAG, "handleDeepLinkWithClipBoard Exception", e)
        }
    }

}
