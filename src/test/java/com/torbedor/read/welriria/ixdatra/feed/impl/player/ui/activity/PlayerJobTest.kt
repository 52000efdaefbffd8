package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.billing.pricing.LoadingState
import app.net.http.getHttp
import app.request.LordeRexOption
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.StartApp.Companion.views
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.status
import com.torbedor.read.welriria.ixdatra.feed.impl.db.PvAPPRoomDataBase
import com.torbedor.read.welriria.incentive.web.business.pay.paymentnew.compose.PvCashierHalfFragment
import com.torbedor.read.welriria.incentive.web.business.provider.HalfCashier
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import com.torbedor.read.welriria.router.api.PvRouter
import download.provider.DownloadProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
        val (activity, model) = open("1001", 0)
        assertTrue(model.isGuideShowing) // a fresh install's first player screen shows the guide
        val player = model.currentPlayer?.controller()?.player()
        assertEquals("1001001", player?.dataSource?.mediaId)
        assertTrue(player!!.isPlaying)
        val saved = runBlocking(Dispatchers.IO) {
            PvAPPRoomDataBase.getDatabase(RuntimeEnvironment.getApplication()).getHistoryProgressDao().getAllByUserId(requireAccount().name)
        }
        assertTrue(("1001" to 1) in saved.map { it!!.short_play_id to it.watch_progress })
        tap(activity, "drama_strs_playerGuide") // tapped through once, the guide stays away from later player screens
        settle(activity) { true }
        tap(activity, "drama_strs_playerGuideTips2")
        settle(activity) { !model.isGuideShowing }
        activity.finish()
        val (_, again) = open("1001", 0) { it.currentSeries != null }
        assertFalse(again.isGuideShowing)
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
        tap(activity, "unlock_episode") // the wall's unlock button
        settle(activity) { model.currentPlayer?.controller()?.player()?.isPlaying == true }
        val player = model.currentPlayer?.controller()?.player()
        assertEquals("1003003", player?.dataSource?.mediaId)
        assertTrue(player!!.isPlaying)
        assertNull(model.feeTemplate2)
    }
}

