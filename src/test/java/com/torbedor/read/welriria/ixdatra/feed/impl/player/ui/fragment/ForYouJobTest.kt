package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.StartApp.Companion.texts
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app and, once start-up has settled on the home tab, switches to the for-you tab as a user does. */
internal fun openForYouTab(): MainActivity {
    StartApp.prepareHost()
    val activity = StartApp.startMain()
    StartApp.tap(activity.findViewById<View>(R.id.pv_main_bottom_btn_recommend)!!) // a touch on the tab, where it shows
    return activity
}

/** The for-you tab (route /main/feed_module/PvLordeRexRecFragment in the main tabs): the vertical feed loads the server's for-you list; a tap opens the series. */
@RunWith(RobolectricTestRunner::class)
class ForYouJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    private fun feed(v: View): ViewRootForTest? = when (v) {
        is ViewRootForTest -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { feed(v.getChildAt(it)) }
        else -> null
    }

    private fun tapped(n: SemanticsNode, text: String): SemanticsNode? =
        n.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null && text in texts(it) } ?: n.children.firstNotNullOfOrNull { tapped(it, text) }

    private fun pager(n: SemanticsNode): SemanticsNode? =
        n.takeIf { it.config.getOrNull(SemanticsActions.PageDown) != null } ?: n.children.firstNotNullOfOrNull { pager(it) }

    @Test
    fun theForYouTabShowsTheServersFirstPageOneSeriesAPage() {
        val activity = openForYouTab()
        val root = { feed(activity.supportFragmentManager.fragments.first { it is PvLordeRexRecComposeFragment }.requireView())!! }
        val tab = { root().semanticsOwner.unmergedRootSemanticsNode }
        val pages = { pager(tab())?.config?.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount ?: 0 }
        StartApp.runUntil(30_000) { pages() > 0 }
        assertEquals(3, pages()) // the server's first for-you page holds three series, one page each
        StartApp.runUntil(30_000) { (root() as View).requestLayout(); "The Heir Returns" in texts(tab()) } // Robolectric never draws: ask for the layout that places new pages
        assertTrue("The Heir Returns" in texts(tab())) // the first page shows the server's first (hottest) series
        tapped(tab(), "The Heir Returns")!!.config[SemanticsActions.OnClick].action!!() // a tap on the page opens that series in the player
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PvLordeRexEpisodesComposeActivity::class.java.name to "1001", opened?.component?.className to opened?.getStringExtra("short_series_id"))
    }
}
