/*
 * Immutable bundle of what one countdown notification needs; endTimeMillis is the wall-clock
 * deadline the manager compares against, and createTimeMillis defaults to construction time.
 */
package countdown

import android.app.PendingIntent
import android.graphics.Bitmap
import android.net.Uri
import com.torbedor.read.welriria.push.api.PvPushNotificationBean

data class PvNotificationBuildData(
    val notificationId: Int,
    val cover: Bitmap?,
    val coverV: Bitmap?,
    val rightIcon: Bitmap?,
    val notification: PvPushNotificationBean,
    val pendingIntent: PendingIntent?,
    val fullPendingIntent: PendingIntent?,
    val channelId: String,
    val channelName: String,
    val soundUri: Uri?,
    val endTimeMillis: Long,
    val createTimeMillis: Long = System.currentTimeMillis()
)
