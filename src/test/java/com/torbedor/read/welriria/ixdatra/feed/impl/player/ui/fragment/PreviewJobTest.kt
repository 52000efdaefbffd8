/*
 * Checks a series that is not yet online, from a card click to its reservation. The series is
 * found through the search repository's "midnight" query. PvPreviewHelper's card click opens its
 * detail dialog, and a tap there reserves it, which the server's search result must then report.
 * Another tap opens the trailer page in the fragment host, which must survive recreation without
 * showing its error text. Last, the my-list page opened at the start shows its reservations tab
 * with a date row matching the series' update time.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.net.http.getHttp
import app.tabs.TabItemView
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvSearchRepository
import com.torbedor.read.welriria.ixdatra.feed.impl.player.utils.PvPreviewHelper
import com.torbedor.read.welriria.main.impl.view.PvFragmentContainerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Preview of a series not yet online: its detail dialog, reserving it, and its trailer page. */
@RunWith(RobolectricTestRunner::class)
class PreviewJobTest {
    /**
     * The class-wide server serves the PvPreviewPlay variant "yes".
     */
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn { abVariant(PvABTest.PvPreviewPlay.name, "yes") } // my list shows its reservations tab
    }

    /**
     * Reads only Compose semantics text, so classic TextViews under v are not included.
     */
    private fun texts(v: View) = StartApp.semanticsNodes(v).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Taps the clickable element holding [text]. */
    private fun tap(v: View, text: String) {
        // The first node whose Text has an entry exactly equal to text; first throws if there is
        // none.
        var n: SemanticsNode? = StartApp.semanticsNodes(v).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        // The text often sits on a child with no click action, so this climbs to the nearest
        // ancestor that has one.
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        // Throws if no node up to the root has a click action.
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        // Idles the main looper so the click's posted work runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Asks the server again on each call, so the reserved state is read fresh; single() fails
     * unless the search returns exactly one series.
     */
    private fun upcoming() = runBlocking { PvSearchRepository().getSearchResult(1, 10, "midnight") }!!.searchResult!!.single()

    @Test
    fun detailDialogReservesAndOpensTheTrailer() {
        StartApp.prepareHost()
        val account = requireAccount()
        StartApp.runUntil(30_000) { account.name.isNotEmpty() && getHttp().getHeader("usr") == account.name }
        val intent = Intent(RuntimeEnvironment.getApplication(), PvFragmentContainerActivity::class.java)
            .putExtra("extra_fragment_path", "/main/feed_module/ListFragment")
        val list = Robolectric.buildActivity(PvFragmentContainerActivity::class.java, intent).setup().get()
        val series = upcoming()
        // Precondition: the series is still upcoming and not yet reserved, so the reserve step
        // below has something to change.
        assertTrue(!series.isRemainingTimeUp() && !series.isReserved())

        PvPreviewHelper.handleItemClick(series) // a tap on the preview card
        // Waits for the detail dialog to report itself showing.
        StartApp.runUntil(30_000) { PvPreviewPlayDetailDialog.isShowing() }
        val detail = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(texts(detail).toString(), texts(detail).contains("Midnight Vows"))

        tap(detail, "reserve")
        // Waits for both the success dialog and the server's state, since they can come in either
        // order.
        StartApp.runUntil(30_000) { PvReservedSuccessDialog.isReservedShowing() && upcoming().isReserved() }
        assertTrue(PvReservedSuccessDialog.isReservedShowing())
        assertTrue("server has no reservation", upcoming().isReserved())

        tap(detail, "watch_trailer")
        // The trailer tap only records an activity start; the page is built from that intent
        // below.
        val trailer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("/main/feed_module/PvPreviewPlayVideoFragment", trailer.getStringExtra("extra_fragment_path"))
        val pageController = Robolectric.buildActivity(PvFragmentContainerActivity::class.java, trailer).setup()
        val page = pageController.get()
        StartApp.runUntil(30_000) { page.supportFragmentManager.fragments.any { it is PvPreviewPlayVideoFragment } }
        assertTrue(page.supportFragmentManager.fragments.toString(), page.supportFragmentManager.fragments.any { it is PvPreviewPlayVideoFragment })
        // turned (recreated for a configuration change), the trailer page still has its series: no error state
        val turned = pageController.recreate().get()
        // The condition is expected never to hold: the wait gives an error state up to five
        // seconds to appear, and the assertion after it checks that none did.
        StartApp.runUntil(5_000) { "errorMessage" in texts(turned.window.decorView) }
        assertTrue(texts(turned.window.decorView).toString(), "errorMessage" !in texts(turned.window.decorView))

        // my list's reservations tab: its first row heads its date group with the date
        StartApp.runUntil(30_000) { StartApp.viewShowing(list.window.decorView, "extraTab") != null }
        // Opens the reservations tab, found as the TabItemView showing "extraTab".
        StartApp.views(list.window.decorView).first { it is TabItemView && StartApp.viewShowing(it, "extraTab") != null }.performClick()
        // Only a date title whose third ancestor is shown counts, so a title inside a row that is
        // kept but hidden is not picked.
        val dateTitle = { StartApp.views(list.window.decorView).firstOrNull { it.id == R.id.pvTvDateTitle && (it.parent.parent.parent as View).isShown } as TextView? }
        StartApp.runUntil(30_000) { dateTitle() != null }
        assertTrue("date row not shown", dateTitle()!!.isShown)
        // The row's text must equal the series' own formatUpdateTime(false).
        assertEquals(series.formatUpdateTime(false), dateTitle()!!.text.toString())
    }
}
