package com.torbedor.read.welriria.app.shortvideo.main

import android.os.Looper
import android.view.View
import app.config2.AppSettingsProvider
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.main.impl.page.PvMainFragment
import com.torbedor.read.welriria.operation.impl.PvSplashOperationFragment
import operation.tab.OperationManager
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** After consent, MainActivity.launchAfterPrivacy picks the server's splash operation; it shows, then hands over to the main fragment. */
@RunWith(RobolectricTestRunner::class)
class SplashOperationJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun theServersSplashOperationShowsThenHandsOverToTheMainFragment() {
        StartApp.prepareHost()
        // What an earlier run leaves: a visitor account and the position list, which now holds the operator's splash.
        api.server.publishPosition("sp1")
        StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() }
        val manager = OperationManager.Manager!!
        manager.requestOperationConfig()
        StartApp.runUntil(30_000) { manager.getValidOperationTaskBean(resType = 2) != null }

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val content = { main.supportFragmentManager.findFragmentById(android.R.id.content) }
        assertTrue(content() is PvSplashOperationFragment)
        // Its picture loads from the server within the page's 2 s (the clock stands while it loads) and the skip button
        // shows, the countdown runs out and the main fragment takes over.
        val end = System.currentTimeMillis() + 30_000
        while (main.findViewById<View>(R.id.pvSplashSkipLayout)?.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(main.findViewById<View>(R.id.pvSplashSkipLayout)?.visibility == View.VISIBLE)
        assertTrue(StartApp.runUntil(30_000) { content() is PvMainFragment })
        // The server's settings offer no upgrade (none in the catalogue): once they are in, no upgrade dialog shows.
        assertTrue(StartApp.runUntil(30_000) { AppSettingsProvider.getInstance()!!.getUpgradeAllowedFlow().value })
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(main.supportFragmentManager.findFragmentByTag("PvAPPUpgradeDialogFragment"))
    }
}
