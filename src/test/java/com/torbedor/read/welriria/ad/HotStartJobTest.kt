/*
 * Seeds what an earlier run would have stored, starts MainActivity, sends it to the background
 * while the hot-splash ad loads, then brings it back and checks that the first activity started is
 * PvHotScreenActivity.
 */
package com.torbedor.read.welriria.ad

import android.os.Looper
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.ui.PvHotScreenActivity
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prireno.AdProvider
import prireno.AdLoadState
import java.time.Duration

/** Coming back from the background shows the hot-start splash (PvAdLifeCycleManager → PvHotScreenActivity). */
@RunWith(RobolectricTestRunner::class)
class HotStartJobTest {
    /**
     * Up to 60 rounds of a 50 ms sleep plus 100 ms of looper time; on timeout it returns quietly,
     * leaving the check after it to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 60) {
            if (done()) return
            Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun comingBackFromTheBackgroundShowsTheHotSplash() {
        StartApp.prepareHost()
        // What an earlier run leaves: the first launch is over, a visitor account and the hot-splash ad strategy.
        PvAdAgent.saveBoolean("key_is_first_launch_for_ad", false)
        requireAccount().updateFromJson(JSONObject().put("user_name", "visitor1"))
        // A strategy for splash_hot alone, with one admob splash source, which loadStrategy(true)
        // below takes up.
        PvAdAgent.saveConfigJson("""{"config_list":[{"scene":"splash_hot","placement":{"id":"p3","scene":"splash_hot",
            "ad_sources":[{"id":"s3","platform":"admob","ad_type":"splash","ad_unit_id":"u3"}]},"strategy":{"id":"st3",
            "scene":"splash_hot","multi_round_rules":[{"round":1,"splash_rule":{"max_daily_show":5,"interval":0,"max_wait_time":2}}]}}]}""")
        PvAdAgent.loadStrategy(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        main.pause().stop() // to the background: the hot splash ad loads
        // The hot-splash scene is looked up so its load state can be polled until an ad is loaded
        // and filled.
        val hotSplash = AdProvider.provider?.createAdScene(PvAdScene.SPLASH_HOT, true)
        waitFor { hotSplash?.getLoadState() == AdLoadState.FinishAndFillState }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains the activities started so far, so the next one read was started by the return to
        // the foreground.
        while (app.nextStartedActivity != null) Unit

        main.restart().resume() // back to the foreground
        var started: String? = null
        waitFor { started = app.nextStartedActivity?.component?.className; started != null }
        assertEquals(PvHotScreenActivity::class.java.name, started)
    }
}
