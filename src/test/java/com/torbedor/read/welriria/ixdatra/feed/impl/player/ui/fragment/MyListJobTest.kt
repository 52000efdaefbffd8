/*
 * Drives my list and its history through Robolectric against the class rule's HTTP server.
 * MyListJobTest collects two series through the interaction provider and fetches one episode over
 * HTTP. It then opens the list page in the fragment host, deletes the favourites in edit mode and
 * checks the history tab. WatchHistoryJobTest starts the main activity, lets the for-you tab
 * preload, plays two home cards in the player activity for ten clock seconds each, then reads the
 * history tab's progress and the server's history order. Both first wait until the account has a
 * name and the HTTP client's usr header carries it, so every later request belongs to that
 * visitor.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import app.net.http.getHttp
import app.request.IxdaTraIntent
import app.tabs.TabItemView
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.StartApp.Companion.semanticsNodes
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.player.provider.PvLordeRexInteractionProviderObj
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvFeedRepository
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

/** My list (route /main/feed_module/ListFragment in the app's fragment host) against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyListJobTest {
    /**
     * One server per test class, shared by its test methods.
     */
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    /**
     * Collects views depth-first into the shared out list, each parent before its children. A view
     * that is not VISIBLE is skipped together with its whole subtree, so a view inside a hidden
     * parent is never listed even if it is itself VISIBLE.
     */
    private fun views(v: View, out: MutableList<View> = mutableListOf()): List<View> {
        if (v.visibility == View.VISIBLE) {
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        }
        return out
    }

    /** Texts of the shown views, Compose content included. */
    private fun texts(a: Activity) = views(a.window.decorView).flatMap { v ->
        when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewRootForTest -> StartApp.semanticsNodes(v).take(1).flatMap { StartApp.texts(it) }
            else -> emptyList()
        }
    }

    @Test
    fun favouritesAndHistoryShowAndEditModeDeletesFavourites() {
        // Readies the app host before anything reads the account or the HTTP client.
        StartApp.prepareHost()
        val account = requireAccount()
        // The app registers its visitor once the ad-id lookup gives up, then puts it in its requests' common params.
        StartApp.runUntil(30_000) { account.name.isNotEmpty() && getHttp().getHeader("usr") == account.name }
        // These collect calls must run after the wait above: sent earlier, they could go out
        // before the visitor is in the request params. runBlocking holds the test until both
        // requests return, so series 1001 and 1003 are favourites before the list page first
        // loads.
        runBlocking {
            PvLordeRexInteractionProviderObj.sendIntent(IxdaTraIntent.PvCollect("1001"))
            PvLordeRexInteractionProviderObj.sendIntent(IxdaTraIntent.PvCollect("1003"))
        }
        // The usr query parameter ties this fetch to the same visitor whose list is opened below.
        URL(api.server.baseUrl() + "/video/1002/2.mp4?usr=" + account.name).readBytes() // the player fetching episode 2 (history lists series with a watched episode)
        // The fragment host picks the page to show from the extra_fragment_path extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), PvFragmentContainerActivity::class.java)
            .putExtra("extra_fragment_path", "/main/feed_module/ListFragment")
        // setup() takes the activity through create, start, resume and visible, so its window
        // exists for the view walks.
        val activity = Robolectric.buildActivity(PvFragmentContainerActivity::class.java, intent).setup().get()
        StartApp.runUntil(30_000) { texts(activity).contains("The Heir Returns") }
        // The two favourites collected above: 1001 and 1003.
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("The Heir Returns", "Second Chance Kitchen")))

        // Edit mode, select all, then delete; delete asks for confirmation in a dialog first.
        activity.findViewById<View>(R.id.pvEnterEditView)!!.performClick()
        activity.findViewById<View>(R.id.selectAllText)!!.performClick()
        activity.findViewById<View>(R.id.deleteButton)!!.performClick()
        // Taps the dialog's "delete" text to confirm; last picks the final match in the walk.
        views(ShadowDialog.getLatestDialog().window!!.decorView).last { (it as? TextView)?.text == "delete" }.performClick()
        // Waits for the list to refresh without the deleted series before the server is asked.
        StartApp.runUntil(30_000) { !texts(activity).contains("The Heir Returns") }
        // Reads the favourites straight from the server, so the check does not rest on what the
        // page happens to draw: after select-all and delete, no names remain.
        assertEquals(emptyList<String>(), runBlocking { PvFeedRepository.getCollectData(lastId = "") }!!.shortPlays!!.map { it.ixdaTraName })

        // The history tab is the TabItemView holding a "historyTab" text; the click switches the
        // list to it.
        views(activity.window.decorView).first { v -> v is TabItemView && views(v).any { (it as? TextView)?.text == "historyTab" } }.performClick()
        // Moonlight Contract is expected here only through the episode 2 fetch above, since
        // nothing in this test plays a series.
        StartApp.runUntil(30_000) { texts(activity).contains("Moonlight Contract") }
        assertTrue(texts(activity).toString(), texts(activity).contains("Moonlight Contract"))
    }
}