/** A locked episode with too few coins: one half cashier offers a top-up, however often the price is asked; once it is closed, back leaves the player (a class of its own: one player screen a JVM). */
@RunWith(RobolectricTestRunner::class)
class TopUpOfferJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun onALockedEpisodeWithTooFewCoinsTheHalfCashierOpensAndAnUnpaidPurchaseLeavesItLocked() {
        // 5 coins held; episode 3 of 1003 costs 10: its price query finds too few coins
        val (activity, model) = open("1003", 3, { api.server.coins(requireAccount().name, 5) }) { it.feeTemplate2 != null }
        settle(activity) { halfCashier(activity)?.viewModel?.getCashierData() != null }
        assertEquals(1, halfCashiers(activity)) // one sheet, though the page and the player each asked the price
        tap(activity, "unlock_episode") // the wall's unlock asks the price again: still one sheet
        settle(activity) { true }
        assertEquals(1, halfCashiers(activity))
        back(activity) // on the sheet: its retain offer, closed by its button
        settle(activity) { offer(activity) != null }
        StartApp.tap(offer(activity)!!.requireView().findViewById<View>(R.id.pvIvClose)!!)
        settle(activity) { offer(activity) == null }
        val root = HalfCashier.composeRoot(halfCashier(activity)!!.dialog!!.window!!.decorView)
        val shown = StartApp.texts(root)
        assertTrue(shown.toString(), shown.containsAll(listOf("10", "5", "100", "500"))) // the price, the balance, the server's gears
        val billing = halfCashier(activity)!!.viewModel.payManager!!
        assertTrue(StartApp.click(root, "pay_button"))
        settle(activity) { billing.productFlow.value is LoadingState.Result }
        assertFalse((billing.productFlow.value as LoadingState.Result).status.isOrderStatusPollOk) // unpaid
        assertEquals(3, model.feeTemplate2?.vodUI?.episodeOrder) // still locked
        assertNotEquals("1003003", model.currentPlayer?.controller()?.player()?.dataSource?.mediaId)
        back(activity) // closes the sheet
        settle(activity) { halfCashiers(activity) == 0 }
        tap(activity, "drama_strs_playerGuide") // the player's first-open guide under it takes two taps
        settle(activity) { true }
        tap(activity, "drama_strs_playerGuideTips2")
        settle(activity) { !model.isGuideShowing }
        back(activity) // the next back leaves the player
        assertTrue(activity.isFinishing)
    }

    private fun halfCashier(activity: Activity) =
        (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("PvCashierHalfFragment") as PvCashierHalfFragment?

    private fun halfCashiers(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments.count { it is PvCashierHalfFragment }

    private fun offer(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("Retention_InAppWithMethods")

    /** The back key: to the top dialog showing, else to the player. */
    private fun back(activity: Activity) = ((activity as FragmentActivity).supportFragmentManager.fragments
        .lastOrNull { (it as? DialogFragment)?.dialog?.isShowing == true }?.let { (it as DialogFragment).dialog as ComponentDialog } ?: activity)
        .onBackPressedDispatcher.onBackPressed()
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
        val (activity, model) = open("1003", 0) // as from a home card; episodes 1-2 free, 3-6 locked
        val menu = { openMenu(activity, 6) }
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
        tap(activity, "unlock_episode") // coins unlock it: the player stays on it and plays it
        settle(activity) { model.currentPlayer?.controller()?.player()?.dataSource?.mediaId == "1003003" }
        assertEquals(listOf(3, 6), listOf(model.currentEpisode, model.pageCount))
        assertTrue(model.currentPlayer?.controller()?.player()!!.isPlaying)
    }
}

/** The player's download entry shows to members only and opens the series' download panel alone, which downloads the episode chosen there (a class of its own: one player screen a JVM). */
@RunWith(RobolectricTestRunner::class)
class DownloadEntryJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun aMemberSeesTheDownloadEntryAndItsPanelDownloadsTheChosenEpisode() {
        val (activity, _) = open("1001", 0)
        val shown = { StartApp.semanticsNodes(activity.window.decorView).flatMap { StartApp.texts(it) } }
        assertFalse("bottom_entry" in shown()) // a plain visitor: no download entry
        api.server.vip(requireAccount().name, 1)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get() // the mine tab fetches the wallet, now a member's
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, PvRouter.getInstance().getFragment("/main/mine_module/PvMineFragment")!!).commitNow()
        settle(activity) { "bottom_entry" in shown() }
        val app = RuntimeEnvironment.getApplication()
        while (shadowOf(app).nextStartedActivity != null) Unit
        tap(activity, "bottom_entry")
        val cells = { views(activity.window.decorView).filter { it.id == R.id.pvProgress && (it.parent as View).isShown }.map { it.parent as View } }
        settle(activity) { cells().isNotEmpty() }
        cells().first { order(it) == "2" }.performClick()
        settle(activity) { true }
        tap(activity, "download")
        val completed = { runBlocking { DownloadProvider.getInstance()!!.loadEpisodes() }.filter { it.status() == PvIDownloadTask.PvStatus.COMPLETED }.map { it.taskName to it.status } }
        settle(activity) { completed().isNotEmpty() }
        assertEquals(listOf("1001" to 2), completed())
        assertNull(shadowOf(app).nextStartedActivity) // the panel alone: no other page, no cashier over it
        assertFalse((activity as FragmentActivity).supportFragmentManager.fragments.any { it is PvCashierHalfFragment })
    }
}

/** Taps the player's episode button and returns the episode menu's grid cells once [count] show. */
internal fun openMenu(activity: Activity, count: Int): List<View> {
    tap(activity, "episodeTitle")
    settle(activity) { cells(activity).size == count }
    return cells(activity)
}

/** The episode menu's grid cells, in order. */
private fun cells(activity: Activity): List<View> = views(activity.window.decorView).filter { it.id == R.id.pvLock && (it.parent as View).isShown }.map { it.parent as View }

internal fun order(cell: View): String = cell.findViewById<TextView>(R.id.pvOrder)!!.let { if (it.isShown) it.text.toString() else "" }

/** Taps the enabled Compose control of the player that shows [text]. */
internal fun tap(activity: Activity, text: String) {
    val nodes = StartApp.semanticsNodes(activity.window.decorView)
    val node = nodes.lastOrNull { SemanticsActions.OnClick in it.config && SemanticsProperties.Disabled !in it.config && text in StartApp.texts(it) }
        ?: throw AssertionError("no control shows $text: " + nodes.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } })
    node.config[SemanticsActions.OnClick].action!!.invoke()
}

internal fun open(
    seriesId: String, order: Int, before: () -> Unit = {},
    done: (PvLordeRexPlayerViewModel) -> Boolean = { it.currentPlayer?.controller()?.player()?.isPlaying == true },
): Pair<Activity, PvLordeRexPlayerViewModel> {
    StartApp.prepareHost()
    assertTrue(StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() && getHttp().getHeader("usr") == requireAccount().name })
    before()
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
internal fun settle(activity: Activity, done: () -> Boolean) {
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
