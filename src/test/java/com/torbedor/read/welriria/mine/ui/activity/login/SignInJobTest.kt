package com.torbedor.read.welriria.mine.ui.activity.login

import android.app.Activity
import android.content.Context
import android.view.View
import app.AppLaunchInfo
import app.config2.AppSettingsProvider
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.PvIAccount
import com.torbedor.read.welriria.account.api.requireAccount
import account.MineProvider
import com.facebook.FacebookActivity
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast

/**
 * Sign-in from the mine tab's login entry: a tap on the page's Google button (found by its word) starts the served
 * Google sign-in; with no Google account service on the device (Robolectric), it fails, the page reports the failure and
 * the registered visitor stays signed out; with the server's fb_login_switch on, Facebook's login starts, and backed out
 * of it reports the same and keeps the visitor.
 */
@RunWith(RobolectricTestRunner::class)
class SignInJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun googleSignInWithoutTheServiceFailsAndKeepsTheVisitor() {
        StartApp.prepareHost()
        StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() }
        val visitor = requireAccount().name
        // a device without a credential (Google sign-in) service; Robolectric's stub service never answers
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        MineProvider.provider!!.setLoginSources("profile") // what the mine tab's "log in" does
        val next = shadowOf(AppLaunchInfo.application).nextStartedActivity
        val page = Robolectric.buildActivity(PvLoginActivity::class.java, next).setup().get()
        StartApp.tap(StartApp.viewShowing(page.window.decorView, page.getString(R.string.login_with_google))!!) // the Google button, by its word
        StartApp.runUntil(30_000) { ShadowToast.getLatestToast() != null }
        val failed = ArrayList<View>().also { ShadowToast.getLatestToast()!!.view!!.findViewsWithText(it, "mine_login_failed_toast", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, failed.size) // the page's sign-in failed toast
        assertEquals(visitor, requireAccount().name)
        assertEquals(PvIAccount.PvAccountStatus.VISIT, requireAccount().status)
    }

    @Test
    fun facebookSignInBackedOutFailsAndKeepsTheVisitor() {
        StartApp.prepareHost()
        StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() && AppSettingsProvider.getInstance()?.appInitConfig != null }
        val visitor = requireAccount().name
        MineProvider.provider!!.setLoginSources("profile")
        val next = shadowOf(AppLaunchInfo.application).nextStartedActivity
        val page = Robolectric.buildActivity(PvLoginActivity::class.java, next).setup().get()
        // the Facebook button shows (the server's fb_login_switch is on); a tap on it, by its word
        StartApp.tap(StartApp.viewShowing(page.window.decorView, page.getString(R.string.login_with_facebook))!!)
        StartApp.runUntil(30_000) { shadowOf(page).peekNextStartedActivityForResult() != null }
        val login = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(FacebookActivity::class.java.name, login.component!!.className) // the SDK's login page
        shadowOf(page).receiveResult(login, Activity.RESULT_CANCELED, null) // the user backs out of it
        StartApp.runUntil(30_000) { ShadowToast.getLatestToast() != null }
        val failed = ArrayList<View>().also { ShadowToast.getLatestToast()!!.view!!.findViewsWithText(it, "mine_login_failed_toast", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, failed.size)
        assertEquals(visitor, requireAccount().name)
        assertEquals(PvIAccount.PvAccountStatus.VISIT, requireAccount().status)
    }
}
