package com.torbedor.read.welriria.download.impl.service

import android.graphics.Rect
import android.net.ConnectivityManager
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import app.net.http.getHttp
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue
import com.torbedor.read.welriria.download.api.model.PvIDownloadTask
import com.torbedor.read.welriria.download.api.model.status
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvDownloadManagerActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.PvLordeRexEpisodesComposeActivity
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexEpisodesRepo
import download.provider.DownloadProvider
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Downloads: episodes downloaded through the download provider show on the download manager page, opened from the profile
 * tab's Downloads row (A/B DownloadEpisode=download), which opens them in the player, offline too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp") // a phone's screen: Robolectric's default 320x470 leaves the profile's Downloads row under the tab bar
class DownloadJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn { abVariant(PvABTest.DownloadEpisode.name, "download") }
    }

    private fun withText(v: View, text: String) = StartApp.semanticsNodes(v).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }

    @Test
    fun downloadedEpisodesShowOnTheManagerPageAndPlayOfflineFromDisk() {
        StartApp.prepareHost()
        val app = RuntimeEnvironment.getApplication()
        val account = requireAccount()
        StartApp.runUntil(30_000) { account.name.isNotEmpty() && getHttp().getHeader("usr") == account.name }
        val provider = DownloadProvider.getInstance()!!
        // What the player's download panel does for episodes 1 and 2 of the series it shows.
        val series = runBlocking { PvLordeRexEpisodesRepo.PvRemote().requestEpisodes("1001", 1, 3, false) }
        val tasks = runBlocking { provider.startDownload(series, listOf(1, 2), 720, 0).onEach { it.resume() } }
        assertEquals(2, tasks.size)
        StartApp.runUntil(30_000) { runBlocking { provider.loadEpisodes() }.count { it.status() == PvIDownloadTask.PvStatus.COMPLETED } == 2 }
        assertEquals(listOf(1, 2), runBlocking { provider.loadEpisodes() }.filter { it.status() == PvIDownloadTask.PvStatus.COMPLETED }.map { it.status }.sorted())

        // the profile tab's Downloads row shows with the server's A/B value (read as the tab's page is made) and opens the manager
        StartApp.runUntil(30_000) { PvABTest.DownloadEpisode.getCurrentValue() == "download" }
        val main = StartApp.startMain()
        assertEquals(null, shadowOf(app).nextStartedActivity) // the start opened no page
        StartApp.tap(main.findViewById(R.id.pv_main_bottom_btn_mine)!!)
        val downloads = { main.findViewById<View>(mineres.R.id.service_download_layout)?.takeIf { it.isShown && it.getGlobalVisibleRect(Rect()) } } // on screen once the tab shows
        StartApp.runUntil(30_000) { downloads() != null }
        StartApp.tap(downloads()!!)
        StartApp.runUntil(5_000) { shadowOf(app).peekNextStartedActivity() != null }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(PvDownloadManagerActivity::class.java.name, opened?.component?.className)
        val page = Robolectric.buildActivity(PvDownloadManagerActivity::class.java, opened).setup().get()
        StartApp.runUntil(30_000) { withText(page.window.decorView, "The Heir Returns") != null }
        var row = withText(page.window.decorView, "The Heir Returns")
        while (row != null && row.config.getOrNull(SemanticsActions.OnClick) == null) row = row.parent
        // the device goes offline (the opposite of StartApp.prepareHost): no network, and the server can't be reached
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        api.server.stop()
        row!!.config[SemanticsActions.OnClick].action!!.invoke()
        StartApp.runUntil(30_000) { shadowOf(app).peekNextStartedActivity() != null }
        val player = shadowOf(app).nextStartedActivity
        assertEquals(PvLordeRexEpisodesComposeActivity::class.java.name, player?.component?.className)

        // the player takes the episodes from the downloads' records and plays episode 1 from its file on disk
        ShadowChoreographer.setPaused(true) // frames come with the clock (as PlayerJobTest)
        val screen = Robolectric.buildActivity(PvLordeRexEpisodesComposeActivity::class.java, player).setup().get()
        val playing = { runCatching { ViewModelProvider(screen)["1001", PvLordeRexPlayerViewModel::class.java] }.getOrNull()?.currentPlayer?.controller()?.player() }
        StartApp.runUntil(30_000) { StartApp.views(screen.window.decorView).forEach { if (it is ViewRootForTest) it.requestLayout() }; playing()?.isPlaying == true }
        assertEquals("1001001", playing()?.dataSource?.mediaId)
        assertTrue(playing()!!.isPlaying)
    }
}
