package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.incentive.holder.HorizontalSeriesViewHolder
import app.tabs.GradientTabView
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.StartApp.Companion.views
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvFeedMoreActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvTagChannelActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvVipBenefitsLordeRexActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import skeleton.SkeletonAdapter

// The home tab's other pages, opened as the app opens them, against the API stand-in. One class a job: each class runs in its own
// JVM, and a second start of the app in one JVM keeps the first one's start-up state (application, ad SDK, router).

private fun texts(v: View): List<String> = views(v).filter { it.isShown }.mapNotNull { (it as? TextView)?.text?.toString() }

/** Taps the innermost clickable view showing [text]. */
private fun tap(root: View, text: String) =
    views(root).last { it.hasOnClickListeners() && it.isShown && views(it).any { t -> (t as? TextView)?.text?.toString() == text } }.performClick()

private fun semantics(v: View): List<SemanticsNode> = views(v).filterIsInstance<ViewRootForTest>().map { it.semanticsOwner.rootSemanticsNode }

/** Lets the looper run with a layout request each frame (Compose places new nodes only on layout under Robolectric). */
private fun settle(root: () -> View?, ms: Long = 30_000, done: () -> Boolean) =
    StartApp.runUntil(ms) { root()?.let { r -> views(r).forEach { if (it is ViewRootForTest) it.requestLayout() } }; done() }

private fun home(): Fragment {
    StartApp.prepareHost()
    val activity = StartApp.startMain()
    val home = activity.supportFragmentManager.fragments.first { it is PvHomeTabFragment }
    StartApp.runUntil(30_000) { "Genres" in texts(home.requireView()) }
    return home
}

private inline fun <reified F : Fragment> child(parent: Fragment): F? = parent.childFragmentManager.fragments.firstOrNull { it is F } as F?

private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Each job's class starts the API stand-in for itself. */
@RunWith(RobolectricTestRunner::class)
abstract class HomePageJob {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }
}

/** The home tab's category channel (PvCategoryFragment) and its filter popup (CategoryFilterPopup): the listed series come from the server for the chosen filter. */
class HomeCategoryFilterJobTest : HomePageJob() {
    @Test
    fun theGenresChannelListsTheFirstFilterThenAChosenFilterReloadsTheList() {
        val home = home()
        tap(home.requireView(), "Genres")
        val list = { child<PvCategoryFragment>(home)?.view?.let { texts(it) }.orEmpty() }
        StartApp.runUntil(30_000) { "Moonlight Contract" in list() }
        // the channel's first filter option (Romance) is applied at once
        assertTrue(list().toString(), list().containsAll(listOf("Moonlight Contract", "Sisters of the Harbor", "Crown of Ash")))
        assertFalse("The Heir Returns" in list())

        child<PvCategoryFragment>(home)!!.requireView().findViewById<View>(R.id.pvFilterView)!!.performClick()
        val popup = { WindowManagerGlobal.getInstance().windowViews.lastOrNull { semantics(it).any { n -> "Apply" in StartApp.texts(n) } } }
        settle(popup) { popup() != null }
        val sheet = { semantics(popup()!!).first() }
        assertTrue(StartApp.click(sheet(), "Revenge"))
        assertTrue(StartApp.click(sheet(), "Apply"))
        StartApp.runUntil(30_000) { "The Heir Returns" in list() }
        assertTrue(list().toString(), list().containsAll(listOf("The Heir Returns", "The Silent Witness")))
        assertFalse("Moonlight Contract" in list())
    }
}

