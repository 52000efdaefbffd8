package com.torbedor.read.welriria.push.impl

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNotificationManager

/** Push: a message handed to PvPushService shows a notification (with a countdown, with a full-screen page); a new token is uploaded to the api.server. */
@RunWith(RobolectricTestRunner::class)
class PushJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun aPushMessageShowsANotification() {
        StartApp.prepareHost()
        val app = RuntimeEnvironment.getApplication()
        // Granted before the message arrives, as on a device where the user has allowed
        // notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(PvPushService::class.java).create().get()
        val data = Bundle().apply {
            // The data part carries the push's ids and where a tap leads; the notification part
            // spells out every field, most of them as empty strings.
            putString("data", """{"push_id":"p1","push_batch_id":"b1","redirect":"home","url":""}""")
            putString("notification", """{"title":"New episode","body":"The Heir Returns, episode 4 is out","image":"","fold_style_type":"",
                "fold_style_img_url":"","fold_style_text":"","unfold_style_text":"","sound_name":"","push_channel_type":"","notification_type":"",
                "unfold_style_layout":"","unfold_style_img_url":"","icon":"","icon_text":"","priority":""}""")
        }
        // Wrapping the bundle directly in a RemoteMessage lets the service take it as a delivered
        // message without the messaging library.
        service.onMessageReceived(RemoteMessage(data))
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Posting need not finish inside onMessageReceived, so the test polls rather than
        // asserting at once.
        StartApp.runUntil(30_000) { nm.size() > 0 }
        // "android.title" is the notification's title extra, the title the builder was given.
        assertEquals(listOf("New episode"), nm.allNotifications.map { it.extras.getString("android.title") })
    }

    /** Hands PvPushService a message whose notification part gives only [notification]'s fields; the rest take the bean's defaults. */
    private fun receive(notification: String): ShadowNotificationManager {
        StartApp.prepareHost()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        Robolectric.buildService(PvPushService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle().apply {
            putString("data", """{"push_id":"p2","push_batch_id":"b2","redirect":"home"}""")
            putString("notification", notification)
        }))
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        StartApp.runUntil(30_000) { nm.size() > 0 }
        return nm
    }

    @Test
    fun aCountdownPushCountsDownInItsNotification() {
        // With count_down at 90 the timer starts from 01:30, so 01:25 shows once five seconds have
        // passed.
        val nm = receive("""{"title":"Free today only","body":"Ends soon","count_down":90}""")
        val app = RuntimeEnvironment.getApplication()
        // contentView is the custom collapsed layout; applying it to a throwaway FrameLayout
        // inflates it so its TextView can be read.
        fun shown() = nm.allNotifications.single().contentView.apply(app, FrameLayout(app)).findViewById<TextView>(R.id.countdown_text)!!.text.toString()
        StartApp.runUntil(30_000) { shown() == "01:25" } // the countdown timer re-posts the same notification each second
        assertEquals("01:25", shown())
    }

    @Test
    fun aPushWithImagesShowsThemInItsNotification() {
        val cover = api.server.baseUrl() + "/cover/1001.png"
        val nm = receive("""{"title":"New look","body":"Episode 5 is out","image":"$cover","fold_style_type":"image","fold_style_img_url":"$cover"}""")
        val app = RuntimeEnvironment.getApplication()
        // The collapsed contentView and the expanded bigContentView are inflated as a pair: the
        // cover is checked in both, and right_icon only in the collapsed one.
        val shown = nm.allNotifications.single().let { it.contentView.apply(app, FrameLayout(app)) to it.bigContentView.apply(app, FrameLayout(app)) }
        assertNotNull(shown.first.findViewById<ImageView>(R.id.cover)!!.drawable)
        assertNotNull(shown.first.findViewById<ImageView>(R.id.right_icon)!!.drawable)
        assertNotNull(shown.second.findViewById<ImageView>(R.id.cover)!!.drawable)
    }

    @Test
    fun aFrontPushOpensItsFullScreenPage() {
        val nm = receive("""{"title":"Last chance","body":"Episode 9 unlocks free","notification_type":"front","unfold_style_text":"Watch now"}""")
        val app = RuntimeEnvironment.getApplication()
        nm.allNotifications.single().fullScreenIntent!!.send() // what the system does for a full-screen intent on a locked screen
        // The page is built with the Intent the full-screen intent started, so it gets the push's
        // fields.
        val page = Robolectric.buildActivity(PvNotificationFullIntentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Last chance", page.findViewById<TextView>(R.id.pvTvTitle)!!.text.toString())
        assertEquals("Watch now", page.findViewById<TextView>(R.id.pvTvBtn)!!.text.toString())
    }

    @Test
    fun aNewTokenIsUploadedForTheVisitor() {
        StartApp.prepareHost()
        // The token is looked up under the visitor's name, so the account must exist before
        // onNewToken runs.
        StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() }
        Robolectric.buildService(PvPushService::class.java).create().get().onNewToken("token-2")
        // The upload happens after onNewToken returns, so the test polls the server's record
        // instead of reading it once.
        StartApp.runUntil(30_000) { api.server.pushToken(requireAccount().name) == "token-2" }
        assertEquals("token-2", api.server.pushToken(requireAccount().name))
    }
}
