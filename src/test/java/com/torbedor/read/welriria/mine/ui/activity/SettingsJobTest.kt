/*
 * Exercises three settings pages, building each from an intent and driving its views or Compose
 * semantics. A tap on the auto-unlock row turns off the autolock preference and its checkbox. The
 * language page switches the localized context to Spanish and restarts the launcher in a cleared
 * task. The delete-account page goes through its countdown, agreement, tip dialog and typed
 * confirmation until a different non-blank visitor name appears. Classic views are found by text
 * containment, and Compose nodes by one node carrying both a click action and the exact text.
 */
package com.torbedor.read.welriria.mine.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.grade.model.CommonPrefs
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import app.unlock.stat.StringResources
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.mine.ui.compose.PvDeleteAccountComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Settings pages' jobs (the pages opening is MineTabJobTest's): the auto-unlock row, the language switch, and deleting the account (logoff). */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    /**
     * Android's FIND_VIEWS_WITH_TEXT matches TextViews whose text contains the given text,
     * ignoring case. lastOrNull returns the final match in traversal order, or null when nothing
     * matches.
     */
    private fun viewWithText(root: View, text: String): View? =
        ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.lastOrNull()

    /**
     * The activity class comes from the intent's component, so the intent must be explicit or the
     * !! throws.
     */
    private fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val page = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
        // The condition never holds, so this waits out the full 5 000 ms, giving the page time to
        // load before it is returned.
        StartApp.runUntil(5_000) { false }
        return page
    }

    @Test
    fun tappingTheAutoUnlockRowTurnsAutoUnlockOff() {
        StartApp.prepareHost()
        val page: Activity = open(Intent(RuntimeEnvironment.getApplication(), PvSettingActivity::class.java))
        // With nothing stored, the preference reads as on.
        assertTrue(CommonPrefs.getBooleanPref("autolock", true)) // on unless turned off
        // The row is found by its title, so the test follows that string resource.
        StartApp.tap(StartApp.viewShowing(page.window.decorView, page.getString(R.string.settings_auto_unlock))!!) // the row, by its title
        // Lets the tap's posted work run before the preference and the checkbox are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(CommonPrefs.getBooleanPref("autolock", true)) // the episode requests no longer ask to unlock by themselves
        assertFalse(page.findViewById<CheckBox>(R.id.autoLockSwitch)!!.isChecked)
    }

    @Test
    fun switchingTheLanguageChangesTheAppsStrings() {
        StartApp.prepareHost()
        val page: Activity = open(Intent(RuntimeEnvironment.getApplication(), PvLanguageActivity::class.java))
        // The rows come from the server, so the Spanish row exists only after that load.
        StartApp.runUntil(30_000) { viewWithText(page.window.decorView, "languageSpanish") != null } // a row of the server's display languages
        viewWithText(page.window.decorView, "languageSpanish")!!.performClick()
        // Lets the selection settle before the switch button is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        viewWithText(page.window.decorView, "switchLanguage")!!.performClick()
        // Waits until the first locale of the localized context's configuration is "es".
        StartApp.runUntil(30_000) { LocalizedStrings.getLocalizedContext().resources.configuration.locales[0].language == "es" }
        // the context every app string is read through now resolves Spanish resources
        assertEquals("es", LocalizedStrings.getLocalizedContext().resources.configuration.locales[0].language)
        // and the app restarts its launcher in a fresh task, so every screen reads its strings again in that language
        val restart = generateSequence { shadowOf(page).nextStartedActivity }.last()
        assertEquals(StartApp.MAIN, restart.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK must be among the restart's flags.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    private fun clickCompose(page: Activity, text: String) {
        // Depth-first search returning the first node that has both a click action and a Text
        // entry exactly equal to text, or null.
        fun walk(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsActions.OnClick) != null &&
                n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true) n
            else n.children.firstNotNullOfOrNull { walk(it) }
        // Walks the view tree level by level until a level has no children, then takes the first
        // ViewRootForTest, which is the shallowest Compose root.
        val root = generateSequence(listOf(page.window.decorView)) { vs -> vs.flatMap { (it as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<ViewRootForTest>().first()
        // Throws if no node matches or the action has no lambda; otherwise runs the click
        // directly, with no touch events.
        walk(root.semanticsOwner.rootSemanticsNode)!!.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun deletingTheAccountLogsOffToANewVisitor() {
        StartApp.prepareHost()
        // The current visitor must be registered first, so there is a name to compare against.
        StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() }
        val before = requireAccount().name
        val page: PvDeleteAccountComposeActivity = open(Intent(RuntimeEnvironment.getApplication(), PvDeleteAccountComposeActivity::class.java))
        // Idles one second past the countdown so the agreement and the button can be used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)) // the page's 15 s countdown
        // The agreement comes first: the delete button is tapped after it.
        clickCompose(page, StringResources.getString(StringRes2.deleteAccountAgreement))
        clickCompose(page, StringResources.getString(StringRes2.deleteAccountButton))
        val tip = ShadowDialog.getLatestDialog()
        // The tip dialog repeats the button's word; tapping it there goes on to the typed
        // confirmation.
        viewWithText(tip.window!!.decorView, StringResources.getString(StringRes2.deleteAccountButton))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The typed-confirmation dialog is a fragment found by its tag, and requireView throws if
        // it has no view yet.
        val confirm = page.supportFragmentManager.findFragmentByTag("PvDeleteAccountConfirmDialog")!!.requireView()
        confirm.findViewById<EditText>(R.id.confirmInput)!!.setText("DELETE")
        confirm.findViewById<View>(R.id.confirmButton)!!.performClick()
        // Logging off registers a new visitor, so the name changes instead of going blank.
        StartApp.runUntil(30_000) { requireAccount().name != before }
        assertNotEquals(before, requireAccount().name)
        assertTrue(requireAccount().name.isNotBlank())
    }
}