/** The home tab's rankings channel (PvHomeRankingsFragment) and its lists (PvHomeRankingsChildFragment), one a second-level tab. */
@Config(qualifiers = "w360dp-h780dp") // a phone's screen: Robolectric's default 320x470 leaves the list one row high
class HomeRankingsJobTest : HomePageJob() {
    @Test
    fun theRankingsChannelShowsEachRankingsListFromTheServer() {
        val home = home()
        tap(home.requireView(), "Top")
        val rankings = { child<PvHomeRankingsFragment>(home) }
        StartApp.runUntil(30_000) { rankings()?.view?.let { "Crown of Ash" in texts(it) } == true }
        // the first list (Most watched) holds the server's rank_hot section in its order
        assertTrue(texts(rankings()!!.requireView()).toString(), texts(rankings()!!.requireView()).containsAll(listOf("Most watched", "Rising", "The Heir Returns", "Crown of Ash")))
        tap(rankings()!!.requireView(), "Rising")
        StartApp.runUntil(30_000) { "Sisters of the Harbor" in texts(rankings()!!.requireView()) }
        assertTrue(texts(rankings()!!.requireView()).containsAll(listOf("Sisters of the Harbor", "Second Chance Kitchen")))
    }

    @Test
    fun theSelectedRankingsTabHasTheSelectedColour() {
        val home = home()
        tap(home.requireView(), "Top")
        val tabs = { views(home.requireView()).filterIsInstance<GradientTabView>().flatMap { views(it) }.filterIsInstance<TextView>() }
        StartApp.runUntil(30_000) { tabs().size == 2 }
        val colour = { title: String -> tabs().first { it.text.toString() == title }.currentTextColor }
        assertEquals(listOf(home.requireContext().getColor(R.color.tabSelectedText), home.requireContext().getColor(R.color.tabNormalText)), listOf(colour("Most watched"), colour("Rising")))
    }
}

/** A home section's "more" button: its link opens /main/feed_module/page_feed_more (PvFeedMoreActivity) with the section's full list. */
@Config(qualifiers = "w360dp-h780dp") // a phone's screen: Robolectric's default 320x470 leaves the list one row high
class FeedMoreJobTest : HomePageJob() {
    @Test
    fun aSectionsMoreButtonOpensItsFullList() {
        val home = home()
        val content = { child<PvHomeContentFragment>(home)?.view }
        StartApp.runUntil(30_000) { content()?.let { "Trending now" in texts(it) } == true }
        val row = views(content()!!).first { (it as? TextView)?.text?.toString() == "Trending now" }.parent as View
        row.findViewById<View>(res.ViewIds.countdownImage)!!.performClick()
        val opened = nextStarted()!!
        assertEquals(PvFeedMoreActivity::class.java.name to "s1", opened.component?.className to opened.getStringExtra("sectionId"))
        val more = Robolectric.buildActivity(PvFeedMoreActivity::class.java, opened).setup().get()
        StartApp.runUntil(30_000) { "Second Chance Kitchen" in texts(more.window.decorView) }
        // the section's series from the server, in its order, under the section's title
        assertTrue(texts(more.window.decorView).toString(), texts(more.window.decorView).containsAll(listOf("Trending now", "The Heir Returns", "Moonlight Contract", "Second Chance Kitchen")))
    }
}

/** A series tag on the for-you feed opens the tag channel (page_tag_channel, PvTagChannelActivity) with that tag's series. */
class TagChannelJobTest : HomePageJob() {
    @Test
    fun aTagOnTheForYouFeedOpensThatTagsChannel() {
        val activity = openForYouTab()
        val feed = { activity.supportFragmentManager.fragments.first { it is PvLordeRexRecComposeFragment }.view }
        settle(feed) { semantics(feed()!!).any { "Revenge" in StartApp.texts(it) } }
        assertTrue(semantics(feed()!!).any { StartApp.click(it, "Revenge") }) // The Heir Returns' tag
        val opened = nextStarted()!!
        assertEquals(PvTagChannelActivity::class.java.name to "Revenge", opened.component?.className to opened.getStringExtra("content_tag"))
        ShadowChoreographer.setPaused(true) // frames come with the clock: the list's loading indicator asks for frames without end
        val tags = Robolectric.buildActivity(PvTagChannelActivity::class.java, opened).setup().get()
        val shown = { semantics(tags.window.decorView).flatMap { StartApp.texts(it) } }
        settle({ tags.window.decorView }) { "The Silent Witness" in shown() }
        assertTrue(shown().toString(), shown().containsAll(listOf("Revenge", "The Heir Returns", "The Silent Witness")))
        assertFalse("Moonlight Contract" in shown())
    }
}

