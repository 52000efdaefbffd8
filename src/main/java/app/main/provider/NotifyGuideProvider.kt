/*
 * Backs NotifyProvider by mapping each call onto NotificationPermissionGuide or
 * PvNotificationGuideDialog. It keeps no state of its own, so anything remembered between calls
 * lives in those two.
 */
package app.main.provider

import app.ctx.NotifyProvider
import app.ctx.PvOpportunity
import app.track.Trackable
import com.torbedor.read.welriria.main.impl.view.NotificationPermissionGuide
import com.torbedor.read.welriria.main.impl.view.PvNotificationGuideDialog
import org.json.JSONObject

class NotifyGuideProvider : NotifyProvider {
    /**
     * Clears the guide's stored deny info.
     */
    override fun dismissNotify() = NotificationPermissionGuide.resetDenyInfo()

    override fun isNotifyShown() = NotificationPermissionGuide.isRequested()

    override fun requestNotifyPermission(
        viewTrack: Trackable?,
        jsonObject: JSONObject?,
        opportunity: PvOpportunity,
        block: ((Boolean) -> Unit)?
    ) = NotificationPermissionGuide.requestPermission(
        viewTrack, jsonObject,opportunity, block
    )

    /**
     * Reports whether the guide dialog is currently showing, which is not a check of the system
     * notification permission.
     */
    override fun hasNotifyPermission() =
        PvNotificationGuideDialog.isDialogShowing()

    /**
     * True while the welfare notification task is not completed.
     */
    override fun isNotifyEnabled() =
        NotificationPermissionGuide.isWelfareTaskNotCompleted()

    override fun canShowFor(opportunity: PvOpportunity) =
        NotificationPermissionGuide.needShow(opportunity)

    override fun setPlayed(played: Boolean) =
        NotificationPermissionGuide.setPlayerOpened(played)

    /**
     * Answers from shouldShowCustomDialog rather than reading back the value given to setPlayed.
     */
    override fun isPlayed() =
        NotificationPermissionGuide.shouldShowCustomDialog()

    /**
     * The callback is registered as the guide dialog's dismiss callback.
     */
    override fun runOnResume(resumeCallback: () -> Unit) =
        PvNotificationGuideDialog.setDismissCallback(resumeCallback)

    override fun onPermissionResult(block: ((Boolean) -> Unit)?) =
        NotificationPermissionGuide.uploadPushPermissionResult(block)

    override fun reportGrantedTaskEvent(scene: String, taskId: String?) =
        NotificationPermissionGuide.reportOpenNotification(scene, taskId)
}
