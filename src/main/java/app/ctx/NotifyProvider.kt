/*
 * Declares a router-provided service for requesting notification permission and tracking prompt
 * state. Each request is tied to a PvOpportunity that names its trigger. obtain() returns the
 * instance registered under the main notify route, or null.
 */
package app.ctx

import app.track.Trackable
import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull
import org.json.JSONObject

interface NotifyProvider : PvIProvider {
    /**
     * viewTrack and jsonObject may be null and block is optional; opportunity has no default and
     * must always be given.
     */
    fun requestNotifyPermission(
        viewTrack: Trackable?,
        jsonObject: JSONObject? = null,
        opportunity: PvOpportunity,
        block: ((Boolean) -> Unit)? = null
    )

    fun hasNotifyPermission(): Boolean

    fun isNotifyEnabled(): Boolean

    fun dismissNotify()

    fun setPlayed(played:Boolean)

    fun isPlayed():Boolean

    fun isNotifyShown():Boolean

    /**
     * Takes one of the four PvOpportunity triggers, such as PlayTimeOpportunity.
     */
    fun canShowFor(opportunity:PvOpportunity):Boolean

    fun runOnResume(resumeCallback: () -> Unit)

    fun onPermissionResult(block: ((Boolean) -> Unit)?)

    fun reportGrantedTaskEvent(scene: String, taskId: String? = null)

    companion object {
        @JvmStatic
        fun obtain(): NotifyProvider? =
            insOrNull(
                NotifyProvider::class,
                "/main/main_module/PvMainNotifyProvider"
            )
    }
}
