/*
 * Registers the notification guide with the router under the main_module path. Each NotifyProvider
 * call goes, with the same arguments and return value, to a NotifyGuideProvider. Changes in
 * behavior therefore belong in NotifyGuideProvider rather than here.
 */
package app.main.provider

import app.ctx.NotifyProvider
import app.ctx.PvOpportunity
import app.track.Trackable
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import org.json.JSONObject

@Route(
    path = "/main/main_module/PvMainNotifyProvider"
)
@Module("main_module")
class MainNotifyProvider : NotifyProvider{
    /**
     * Each MainNotifyProvider creates its own NotifyGuideProvider. That class has no fields, so
     * separate instances behave the same.
     */
    private val delegate = NotifyGuideProvider()

    override fun dismissNotify() = delegate.dismissNotify()

    override fun isNotifyShown() = delegate.isNotifyShown()

    override fun requestNotifyPermission(
        viewTrack: Trackable?,
        jsonObject: JSONObject?,
        opportunity: PvOpportunity,
        block: ((Boolean) -> Unit)?
    ) = delegate.requestNotifyPermission(viewTrack, jsonObject,opportunity,block)

    override fun hasNotifyPermission() = delegate.hasNotifyPermission()

    override fun isNotifyEnabled() = delegate.isNotifyEnabled()

    override fun canShowFor(opportunity: PvOpportunity) = delegate.canShowFor(opportunity)

    /**
     * setPlayed and isPlayed map to different guide calls in NotifyGuideProvider, so isPlayed is
     * not simply a read-back of setPlayed.
     */
    override fun setPlayed(played: Boolean) = delegate.setPlayed(played)
    override fun isPlayed() = delegate.isPlayed()

    override fun runOnResume(resumeCallback: () -> Unit) = delegate.runOnResume(resumeCallback)

    override fun onPermissionResult(block: ((Boolean) -> Unit)?) =
        delegate.onPermissionResult(block)

    override fun reportGrantedTaskEvent(scene: String, taskId: String?) =
        delegate.reportGrantedTaskEvent(scene, taskId)
}
