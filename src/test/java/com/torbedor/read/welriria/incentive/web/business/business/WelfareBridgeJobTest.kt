package com.torbedor.read.welriria.incentive.web.business.business

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.incentive.web.business.pay.PvH5PayActivity
import com.torbedor.read.welriria.router.api.PvRouter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The welfare page (route /main/common_web/welfare/) loads from the H5 host, and a page's bridge call reaches the app. */
@RunWith(RobolectricTestRunner::class)
class WelfareBridgeJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    private fun findWeb(v: View): WebView? {
        if (v is WebView) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findWeb(v.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun aWelfarePagesNavigateCallOpensTheH5PayPage() {
        StartApp.prepareHost()
        val app = RuntimeEnvironment.getApplication()
        PvRouter.getInstance().startFragment(app, "/main/common_web/welfare/", null)
        val next = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val host = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<FragmentActivity>, next).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
        val welfare = host.supportFragmentManager.findFragmentByTag("/main/common_web/welfare/") as PvWelfareFragment
        val web = findWeb(welfare.requireView())!!
        assertEquals("${api.server.baseUrl()}/playlet/drama/welfare.html?hideNav=true", shadowOf(web).lastLoadedUrl)

        // The page calls _dsbridge.call("navigateTo", ...) as a script would (WebView makes the bridge accessible).
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge")
        val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
        val url = "${api.server.baseUrl()}/playlet/drama/rules.html"
        val answer = JSONObject(call.invoke(bridge, "navigateTo", JSONObject().put("data", JSONObject().put("url", url).toString()).toString()) as String)
        assertEquals(0, answer.getInt("code"))
        shadowOf(Looper.getMainLooper()).idle()

        val page = shadowOf(host).nextStartedActivity
        assertEquals(PvH5PayActivity::class.java.name, page.component!!.className)
        val h5 = Robolectric.buildActivity(PvH5PayActivity::class.java, page).setup().get() as Activity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val loaded = shadowOf(findWeb(h5.window.decorView)!!).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("$url?"))
    }
}
