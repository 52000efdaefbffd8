/*
 * Checks that app links reach the pages they name, through three entry points. The first is a link
 * in the intent that launches MainActivity. The second is a link delivered to the running activity
 * through newIntent. The third is a banner intent that holds its route in a push_scheme extra.
 * Each link wraps a popoVibe route in the "target" query parameter of an https URL. After each
 * step, nextStarted advances the main looper and returns the first started intent that is not for
 * MainActivity itself.
 */
package com.torbedor.read.welriria.app.shortvideo.main

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment.PvSearchFragment
import com.torbedor.read.welriria.main.impl.view.PvFragmentContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A link given to MainActivity (AppLinkHandler → PvRouteDispatcher → router) opens the page it names. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkJobTest {

    /**
     * appendQueryParameter encodes the route, so its own "?" and "=" do not split the outer URL.
     */
    private fun appLink(target: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-link.example/open").buildUpon().appendQueryParameter("target", target).build())

    private fun nextStarted(): Intent? {
        // The idle period lets any routing the app posts to the main looper run before the started
        // intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Reading nextStartedActivity removes that intent, so intents for MainActivity are
        // consumed and skipped. The search stops at the first other intent, leaving any later
        // intents queued. The result is null if none is found.
        return generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className != MainActivity::class.java.name }
    }

    @Test
    fun anAppLinkOpensThePageItNames() {
        StartApp.prepareHost()
        // setup() runs create, start and resume with the link, so the link is handled as part of a
        // cold launch.
        val main = Robolectric.buildActivity(MainActivity::class.java, appLink("popoVibe://main/feed_module/page_play_video?short_series_id=7")).setup()
        val series = nextStarted()
        assertEquals(PvLordeRexEpisodesComposeActivity::class.java.name, series?.component?.className)
        // The route's short_series_id query value is passed to the player as a string extra.
        assertEquals("7", series?.getStringExtra("short_series_id"))

        // A link into the running app (onNewIntent) naming a fragment route opens it in PvFragmentContainerActivity.
        main.newIntent(appLink("popoVibe://main/feed_module/PvSearchFragment"))
        val started = nextStarted()
        assertEquals(PvFragmentContainerActivity::class.java.name, started?.component?.className)
        // Robolectric records started intents but does not launch them, so the container is built
        // from the recorded intent.
        val container = Robolectric.buildActivity(PvFragmentContainerActivity::class.java, started).setup().get()
        // The idle lets the container's fragment transaction finish before its content is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(container.supportFragmentManager.findFragmentById(android.R.id.content) is PvSearchFragment)

        // A banner's intent whose push scheme names the series but not its name opens the player of that series.
        main.newIntent(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("intent_from", "intent_from_in_hengfu")
            .putExtra("push_scheme", "popoVibe://main/feed_module/page_play_video?short_series_id=8"))
        // This intent has no data URI. The route comes only from the push_scheme extra, with
        // intent_from marking the intent as coming from a banner.
        val banner = nextStarted()
        assertEquals(PvLordeRexEpisodesComposeActivity::class.java.name, banner?.component?.className)
        assertEquals("8", banner?.getStringExtra("short_series_id"))
    }
}
