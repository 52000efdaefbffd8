package app.ads

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.incentive.web.business.business.PvH5AdFragment
import com.torbedor.read.welriria.incentive.web.business.business.PvWelfareFragment
import com.torbedor.read.welriria.main.impl.view.PvFragmentContainerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.control.EventBus
import prireno.AdProvider
import java.time.Duration

/** The H5 fallback ad: the web ad page opens over the current screen and, left after its viewing time, reports a reward. */
@RunWith(RobolectricTestRunner::class)
class H5FallbackAdJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun theWebAdPageReportsARewardWhenLeftAfterItsViewingTime() {
        StartApp.prepareHost()
        EventBus.getInstance().remove("key_h5_ad_result") // app-wide bus: no result left from an earlier page
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        WebAdLauncher.openWebAd(api.server.baseUrl() + "/h5/ad", 3, "watch", "t2", "t2_1", true, JSONObject())
        val page = shadowOf(host).nextStartedActivity
        assertEquals(PvFragmentContainerActivity::class.java.name, page.component?.className)
        val activity = Robolectric.buildActivity(PvFragmentContainerActivity::class.java, page).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("/main/common_web/web_ad/") is PvH5AdFragment)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, EventBus.getInstance().getChannel("key_h5_ad_result").value)

        // The welfare page asks for its website ad whose one H5 page has no viewing time set (_dsbridge.call("watchAd", ...)
        // as its script would): no page to show, and the page is told of a no-fill. (Here, not in a test of its own: the app
        // tracks the activities of the first test's application only.)
        api.server.websiteAd(api.server.baseUrl() + "/h5/ad", 0)
        val welfare = StartApp.openRoutedFragment("/main/common_web/welfare/") as PvWelfareFragment
        assertTrue(StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() })
        AdProvider.provider!!.loadStrategy()
        assertTrue(StartApp.runUntil(30_000) { PvAdAgent.strategyConfig?.configList?.any { it.sceneName == "welfare_website_ad" } == true })
        val web = StartApp.findWeb(welfare.requireView())!!
        val ask = JSONObject().put("action", "show").put("task_id", "t3").put("sub_task_id", "t3_1")
            .put("ad_scene", "welfare_website_ad").put("trackPosition", "task_daily_website")
        StartApp.callBridge(web, "watchAd", JSONObject().put("data", ask.toString()).put("_dscbstub", "cb").toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val told = shadowOf(web).lastEvaluatedJavascript.orEmpty()
        assertTrue(told, told.startsWith("cb(") && "no fill" in told && "proxy fail" !in told)
        assertNull(shadowOf(welfare.requireActivity()).nextStartedActivity)
    }
}