/** History after watching: series played from home cards show in my list's history tab with their progress; the for-you page's preload is no watch. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp") // a phone's screen, so the home's cards show
class WatchHistoryJobTest {
    /**
     * Its own server, so the history from MyListJobTest does not carry over into this class.
     */
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    /** Texts shown under [v], Compose content included. */
    private fun shown(v: View): List<String> =
        StartApp.views(v).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() } + semanticsNodes(v).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /**
     * The order matters: visitor first, then the for-you preload, then two plays, and only then
     * the history tab.
     */
    @Test
    fun seriesPlayedFromHomeCardsShowInHistoryWithTheirProgress() {
        StartApp.prepareHost()
        val account = requireAccount()
        StartApp.runUntil(30_000) { account.name.isNotEmpty() && getHttp().getHeader("usr") == account.name }
        // Built only after the visitor wait, so the home requests carry the registered name.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Home cards are loaded once this series' title shows.
        StartApp.runUntil(30_000) { "Sisters of the Harbor" in shown(main.window.decorView) }
        // the for-you tab preloads its first series' (The Heir Returns) first episode
        main.findViewById<View>(R.id.pv_main_bottom_btn_recommend)!!.performClick()
        // Proves the preload really went out for 1001 under this visitor. Without it, the closing
        // history check could pass just because the preload had not happened yet.
        StartApp.runUntil(30_000) { api.server.lastRequest("/shorts/open/short_play/episode_list")?.let { it["short_play_id"] == "1001" && it["usr"] == account.name } == true }
        // Back to the store tab, where the home cards are.
        main.findViewById<View>(R.id.pv_main_bottom_btn_store)!!.performClick()
        ShadowChoreographer.setPaused(true) // frames come with the clock (as PlayerJobTest)
        val app = RuntimeEnvironment.getApplication()
        // Each pair is the expected short_series_id of the opened intent and the card's title used
        // to find the card.
        for ((id, name) in listOf("1005" to "Sisters of the Harbor", "1003" to "Second Chance Kitchen")) {
            StartApp.runUntil(30_000) { name in shown(main.window.decorView) }
            // The card is the last shown clickable view with a TextView of exactly that name among
            // its views.
            StartApp.views(main.window.decorView).last { it.hasOnClickListeners() && it.isShown && StartApp.views(it).any { t -> (t as? TextView)?.text == name } }.performClick()
            // The card click only records an activity start; the player is built by hand from that
            // intent below.
            StartApp.runUntil(30_000) { shadowOf(app).peekNextStartedActivity() != null }
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(id, opened?.getStringExtra("short_series_id"))
            val player = Robolectric.buildActivity(PvLordeRexEpisodesComposeActivity::class.java, opened).setup()
            // Looks up the player ViewModel stored under the series id and reads its current
            // player. Any failure along the way, or a null step, reads as not playing yet.
            val playing = { runCatching { ViewModelProvider(player.get())[id, PvLordeRexPlayerViewModel::class.java] }.getOrNull()?.currentPlayer?.controller()?.player() }
            // Each poll asks every Compose root for a layout, so the player's content is laid out
            // while frames advance only with the clock.
            StartApp.runUntil(30_000) { StartApp.views(player.get().window.decorView).forEach { if (it is ViewRootForTest) it.requestLayout() }; playing()?.isPlaying == true }
            // The media id is the series id plus "001": for 1005 that is "1005001", the first
            // episode.
            assertEquals(id + "001", playing()?.dataSource?.mediaId)
            // Ten seconds of main-looper time count as watching before the player closes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)) // watched for a while
            // Tears the player down fully before the next series opens its own.
            player.pause().stop().destroy()
        }

        // The bookrack button opens my list inside the main activity.
        main.findViewById<View>(R.id.pv_main_bottom_btn_bookrack)!!.performClick()
        // Read again on every call, since the list fragment and its view exist only once the tab
        // has been opened.
        val list = { main.supportFragmentManager.fragments.firstOrNull { it is PvListTabFragment }?.view }
        StartApp.runUntil(30_000) { list()?.let { "historyTab" in shown(it) } == true }
        StartApp.views(list()!!).first { v -> v is TabItemView && StartApp.views(v).any { (it as? TextView)?.text == "historyTab" } }.performClick()
        StartApp.runUntil(30_000) { shown(list()!!).containsAll(listOf("Sisters of the Harbor", "Second Chance Kitchen")) }
        // Progress shown for one watched episode: 1 of 7 is 14.3%, shown as 14%, and 1 of 6 is
        // 16.7%, shown as 16%. So the shown percent drops the fraction rather than rounding it.
        val history = shown(list()!!)
        // each with its progress: episode 1 of 7 and of 6
        assertTrue(history.toString(), history.containsAll(listOf("Sisters of the Harbor", "14%", "Second Chance Kitchen", "16%")))
        // the server's history holds just the two watched series, newest first: the for-you preload counted as no watch
        assertEquals(listOf("Second Chance Kitchen", "Sisters of the Harbor"), runBlocking { PvFeedRepository.getHistoryData(lastId = "") }!!.shortPlays!!.map { it.ixdaTraName })
    }
}
