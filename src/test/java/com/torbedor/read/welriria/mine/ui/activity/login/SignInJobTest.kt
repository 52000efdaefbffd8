package com.torbedor.read.welriria.mine.ui.activity.login

import android.content.Context
import android.os.Looper
import android.view.View
import apiserver.ApiStubServer
import app.AppLaunchInfo
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.PvIAccount
import com.torbedor.read.welriria.account.api.requireAccount
import account.MineProvider
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Sign-in from the mine tab's login entry: with no Google account service on the device (Robolectric), the served
 * Google sign-in fails, the page reports the failure and the registered visitor stays signed out.
 */
@RunWith(RobolectricTestRunner::class)
class SignInJobTest {
    companion object {
        private lateinit var server: ApiStubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ApiStubServer.start()
            System.setProperty("eva.api.host", server.baseUrl())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("eva.api.host")
        }
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun googleSignInWithoutTheServiceFailsAndKeepsTheVisitor() {
        StartApp.prepareHost()
        idleUntil { requireAccount().name.isNotBlank() }
        val visitor = requireAccount().name
        // a device without a credential (Google sign-in) service; Robolectric's stub service never answers
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        MineProvider.provider!!.setLoginSources("profile") // what the mine tab's "log in" does
        val next = shadowOf(AppLaunchInfo.application).nextStartedActivity
        val page = Robolectric.buildActivity(PvLoginActivity::class.java, next).setup().get()
        page.findViewById<View>(R.id.pvLoginBtnGoogle)!!.performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
        val failed = ArrayList<View>().also { ShadowToast.getLatestToast()!!.view!!.findViewsWithText(it, "mine_login_failed_toast", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, failed.size) // the page's sign-in failed toast
        assertEquals(visitor, requireAccount().name)
        assertEquals(PvIAccount.PvAccountStatus.VISIT, requireAccount().status)
    }
}
