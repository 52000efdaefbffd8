/*
 * Follows the continue-watch notification from the background to a tap and then to the close
 * button. Setting PvContinueWatchB.series plays the part of the player's record. Stopping the only
 * activity and idling a second makes the app start PvNotificationDispatchService, and the test
 * builds that service from the intent and waits for its foreground notification. The content
 * intent must open PvNotificationDispatchActivity, which starts the player activity. The close
 * button in the expanded view sends a second command that must stop the service's foreground state
 * and the service itself.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.service

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvNotificationDispatchActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvAbsContinueWatch
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvContinueWatchB
import com.torbedor.read.welriria.main.impl.view.PvFragmentContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import res.ViewIds
import java.time.Duration

/** Continue-watch notification: the app going to the background after playing shows it; tapping it opens the player, its close button takes it down. */
@RunWith(RobolectricTestRunner::class)
class ContinueWatchJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun backgroundAfterPlayingShowsTheSeriesAndItsTapOpensThePlayer() {
        StartApp.prepareHost()
        val app = RuntimeEnvironment.getApplication()
        // The notification path runs with POST_NOTIFICATIONS already granted, so a permission
        // check in the app passes.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val screen = Robolectric.buildActivity(PvFragmentContainerActivity::class.java).setup()
        // What the player records for the episode it shows.
        PvContinueWatchB.series = PvAbsContinueWatch.PvSimpleLordeRex("1001", "The Heir Returns", api.server.baseUrl() + "/cover/1001.png", null, emptyList(), 2)
        shadowOf(Looper.getMainLooper()).idle()
        // Pause then stop follows the lifecycle order; the stop is what leaves no started
        // activity.
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the process counts as in the background 700 ms after its last activity stops
        // nextStartedService removes the intent it returns, so it is read once here and reused to
        // build the service.
        val show = shadowOf(app).nextStartedService
        assertEquals(PvNotificationDispatchService::class.java.name, show?.component?.className)

        // startCommand(0, 1) passes flags 0 and start id 1; the close command below uses start id
        // 2.
        val controller = Robolectric.buildService(PvNotificationDispatchService::class.java, show).create().startCommand(0, 1)
        val service = controller.get()
        // Up to 100 rounds of a 50 ms real sleep plus idling, about 5 s in all; rounds after the
        // notification appears do nothing.
        repeat(100) {
            if (shadowOf(service).lastForegroundNotification == null) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull("no notification", notification)

        // savedIntent is the intent wrapped by the PendingIntent, so it can be built into the
        // dispatch activity directly.
        val tap = shadowOf(notification!!.contentIntent).savedIntent
        assertEquals(PvNotificationDispatchActivity::class.java.name, tap.component?.className)
        Robolectric.buildActivity(PvNotificationDispatchActivity::class.java, tap).setup()
        // generateSequence drains every started activity until null, so the player may be anywhere
        // among them.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        val player = started.firstOrNull { it.component?.className == PvLordeRexEpisodesComposeActivity::class.java.name }
        assertNotNull(started.map { it.component?.className }.toString(), player)

        // The close button takes the notification down and ends the service.
        notification.bigContentView.apply(app, FrameLayout(app)).findViewById<View>(ViewIds.closeButton)!!.performClick()
        // The close click on the expanded view, inflated into a spare FrameLayout, fires the
        // button's pending intent, which shows up here as the next started service.
        val close = shadowOf(app).nextStartedService
        // The close intent goes to the same service instance as a second command, with start id 2.
        controller.withIntent(close).startCommand(0, 2)
        assertTrue(shadowOf(service).isForegroundStopped && shadowOf(service).isStoppedBySelf)
    }
}
