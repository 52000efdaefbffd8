@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // onUnlockClicked is internal: visible to the module's own tests, not to a separately compiled run

package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import android.view.View
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.request.LordeRexOption
import app.unlock.LordeRexEpisodeVodUI
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import prireno.AdProvider

/** The unlock wall's "watch an ad to unlock": the reward ad is shown and, on its reward, the episode unlocks. */
@RunWith(RobolectricTestRunner::class)
class RewardUnlockJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun watchingTheRewardAdUnlocksTheEpisode() {
        StartApp.prepareHost()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The ad strategy (ad_list_v2) is brought in once the account is known and a screen is up; asked again here
        // as on each return from the background, since the app's singletons outlive one test in a shared test run.
        assertTrue(StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() })
        AdProvider.provider!!.loadStrategy()
        assertTrue(StartApp.runUntil(30_000) { PvAdAgent.strategyConfig != null })
        // Series 1001: episodes 1-3 free, 4 and on locked.
        val model = PvLordeRexPlayerViewModel(LordeRexOption("1001", 4))
        val locked = { model.seriesMap["1001"]?.episodes?.firstOrNull { it.order == 4 } }
        assertTrue(StartApp.runUntil(30_000) { locked() != null })
        assertFalse(locked()!!.canPlay)
        val vod = model.itemAt(model.indexOfEpisode("1001", 4)) as LordeRexEpisodeVodUI
        model.setCurrentVideoItem(vod)
        model.unlockLordeRexEpisodeIfNeed(vod, "player")
        assertTrue(StartApp.runUntil(30_000) { model.feeTemplate2 != null })

        onUnlockClicked(activity, model, model.feeTemplate2!!, mutableStateOf(false), 0, activity.lifecycleScope, activity, View(activity))
        assertTrue(StartApp.runUntil(30_000) { locked()?.canPlay == true })
    }
}
