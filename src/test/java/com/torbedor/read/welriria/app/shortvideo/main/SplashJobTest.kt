package com.torbedor.read.welriria.app.shortvideo.main

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.main.impl.page.PvMainFragment
import com.torbedor.read.welriria.main.impl.page.PvSplashAdFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** After consent, MainActivity.launchAfterPrivacy picks the splash ad and the EventBus hand-over ends on the main fragment. */
@RunWith(RobolectricTestRunner::class)
class SplashJobTest {
    @Test
    fun aShowableSplashAdHoldsLinksAndHandsOverToTheMainFragment() {
        StartApp.prepareHost()
        // What an earlier run leaves: a visitor account and the cold-splash ad strategy fetched for it.
        requireAccount().updateFromJson(JSONObject().put("user_name", "visitor1"))
        PvAdAgent.saveConfigJson("""{"config_list":[{"scene":"splash_cold","placement":{"id":"p1","scene":"splash_cold",
            "ad_sources":[{"id":"s1","platform":"admob","ad_type":"splash","ad_unit_id":"u1"}]},"strategy":{"id":"st1",
            "scene":"splash_cold","multi_round_rules":[{"round":1,"splash_rule":{"max_daily_show":5,"interval":0,"max_wait_time":2}}]}}]}""")
        PvAdAgent.loadStrategy(true)
        val looper = shadowOf(Looper.getMainLooper())

        // The cold start shows the splash ad first; a link arriving meanwhile waits for the hand-over.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(main.supportFragmentManager.findFragmentById(android.R.id.content) is PvSplashAdFragment)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (app.nextStartedActivity != null) Unit
        val link = Uri.parse("https://www.app-link.example/open?target=" + Uri.encode("popoVibe://main/feed_module/page_play_video?short_series_id=7"))
        AppLinkHandler().handleAppLink(Intent(Intent.ACTION_VIEW, link))
        looper.idleFor(Duration.ofMillis(100))
        assertNull(app.nextStartedActivity)

        // No ad fills within the rule's wait, so the splash finishes and the main fragment takes over, then the link opens.
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(main.supportFragmentManager.findFragmentById(android.R.id.content) is PvMainFragment)
        var started: Intent? = null
        for (i in 0 until 40) {
            started = app.nextStartedActivity
            if (started != null) break
            Thread.sleep(50); looper.idle()
        }
        assertEquals(PvLordeRexEpisodesComposeActivity::class.java.name, started?.component?.className)
    }
}
