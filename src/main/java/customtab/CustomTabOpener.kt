/*
 * Opens a URL in an androidx Custom Tab launched from the activity on top of ActivityStack,
 * logging each outcome under the custom_tab_web tag.
 */
package customtab

import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import app.ActivityStack
import com.torbedor.read.welriria.PvLOG
import tabprovider.CustomTabProvider

/**
 * description: 自定义Tab实例
 */
internal object CustomTabOpener : CustomTabProvider {
    override fun openUrl(url: String, extParams: Bundle?) {
        // An empty URL is logged and dropped before any activity lookup.
        if (url.isEmpty()) {
            PvLOG.logDebug("custom_tab_web", "url is empty")
            return
        }
        ActivityStack.getInstance().topActivity?.let { topActivity ->
            val intent = CustomTabsIntent.Builder().build()
            intent.launchUrl(topActivity, Uri.parse(url))
            PvLOG.logDebug("custom_tab_web", "openUrlByTopActivity: $url")
        } ?: run {
            PvLOG.logDebug("custom_tab_web", "openUrlByTopActivity,异常！！！")
        }
    }
}
