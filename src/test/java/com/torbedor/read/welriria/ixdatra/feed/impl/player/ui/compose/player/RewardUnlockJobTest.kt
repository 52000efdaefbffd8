@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // onUnlockClicked is internal: visible to the module's own tests, not to a separately compiled run

package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.open
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.openMenu
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.order
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.activity.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prireno.AdProvider

/** The unlock wall's "watch an ad to unlock": the reward ad is shown and, on its reward, the episode unlocks and plays where the player stands. */
@RunWith(RobolectricTestRunner::class)
class RewardUnlockJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun watchingTheRewardAdUnlocksTheEpisodeAndPlaysIt() {
        val (activity, model) = open("1001", 0) // as from a home card; series 1001: episodes 1-3 free, 4 and on locked
        // The ad strategy (ad_list_v2) is brought in once the account is known and a screen is up; asked again here
        // as on each return from the background, since the app's singletons outlive one test in a shared test run.
        AdProvider.provider!!.loadStrategy()
        assertTrue(StartApp.runUntil(30_000) { PvAdAgent.strategyConfig != null })
        openMenu(activity, 8).first { order(it) == "4" }.performClick() // the next one to unlock: its wall
        settle(activity) { model.feeTemplate2 != null }
        assertEquals(4, model.feeTemplate2?.vodUI?.episodeOrder)

        // what the wall's ad button does (the button shows only for the rights canUnlockCurrentEpisode names)
        activity as FragmentActivity
        onUnlockClicked(activity, model, model.feeTemplate2!!, mutableStateOf(false), 0, activity.lifecycleScope, activity, activity.window.decorView)
        settle(activity) { model.currentPlayer?.controller()?.player()?.dataSource?.mediaId == "1001004" }
        assertEquals(listOf(4, 8), listOf(model.currentEpisode, model.pageCount))
        assertTrue(model.currentPlayer?.controller()?.player()!!.isPlaying)
        assertTrue(model.seriesMap["1001"]!!.episodes.first { it.order == 4 }.canPlay)
    }
}
