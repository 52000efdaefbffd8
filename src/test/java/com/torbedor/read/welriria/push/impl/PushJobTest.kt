package com.torbedor.read.welriria.push.impl

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push: a message handed to PvPushService shows a notification; a new token is uploaded to the api.server. */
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
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = Robolectric.buildService(PvPushService::class.java).create().get()
        val data = Bundle().apply {
            putString("data", """{"push_id":"p1","push_batch_id":"b1","redirect":"home","url":""}""")
            putString("notification", """{"title":"New episode","body":"The Heir Returns, episode 4 is out","image":"","fold_style_type":"",
                "fold_style_img_url":"","fold_style_text":"","unfold_style_text":"","sound_name":"","push_channel_type":"","notification_type":"",
                "unfold_style_layout":"","unfold_style_img_url":"","icon":"","icon_text":"","priority":""}""")
        }
        service.onMessageReceived(RemoteMessage(data))
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        StartApp.runUntil(5_000) { nm.size() > 0 }
        assertEquals(listOf("New episode"), nm.allNotifications.map { it.extras.getString("android.title") })
    }

    @Test
    fun aNewTokenIsUploadedForTheVisitor() {
        StartApp.prepareHost()
        StartApp.runUntil(5_000) { requireAccount().name.isNotBlank() }
        Robolectric.buildService(PvPushService::class.java).create().get().onNewToken("token-2")
        StartApp.runUntil(5_000) { api.server.pushToken(requireAccount().name) == "token-2" }
        assertEquals("token-2", api.server.pushToken(requireAccount().name))
    }
}
