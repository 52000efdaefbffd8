@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // onUnlockClicked is internal: visible to the module's own tests, not to a separately compiled run

package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import apiserver.ApiStubServer
import app.request.LordeRexOption
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import prireno.AdProvider
import java.time.Duration

/** The unlock wall's "watch an ad to unlock": the reward ad is shown and, on its reward, the episode unlocks. */
@RunWith(RobolectricTestRunner::class)
class RewardUnlockJobTest {
    companion object {
        private lateinit var server: ApiStubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ApiStubServer.start()
            System.setProperty("eva.api.host", server.baseUrl())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("eva.api.host")
        }
    }

    /** Lets the main looper and the app's background work (requests, ad SDK callbacks) run until [done] or [ms] pass. */
    private fun runUntil(ms: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        return done()
    }

    @Test
    fun watchingTheRewardAdUnlocksTheEpisode() {
        StartApp.prepareHost()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The device is online over Wi-Fi (the wall checks the network before showing an ad).
        val network = activity.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // The ad strategy (ad_list_v2) is brought in once the account is known and a screen is up; asked again here
        // as on each return from the background, since the app's singletons outlive one test in a shared test run.
        assertTrue(runUntil(10_000) { requireAccount().name.isNotBlank() })
        AdProvider.provider!!.loadStrategy()
        assertTrue(runUntil(10_000) { PvAdAgent.strategyConfig != null })
        // Series 1001: episodes 1-3 free, 4 and on locked.
        val model = PvLordeRexPlayerViewModel(LordeRexOption("1001", 4))
        val locked = { model.seriesMap["1001"]?.episodes?.firstOrNull { it.order == 4 } }
        assertTrue(runUntil(10_000) { locked() != null })
        assertFalse(locked()!!.canPlay)
        val vod = model.itemAt(model.indexOfEpisode("1001", 4)) as LordeRexEpisodeVodUI
        model.setCurrentVideoItem(vod)
        model.unlockLordeRexEpisodeIfNeed(vod, "player")
        assertTrue(runUntil(10_000) { model.feeTemplate2 != null })

        onUnlockClicked(activity, model, model.feeTemplate2!!, mutableStateOf(false), 0, activity.lifecycleScope, activity, View(activity))
        assertTrue(runUntil(10_000) { locked()?.canPlay == true })
    }
}
