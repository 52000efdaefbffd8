package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.search.IxdaTraCardAdapter
import app.search.IxdaTraGridAdapter
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home tab (PvHomeTabFragment, the first main tab): the server's channels, the first channel's sections and series, and a card's series opened by a tap. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp") // a phone's screen: Robolectric's default 320x470 leaves the channel one section high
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

        // a tap at the centre of a card's cover opens its series: a row section's card (Trending now), then a grid channel's (Moods)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val opened = { cards: Class<*> ->
            val card = StartApp.views(home.requireView()).first { it.isShown && cards.isInstance((it.parent as? RecyclerView)?.adapter) }
            StartApp.tap(card.findViewById<View>(R.id.coverImage)!!)
            StartApp.runUntil(5_000) { app.peekNextStartedActivity() != null }
            app.nextStartedActivity?.getStringExtra("short_series_id")
        }
        assertEquals("1001", opened(IxdaTraCardAdapter::class.java))
        // the tap (a finger down and up on the row) leaves the channels' pager swipeable again
        assertTrue(home.requireView().findViewById<ViewPager2>(R.id.soldaTiaPager)!!.isUserInputEnabled)
        StartApp.views(home.requireView()).last { it.hasOnClickListeners() && "Moods" in texts(it) }.performClick()
        StartApp.runUntil(30_000) { "Mood picks" in texts(home.requireView()) }
        assertEquals("1002", opened(IxdaTraGridAdapter::class.java))
    }
}
