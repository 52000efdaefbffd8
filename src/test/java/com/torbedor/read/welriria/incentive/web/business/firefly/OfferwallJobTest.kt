/*
 * Checks the offerwall bridge. The web provider's startToH5 opens the firefly URL with task_id=t1
 * in PvH5PayActivity, and calls into that page's bridge play the part of its script. initUser must
 * echo the task id from the page address. openBrowser with a file URL must start nothing, while
 * openBrowser with the configured welfare URL must answer code 0 and start
 * PvDoubleTabWebContainerActivity, whose web view loads that URL unchanged. The open helper reads
 * each started intent from the application or from the previous activity, so the steps must run in
 * this order.
 */
package com.torbedor.read.welriria.incentive.web.business.firefly

import android.app.Activity
import android.os.Looper
import app.incentive.IncentiveCfgRouter
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.incentive.web.business.business.PvDoubleTabWebContainerActivity
import com.torbedor.read.welriria.incentive.web.business.pay.PvH5PayActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import renvilin.WebProviderFinder
import java.time.Duration

/** The offerwall page's bridge: its openBrowser call opens the welfare page in the double-tab container (startToH5). */
@RunWith(RobolectricTestRunner::class)
class OfferwallJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    private fun <T : Activity> open(type: Class<T>, from: Activity?): T {
        // With from null the intent is taken from the application's shadow, otherwise from that
        // activity's; the read also removes the intent, so each started activity can be opened
        // once.
        val next = (if (from == null) shadowOf(RuntimeEnvironment.getApplication()) else shadowOf(from)).nextStartedActivity
        assertEquals(type.name, next.component!!.className)
        val activity = Robolectric.buildActivity(type, next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return activity
    }

    @Test
    fun theOfferwallsOpenBrowserCallOpensTheWelfareTabs() {
        StartApp.prepareHost()
        // startToH5 gets the application as its context, so its intent is recorded on the
        // application, which is why the first open call passes null.
        WebProviderFinder.requireWebProvider().startToH5("${PvOfferwallBridge.fireflyUrl}?task_id=t1", "", true, null, RuntimeEnvironment.getApplication(), null)
        val wall = open(PvH5PayActivity::class.java, null)

        // The wall's page calls Offerwall.initUser and then Offerwall.openBrowser through the page bridge, as its script would.
        val page = StartApp.findWeb(wall.window.decorView)!!
        // initUser answers JSON whose data field is itself a JSON string, and that string's extra
        // field is another JSON string, hence three parses to reach task_id.
        val user = JSONObject(JSONObject(StartApp.callBridge(page, "Offerwall.initUser", "{}")).getString("data"))
        assertEquals("t1", JSONObject(user.getString("extra")).getString("task_id")) // from the wall page's address
        // An address that is not http or https (a local file) opens nothing.
        StartApp.callBridge(page, "Offerwall.openBrowser", JSONObject().put("data", JSONObject().put("openUrl", "file:///sdcard/Download/offer.html").toString()).toString())
        // A null next intent on the wall shows that the file address started nothing.
        assertNull(shadowOf(wall).nextStartedActivity)
        val welfare = IncentiveCfgRouter.getIncentiveCfgProviderOrNull()!!.welfarePageUrl
        // openUrl sits inside a JSON string under data, the same double encoding the navigateTo
        // call uses.
        val args = JSONObject().put("data", JSONObject().put("openUrl", welfare).toString()).toString()
        assertEquals(0, JSONObject(StartApp.callBridge(page, "Offerwall.openBrowser", args)).getInt("code"))

        val tabs = open(PvDoubleTabWebContainerActivity::class.java, wall)
        // The welfare URL comes from the config provider; this pins it to the server's welfare
        // page with hideNav=true, the address WelfareBridgeJobTest also expects.
        assertEquals("${api.server.baseUrl()}/playlet/drama/welfare.html?hideNav=true", welfare)
        assertEquals(welfare, shadowOf(StartApp.findWeb(tabs.window.decorView)!!).lastLoadedUrl)
    }
}
