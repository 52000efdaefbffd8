package com.torbedor.read.welriria.main.impl.page

import androidx.viewpager2.widget.ViewPager2
import app.DateUtil
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import prireno.AdProvider

/** The cold splash ad: once the app has the ad strategy, a cold start shows the splash ad, then the main tabs. */
@RunWith(RobolectricTestRunner::class)
class SplashAdJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun theColdSplashAdShowsThenHandsOverToTheMainTabs() {
        StartApp.prepareHost()
        // An earlier launch of the app.
        val earlier = Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
        // The ad strategy (ad_list_v2) is brought in once the account is known and a screen is up; asked again here
        // as on each return from the background, since the app's singletons outlive one test in a shared test run.
        assertTrue(StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() })
        AdProvider.provider!!.loadStrategy()
        assertTrue(StartApp.runUntil(30_000) { PvAdAgent.strategyConfig != null })
        earlier.pause().stop().destroy()
        val shown = { PvAdAgent.readInt("key_last_cold_splash_show_count" + DateUtil.today(), 0) } // the splash ad's daily count
        val shownBefore = shown()

        // Started up to resumed without attaching its window (no layout passes): the main tabs are checked by their pager.
        val main = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume().get()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("/main/main_module/PvSplashAdFragment"))
        val tabs = { main.findViewById<ViewPager2>(R.id.viewPager)?.adapter?.itemCount }
        assertTrue(StartApp.runUntil(30_000) { tabs() == 4 })
        // The splash ad was shown once before the hand-over.
        assertEquals(shownBefore + 1, shown())
    }
}
