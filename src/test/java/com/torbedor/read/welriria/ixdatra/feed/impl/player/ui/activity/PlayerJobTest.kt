package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.lifecycle.ViewModelProvider
import app.request.LordeRexOption
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.StartApp.Companion.views
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvAPPRoomDataBase
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The episode player opened as the app opens it (start(ctx, option)), against the API server stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun openingASeriesPlaysItsFirstEpisodeAndSavesTheProgress() {
        val (_, model) = open("1001", 0)
        val player = model.currentPlayer?.controller()?.player()
        assertEquals("1001001", player?.dataSource?.mediaId)
        assertTrue(player!!.isPlaying)
        val saved = runBlocking(Dispatchers.IO) {
            PvAPPRoomDataBase.getDatabase(RuntimeEnvironment.getApplication()).getHistoryProgressDao().getAllByUserId(requireAccount().name)
        }
        assertTrue(("1001" to 1) in saved.map { it!!.short_play_id to it.watch_progress })
    }
}

/** A locked episode's unlock wall (a class of its own, as [EpisodeMenuJobTest]: one JVM's second player screen does not move its pages). */
@RunWith(RobolectricTestRunner::class)
class UnlockWallJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun openingALockedEpisodeShowsTheWallThenCoinsUnlockIt() {
        val (activity, model) = open("1003", 3) { it.feeTemplate2 != null } // episodes 1-2 free
        val wall = model.feeTemplate2!!
        assertEquals(3 to 2, wall.vodUI.episodeOrder to model.currentIndex) // the wall stands on the opened episode's page
        assertTrue(model.unlockMaskVisible())
        model.unlockLordeRexEpisodeIfNeed(wall.vodUI, "click") // the wall's unlock button
        settle(activity) { model.currentPlayer?.controller()?.player()?.isPlaying == true }
        val player = model.currentPlayer?.controller()?.player()
        assertEquals("1003003", player?.dataSource?.mediaId)
        assertTrue(player!!.isPlaying)
        assertNull(model.feeTemplate2)
    }
}

/** Choosing episodes in the player's episode menu (a class of its own: each class runs in its own JVM, and one JVM's second player screen keeps the first one's player state). */
@RunWith(RobolectricTestRunner::class)
class EpisodeMenuJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun choosingEpisodesFromTheEpisodeMenuPlaysThemUpToTheNextToUnlock() {
        val (activity, model) = open("1003", 1) // episodes 1-2 free, 3-6 locked
        // opens the episode menu as its entry would (no file of the tree holds the player's button that calls it)
        val menu = { model.setDialogVisible(true); settle(activity) { cells(activity).size == 6 }; cells(activity) }
        // the menu's lock badges: none on the free episodes (1, playing, shows no number)
        assertEquals(listOf(false, false, true, true, true, true), menu().map { it.findViewById<View>(R.id.pvLock)!!.isShown })
        menu().first { order(it) == "2" }.performClick()
        settle(activity) { model.currentPlayer?.controller()?.player()?.dataSource?.mediaId == "1003002" }
        assertTrue(model.currentPlayer?.controller()?.player()!!.isPlaying)
        menu().first { order(it) == "5" }.performClick() // past the next one to unlock: refused
        settle(activity) { true }
        assertEquals(2 to null, model.currentEpisode to model.feeTemplate2)
        menu().first { order(it) == "3" }.performClick() // the next one to unlock: its wall
        settle(activity) { model.feeTemplate2 != null }
        assertEquals(3, model.feeTemplate2?.vodUI?.episodeOrder)
    }

    /** The episode menu's grid cells, in order. */
    private fun cells(activity: Activity): List<View> = views(activity.window.decorView).filter { it.id == R.id.pvLock && (it.parent as View).isShown }.map { it.parent as View }

    private fun order(cell: View): String = cell.findViewById<TextView>(R.id.pvOrder)!!.let { if (it.isShown) it.text.toString() else "" }
}

private fun open(
    seriesId: String, order: Int,
    done: (PvLordeRexPlayerViewModel) -> Boolean = { it.currentPlayer?.controller()?.player()?.isPlaying == true },
): Pair<Activity, PvLordeRexPlayerViewModel> {
    StartApp.prepareHost()
    ShadowChoreographer.setPaused(true) // frames come with the clock; unpaused, the playing screen's endless frames never let it move
    val app = RuntimeEnvironment.getApplication()
    PvLordeRexEpisodesComposeActivity.start(app, LordeRexOption(seriesId, order))
    val activity = Robolectric.buildActivity(PvLordeRexEpisodesComposeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    val model = { runCatching { ViewModelProvider(activity)[seriesId, PvLordeRexPlayerViewModel::class.java] }.getOrNull() }
    settle(activity) { model()?.let(done) == true }
    return activity to model()!!
}

/**
 * Runs frames until [done] (or 45 s of real time, as a loaded machine answers slower), then 60 frames more. Compose measures
 * new nodes when it draws, which Robolectric's frames don't do: a layout request each frame stands in for that; the short
 * sleep lets the stand-in server answer.
 */
private fun settle(activity: Activity, done: () -> Boolean) {
    var left = 60
    val end = System.currentTimeMillis() + 45_000
    while (left < 60 || System.currentTimeMillis() < end) {
        (root(activity.window.decorView) as View?)?.requestLayout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(5)
        if ((left < 60 || done()) && --left == 0) break
    }
}

private fun root(v: View): ViewRootForTest? =
    v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
