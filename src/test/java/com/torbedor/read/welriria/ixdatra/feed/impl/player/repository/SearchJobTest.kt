package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.chip.Chip
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvHomeTabFragment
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

/**
 * Search (home tab → search page) through the app's own request code and screens, against the API server stand-in: the
 * page shows the server's hot words and the words searched before as chips, and a searched keyword finds its series.
 */
@RunWith(RobolectricTestRunner::class)
class SearchJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    private fun shown(a: Activity) = StartApp.views(a.window.decorView).filter { it.isShown }
    private fun chips(a: Activity) = shown(a).filterIsInstance<Chip>().map { it.text.toString() }
    private fun texts(a: Activity) = shown(a).mapNotNull { (it as? TextView)?.text?.toString() }

    /** Taps the home tab's search bar, which routes to the search page; the page's activity as Android starts it. */
    private fun openSearch(bar: View): FragmentActivity {
        bar.performClick()
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<FragmentActivity>, next).setup().get()
    }

    @Test
    fun aKeywordFindsTheSeriesWithThatNameAndThePageShowsHotWordsAndTheWordsSearchedBefore() {
        StartApp.prepareHost()
        assertEquals(listOf("The Heir Returns"), runBlocking { PvSearchRepository().getSearchResult(1, 10, "heir") }?.searchResult?.map { it.ixdaTraName })

        val main = StartApp.startMain()
        val home = main.supportFragmentManager.fragments.first { it is PvHomeTabFragment }
        val bar = home.requireView().findViewById<View>(R.id.pvSearchView)!!
        val hotWords = listOf("The Heir Returns", "Crown of Ash", "Moonlight Contract", "The Silent Witness", "Second Chance Kitchen")
        // the bar rolls through the server's hot words once they arrive
        StartApp.runUntil(30_000) { bar.findViewById<TextView>(R.id.WORD_TEXT)!!.text.toString() in hotWords }

        val first = openSearch(bar)
        StartApp.runUntil(30_000) { chips(first).containsAll(hotWords) }
        assertEquals(hotWords, chips(first))
        val edit = StartApp.views(first.window.decorView).filterIsInstance<EditText>().first()
        edit.setText("heir")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StartApp.runUntil(30_000) { "The Heir Returns" in texts(first) && chips(first).isEmpty() }
        assertTrue(texts(first).toString(), "The Heir Returns" in texts(first))
        first.finish()

        val second = openSearch(bar)
        StartApp.runUntil(30_000) { "heir" in chips(second) }
        assertEquals(hotWords + "heir", chips(second))
    }
}
