/*
 * Opens a web ad page as a routed fragment on top of the current activity. It passes the URL,
 * delay, action and task identifiers, the client-report flag and the tracking JSON, serialized to
 * a string, as bundle arguments.
 */
package app.ads

import androidx.core.os.bundleOf
import app.ActivityStack
import com.torbedor.read.welriria.router.api.PvRouter
import org.json.JSONObject

object WebAdLauncher {
    @JvmStatic
    fun openWebAd(
        url: String,
        delayTime: Long,
        actionType: String?,
        taskId: String?,
        subTaskId: String?,
        report: Boolean,
        trackParams: JSONObject
    ) {
        // Returns silently when no activity is on the stack, so callers get no signal that the
        // page was not opened.
        val topActivity = ActivityStack.getInstance().topActivity ?: return
        PvRouter.getInstance().startFragment(
            topActivity,
            "/main/common_web/web_ad/",
            bundleOf(
                "url" to url,
                "showHeader" to true,
                "enable_update_title_from_webview" to true,
                "delay_time" to delayTime,
                "track_params" to trackParams.toString(),
                "action_type" to actionType,
                "task_id" to taskId,
                "sub_task_id" to subTaskId,
                "client_report" to report
            )
        )
    }
}
