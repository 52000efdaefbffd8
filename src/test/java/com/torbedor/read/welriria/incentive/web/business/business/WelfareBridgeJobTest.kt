/*
 * Drives the welfare page end to end under Robolectric. It opens the routed fragment, pumps until
 * its web view has loaded a URL, and requires that URL to be the server's welfare page with
 * hideNav=true. It then makes a navigateTo bridge call as page script would, and the answer's code
 * must be 0. The call's effect is read after the main looper idles, as a started PvH5PayActivity
 * intent. That intent is built into an activity whose web view must load the requested rules page
 * with a query appended.
 */
package com.torbedor.read.welriria.incentive.web.business.business

import android.app.Activity
import android.os.Looper
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.incentive.web.business.pay.PvH5PayActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The welfare page (route /main/common_web/welfare/) loads from the H5 host, and a page's bridge call reaches the app. */
@RunWith(RobolectricTestRunner::class)
class WelfareBridgeJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun aWelfarePagesNavigateCallOpensTheH5PayPage() {
        StartApp.prepareHost()
        val welfare = StartApp.openRoutedFragment("/main/common_web/welfare/") as PvWelfareFragment
        // findWeb can return null before the fragment has made its web view, so the condition
        // counts that as not yet loaded.
        StartApp.runUntil(30_000) { StartApp.findWeb(welfare.requireView())?.let { shadowOf(it).lastLoadedUrl } != null } // a loaded machine answers slower
        val web = StartApp.findWeb(welfare.requireView())!!
        assertEquals("${api.server.baseUrl()}/playlet/drama/welfare.html?hideNav=true", shadowOf(web).lastLoadedUrl)

        // The page calls _dsbridge.call("navigateTo", ...) as a script would.
        val url = "${api.server.baseUrl()}/playlet/drama/rules.html"
        // The arguments nest JSON inside a string: the outer object's data field holds the
        // serialized {url: ...} object, so the rules URL is encoded twice.
        val answer = JSONObject(StartApp.callBridge(web, "navigateTo", JSONObject().put("data", JSONObject().put("url", url).toString()).toString())!!)
        assertEquals(0, answer.getInt("code"))
        // Idles the main looper so work posted by the bridge call runs before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle()

        val page = shadowOf(welfare.requireActivity()).nextStartedActivity
        assertEquals(PvH5PayActivity::class.java.name, page.component!!.className)
        val h5 = Robolectric.buildActivity(PvH5PayActivity::class.java, page).setup().get() as Activity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val loaded = shadowOf(StartApp.findWeb(h5.window.decorView)!!).lastLoadedUrl
        // Only the prefix is checked because the page gets the URL, a '?' and query values the
        // test does not fix; the first argument prints the actual URL on failure.
        assertTrue(loaded, loaded.startsWith("$url?"))
    }
}
