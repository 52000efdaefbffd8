package ads.max

import androidx.viewpager2.widget.ViewPager2
import app.DateUtil
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.incentive.web.business.business.PvWelfareFragment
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
import org.robolectric.Shadows.shadowOf
import prireno.AdProvider

/** AppLovin MAX ads in the app's own scenes (the stand-in's ad strategy serves MAX sources for both). */
@RunWith(RobolectricTestRunner::class)
class MaxAdJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    /** The ad strategy (ad_list_v2) comes once the account is known and a screen is up; MAX starts after consent. */
    private fun strategyAndMax() {
        assertTrue(StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() })
        AdProvider.provider!!.loadStrategy()
        assertTrue(StartApp.runUntil(30_000) { PvAdAgent.strategyConfig != null && PvAdSdkManager.isMaxInitialized() })
    }

    @Test
    fun withTodaysSplashAdsUsedUpAColdStartShowsTheMaxHomeInterstitialThenTheMainTabs() {
        StartApp.prepareHost()
        val earlier = Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
        strategyAndMax()
        earlier.pause().stop().destroy()
        PvAdAgent.saveInt("key_last_cold_splash_show_count" + DateUtil.today(), 5) // the splash rule's max_daily_show
        val shown = { PvAdAgent.readInt("key_last_cold_home_inter_show_count" + DateUtil.today(), 0) }
        val closed = { PvAdAgent.readLong("key_last_cold_home_inter_dismiss_time", 0L) }

        val main = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume().get()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("/main/main_module/PvSplashAdFragment"))
        // The interstitial is displayed (counted for today), then hidden (its close time kept), then the tabs come.
        assertTrue(StartApp.runUntil(30_000) { closed() > 0 })
        assertEquals(1, shown())
        assertTrue(StartApp.runUntil(30_000) { main.findViewById<ViewPager2>(R.id.viewPager)?.adapter?.itemCount == 4 })
    }

    @Test
    fun aWelfareWatchAdTaskShowsTheMaxRewardAdThenReportsTheTask() {
        StartApp.prepareHost()
        val welfare = StartApp.openRoutedFragment("/main/common_web/welfare/") as PvWelfareFragment
        strategyAndMax()
        val page = StartApp.findWeb(welfare.requireView())!!
        val web = shadowOf(page)

        // The page asks for the daily watch-ad task's ad (_dsbridge.call("watchAd", ...) as its script would).
        val ask = JSONObject().put("action", "show").put("task_id", "t2").put("sub_task_id", "t2_1")
            .put("ad_scene", "welfare_watch_ad").put("trackPosition", "task_daily_watchad")
        StartApp.callBridge(page, "watchAd", JSONObject().put("data", ask.toString()).put("_dscbstub", "cb").toString())

        // Displayed, rewarded, hidden: then the task is reported and the page told.
        assertTrue(StartApp.runUntil(30_000) { web.lastEvaluatedJavascript?.startsWith("cb(") == true })
        val answer = JSONObject(JSONArray("[" + web.lastEvaluatedJavascript.removePrefix("cb(").removeSuffix(")") + "]").getString(0))
        assertEquals(answer.toString(), 0, answer.getInt("code"))
    }
}