/** The VIP-only dramas' "more" entry opens page_vip_benefits_short_series (PvVipBenefitsLordeRexActivity) with the server's VIP series. */
class VipBenefitsSeriesJobTest : HomePageJob() {
    @Test
    fun theVipDramasMoreEntryListsTheServersVipSeries() {
        StartApp.prepareHost()
        StartApp.startMain()
        HorizontalSeriesViewHolder.openPanel() // the VIP page's "more" entry of its VIP-only dramas row
        val opened = nextStarted()!!
        assertEquals(PvVipBenefitsLordeRexActivity::class.java.name, opened.component?.className)
        val vip = Robolectric.buildActivity(PvVipBenefitsLordeRexActivity::class.java, opened).setup().get()
        StartApp.runUntil(30_000) { "Crown of Ash" in texts(vip.window.decorView) }
        assertTrue(texts(vip.window.decorView).containsAll(listOf("Crown of Ash", "The Silent Witness")))
        assertFalse("The Heir Returns" in texts(vip.window.decorView))

        // with more VIP series than a page, a pull down shows the first page, then a pull up at its end loads the next
        api.server.vipPageSize(1)
        val list = vip.findViewById<View>(res.ViewIds.recyclerView)!!
        val pull = { dy: Float -> // a finger down on the list, then moved by dy and lifted
            val at = IntArray(2).also { list.getLocationInWindow(it) }
            val (x, y, t) = Triple(at[0] + list.width / 2f, at[1] + list.height / 2f, SystemClock.uptimeMillis())
            for ((action, d) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 10, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy))
                MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y + d, 0).also { vip.window.decorView.dispatchTouchEvent(it) }.recycle()
        }
        pull(400f)
        StartApp.runUntil(30_000) { "Crown of Ash" !in texts(vip.window.decorView) && list.translationY == 0f }
        assertTrue(texts(list).toString(), "The Silent Witness" in texts(list) && "Crown of Ash" !in texts(list))
        pull(-400f)
        StartApp.runUntil(30_000) { "Crown of Ash" in texts(vip.window.decorView) }
        assertTrue(texts(list).toString(), texts(list).containsAll(listOf("The Silent Witness", "Crown of Ash")))
    }
}

/** A home channel's banner from the server shows, and a tap opens the page it links. */
class HomeBannerJobTest : HomePageJob() {
    @Test
    fun aBannerFromTheServerShowsAndATapOpensItsLink() {
        val home = home()
        tap(home.requireView(), "VIP")
        val banner = { home.childFragmentManager.fragments.filterIsInstance<PvHomeContentFragment>().mapNotNull { it.view }.firstOrNull { v -> "All VIP dramas" in texts(v) } }
        StartApp.runUntil(30_000) { banner() != null } // the VIP channel's banner, its title from the server
        tap(banner()!!, "All VIP dramas")
        assertEquals(PvVipBenefitsLordeRexActivity::class.java.name, nextStarted()?.component?.className)
    }
}

/** While the home tab's channels load (a slow server) its skeleton rows show; they go when the channels come. */
class HomeSkeletonJobTest : HomePageJob() {
    @Test
    fun theSkeletonShowsUntilTheChannelsArrive() {
        api.server.hold("/shorts/open/nav", true)
        StartApp.prepareHost()
        val home = StartApp.startMain().supportFragmentManager.fragments.first { it is PvHomeTabFragment }
        val skeleton = { views(home.requireView()).filterIsInstance<RecyclerView>().firstOrNull { it.adapter is SkeletonAdapter && it.childCount > 0 } }
        StartApp.runUntil(30_000) { skeleton() != null }
        val list = skeleton()!!
        assertTrue(list.isShown && "Genres" !in texts(home.requireView()))
        api.server.hold("/shorts/open/nav", false)
        StartApp.runUntil(30_000) { "Genres" in texts(home.requireView()) }
        assertEquals(View.GONE to null, list.visibility to list.adapter)
    }
}
