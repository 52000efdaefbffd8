package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home tab (PvHomeTabFragment, the first main tab): the server's channels, and the first channel's sections and series. */
@RunWith(RobolectricTestRunner::class)
class HomeTabJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theHomeTabShowsTheServersChannelsAndTheFirstChannelsSections() {
        StartApp.prepareHost()
        val activity = StartApp.startMain()
        val home = activity.supportFragmentManager.fragments.first { it is PvHomeTabFragment }
        val firstChannel = { home.childFragmentManager.fragments.first { it is PvHomeContentFragment }.requireView() }
        StartApp.runUntil(30_000) { "For you" in texts(firstChannel()) }

        assertTrue(texts(home.requireView()).containsAll(listOf("Home", "Genres", "VIP")))
        // section "Trending now" (a 1-N billboard: The Heir Returns first), then "For you" split into one card per series
        assertTrue(texts(firstChannel()).toString(),
            texts(firstChannel()).containsAll(listOf("Trending now", "The Heir Returns", "For you", "Sisters of the Harbor", "Crown of Ash")))
    }
}
