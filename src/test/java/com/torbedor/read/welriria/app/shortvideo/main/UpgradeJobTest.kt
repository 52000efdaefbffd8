package com.torbedor.read.welriria.app.shortvideo.main

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A suggested upgrade in the server's settings (app_init) shows the upgrade dialog on the main page; its button opens the store page. */
@RunWith(RobolectricTestRunner::class)
class UpgradeJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn { upgradeCheck("suggested", "New version", "Smoother playback", "Update now") }
    }

    @Test
    fun aSuggestedUpgradeShowsItsDialogAndItsButtonOpensTheStorePage() {
        StartApp.prepareHost()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The dialog is added asynchronously, so this lambda looks it up again on each call and
        // returns null until it exists.
        val dialog = { main.supportFragmentManager.findFragmentByTag("PvAPPUpgradeDialogFragment") as DialogFragment? }
        // A non-null view means the dialog has been added and has inflated its layout, so the text
        // views can be read.
        assertTrue(StartApp.runUntil(30_000) { dialog()?.view != null })
        val view = dialog()!!.requireView()
        assertEquals("New version", view.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
        val button = view.findViewById<TextView>(R.id.pvBtnConfirm)!!
        assertEquals("Update now", button.text.toString())

        // Play's in-app update is not reachable here, so the button falls back to the store page.
        button.performClick()
        val app = shadowOf(main.application)
        val started = mutableListOf<Intent>()
        // Reading nextStartedActivity removes the intent, so all intents are collected across
        // polls in case other activities start before the store page.
        StartApp.runUntil(30_000) { started += generateSequence { app.nextStartedActivity }; started.any { it.action == Intent.ACTION_VIEW } }
        // single also checks that exactly one view intent was started.
        assertEquals("https://play.google.com/store/apps/details?id=${main.packageName}", started.single { it.action == Intent.ACTION_VIEW }.dataString)
    }
}
