package com.torbedor.read.welriria.mine.ui.fragment.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.AppLaunchInfo
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.router.api.PvRouter
import mineres.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The mine tab (its route, as the main page's tab pager takes it) shows the wallet of the visitor the server registered
 * at start, and its entries open the settings, about, language, feedback (H5) and welfare pages (whose script calls reach
 * the app); the delete-account page shows the wallet the tab cached.
 */
@RunWith(RobolectricTestRunner::class)
class MineTabJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
        if (v is WebView) out.add(shadowOf(v).lastLoadedUrl ?: "")
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Test
    fun mineTabShowsTheVisitorsWalletAndOpensItsPages() {
        StartApp.prepareHost()
        StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mine = PvRouter.getInstance().getFragment("/main/mine_module/PvMineFragment")!!
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        val coins = mine.requireView().findViewById<TextView>(R.id.coins_text)!!
        StartApp.runUntil(30_000) { coins.text == "50" }
        assertEquals("50", coins.text.toString()) // the server's sign-up coins, in the registered visitor's wallet
        assertEquals(View.VISIBLE, mine.requireView().findViewById<View>(R.id.log_in_text)!!.visibility) // a visitor, not signed in

        val opened = listOf(R.id.mine_menu_setting, R.id.service_setting_layout, R.id.mine_menu_language, R.id.service_feedback_layout, R.id.service_welfare_layout).map { id ->
            mine.requireView().findViewById<View>(id)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(AppLaunchInfo.application).nextStartedActivity // the tab starts its pages from the application
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        val languages = { texts(opened[2].window.decorView).count { it.startsWith("language") && it != "languageSetting" } }
        val welfare = api.server.baseUrl() + "/playlet/drama/welfare.html?hideNav=true"
        StartApp.runUntil(30_000) { languages() == 5 && texts(opened[3].window.decorView).isNotEmpty() && welfare in texts(opened[4].window.decorView) }
        val pages = opened.associate { it.javaClass.simpleName to texts(it.window.decorView) }
        assertTrue(pages.toString(), "settings_title" in pages["PvSettingActivity"]!!)
        assertTrue(pages.toString(), "about_title" in pages["PvAboutActivity"]!!)
        // the rows are the server's display languages (en, es, pt, id, th)
        assertEquals(pages.toString(), 5, pages["PvLanguageActivity"]!!.count { it.startsWith("language") && it != "languageSetting" })
        assertTrue(pages.toString(), api.server.baseUrl() + "/playlet/drama/feedback.html" in pages["PvFeedBackActivity"]!!)
        assertTrue(pages.toString(), welfare in pages["PvDoubleTabWebContainerActivity"]!!) // the welfare link, dispatched as a web link
        // its page's script calls the app as on the welfare route (_dsbridge.call), an unknown method answering -1
        val web = StartApp.findWeb(opened[4].window.decorView)!!
        val call = { method: String -> JSONObject(StartApp.callBridge(web, method, "{\"data\":\"{}\",\"_dscbstub\":\"cb\"}")!!).getInt("code") }
        assertEquals(listOf(0, 0, -1), listOf("hasPermission", "getStatusBarHeight", "noSuchMethod").map(call))
        StartApp.runUntil(30_000) { shadowOf(web).lastEvaluatedJavascript != null }
        assertEquals(0, JSONObject(JSONArray("[" + shadowOf(web).lastEvaluatedJavascript.removePrefix("cb(").removeSuffix(")") + "]").getString(0)).getInt("code"))

        // the delete-account page (from the settings page) shows the wallet the tab cached: the 50 coins
        opened[0].findViewById<View>(R.id.pvItemDeleteAccount)!!.performClick()
        val next = shadowOf(AppLaunchInfo.application).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val delete = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        val shown = { StartApp.semanticsNodes(delete.window.decorView).flatMap { StartApp.texts(it) } }
        StartApp.runUntil(30_000) { "50" in shown() }
        assertTrue(shown().toString(), "50" in shown())
    }
}
