package ads.max

import androidx.viewpager2.widget.ViewPager2
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.union.PvAdSdkManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import prireno.AdProvider
import report.ReportResult
import report.ReportSender
import java.util.concurrent.CopyOnWriteArrayList

/** The cold splash from an AppLovin MAX app-open source (MaxSplashLoader), the stand-in switched to serve one. */
@RunWith(RobolectricTestRunner::class)
class MaxSplashJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun theColdSplashShowsTheMaxAppOpenAdThenHandsOverToTheMainTabs() {
        // Switched before prepareHost, so the app's first requests already see a MAX splash
        // source.
        api.server.maxSplash()
        val reports = CopyOnWriteArrayList<JSONObject>() // the tracking uploads, in order
        // Replaces the uploader: each upload's data_list array is split into its events and kept
        // in order, and a 200 answer is returned.
        ReportSender.sender = { _, params ->
            JSONArray(params["data_list"]).let { list -> (0 until list.length()).forEach { reports += list.getJSONObject(it) } }
            ReportResult(200, null)
        }
        StartApp.prepareHost()
        val earlier = Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
        assertTrue(StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() })
        AdProvider.provider!!.loadStrategy()
        assertTrue(StartApp.runUntil(30_000) { PvAdAgent.strategyConfig != null && PvAdSdkManager.isMaxInitialized() })
        // The first activity is destroyed so the next MainActivity starts afresh with the strategy
        // ready.
        earlier.pause().stop().destroy()
        // A lambda, so each call filters the events received so far.
        val maxSplash = { reports.filter { it.getJSONObject("properties").let { p -> p.optString("ad_platform") == "max" && p.optString("adslot_type") == "splash" } } }

        val main = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume().get()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("/main/main_module/PvSplashAdFragment"))
        // The placeholder ad is loaded, shown at the cold splash's place, displayed and hidden, as the SDK stand-in reports it.
        assertTrue(StartApp.runUntil(30_000) { maxSplash().any { it.getString("event") == "task_video_close" } })
        // The exact list fails on any missing, extra or reordered event.
        assertEquals(listOf("task_ad_request", "task_ad_req_suc", "task_expose", "task_expose_success", "task_video_close"),
            maxSplash().map { it.getString("event") })
        val shown = maxSplash().last().getJSONObject("properties")
        assertEquals("app_open_cold placeholder", shown.getString("expose_ad_pos") + " " + shown.getString("ad_source_name"))
        assertTrue(StartApp.runUntil(30_000) { main.findViewById<ViewPager2>(R.id.viewPager)?.adapter?.itemCount == 4 })
    }
}
