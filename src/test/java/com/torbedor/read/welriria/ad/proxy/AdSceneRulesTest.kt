/*
 * Tests the ad rules on the app-wide ad cache that a scene relies on, using entities placed into
 * the cache directly. Before each test, the cache is emptied for the units used here, the visitor
 * account is set, and a config is saved and loaded. The config gives the cashier_retention scene
 * four reward sources and gives the cold splash scene a daily cap of five. The tests then check
 * three things: which cached fills the PLAYER_UNLOCK scene offers, which of them the auction picks
 * over repeated rounds, and how the splash cap behaves when the default time zone's date moves on.
 */
package com.torbedor.read.welriria.ad.proxy

import ad.config.AdCacheManager
import adcore.AdCallback
import adcore.AdEntity
import adcore.AdPriceInfo
import adrequest.AdRequestOption
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.ad.PvAdScene
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prireno.AdProvider
import java.util.TimeZone

/** The rules ad scenes decide by: which fill of the shared ad cache is offered, which one the auction shows, the splash's daily cap. */
@RunWith(RobolectricTestRunner::class)
class AdSceneRulesTest {
    /** A finished request for one ad unit: filled or not, at a price, [ageMs] old. */
    private class Fill(unit: String, price: Double, filled: Boolean = true, ageMs: Long = 0) :
        AdEntity<AdPriceInfo>(AdRequestOption(null, null, unit, "visitor1", unit, null)) {
        init {
            // Backdating the request time by ageMs makes the cache see the fill as that old. This
            // must happen before putCache, so that the entity is already aged when it is
            // registered.
            setRequestTime(System.currentTimeMillis() - ageMs)
            // The result carries the filled flag and price given to the constructor. It has an
            // empty release() because it holds no real ad.
            setResult(object : AdPriceInfo(filled) { override fun release() {} }.apply { setPrice(price) })
            cancelTimeout()
            // Creating a Fill is enough to register it under its unit. Tests can therefore discard
            // the instance, as they do for "old", "empty" and "elsewhere".
            AdCacheManager.putCache(unit, this)
        }
        override fun getAdType() = "reward"
        override fun getPlatform() = "max"
        override fun show(context: Activity?, callBack: AdCallback, exposePosition: String, ext: Bundle?) {}
        override suspend fun loadAd(context: Context) = getResult()
    }

    private lateinit var scene: BaseAdSceneProxy

    @Before
    fun unlockSceneWithFourRewardSourcesAndTheColdSplash() {
        // The cache outlives each test, so fills left by an earlier test would change what
        // getLoadItems returns here.
        listOf("a", "b", "old", "empty", "elsewhere").forEach { AdCacheManager.removeCache(it, "reward") } // app-wide cache
        // This matches the "visitor1" that each Fill's request option names.
        requireAccount().updateFromJson(JSONObject().put("user_name", "visitor1"))
        // Each source is a reward unit on max with its own force_display_threshold. Only "a" gets
        // 2; the others get 0.
        val source = { unit: String, threshold: Int ->
            """{"id":"s$unit","platform":"max","ad_type":"reward","ad_unit_id":"$unit","bid_metadata":{"force_display_threshold":$threshold}}""" }
        PvAdAgent.saveConfigJson("""{"config_list":[{"scene":"cashier_retention","placement":{"id":"p2","scene":"cashier_retention",
            "ad_sources":[${source("a", 2)},${source("b", 0)},${source("old", 0)},${source("empty", 0)}]},"strategy":{"id":"st2",
            "scene":"cashier_retention","multi_round_rules":[{"round":1,"cashier_retention_rule":{"max_daily_show":5,"max_wait_time":5}}]}},
            {"scene":"splash_cold","placement":{"id":"p1","scene":"splash_cold","ad_sources":[{"id":"s1","platform":"admob","ad_type":"splash",
            "ad_unit_id":"u1"}]},"strategy":{"id":"st1","scene":"splash_cold","multi_round_rules":[{"round":1,"splash_rule":{"max_daily_show":5,
            "interval":0,"max_wait_time":5}}]}}]}""")
        PvAdAgent.loadStrategy(true)
        // The cast exposes getLoadItems and runBidding, which these tests call directly.
        scene = AdProvider.provider!!.createAdScene(PvAdScene.PLAYER_UNLOCK) as BaseAdSceneProxy
    }

    @Test
    fun onlyFreshFilledAdsOfTheScenesSourcesAreOfferedAndStaleOnesAreCleared() {
        val a = Fill("a", 1.0)
        // A fill that is 56 minutes old counts as stale.
        Fill("old", 9.0, ageMs = 56 * 60 * 1000L) // past a loaded ad's 55 minutes
        Fill("empty", 9.0, filled = false)
        Fill("elsewhere", 9.0) // another scene's unit
        // "a" is the only entry that is fresh, filled and one of the scene's sources.
        assertEquals(listOf(a), scene.getLoadItems())

        // Clearing removes stale and unfilled entries from the cache itself, not only from what
        // the scene offers. The valid "a" stays as the same instance.
        AdCacheManager.clearInvalidAds()
        assertNull(AdCacheManager.getCache("old", "reward"))
        assertNull(AdCacheManager.getCache("empty", "reward"))
        assertSame(a, AdCacheManager.getCache("a", "reward"))
    }

    @Test
    fun theHighestPriceWinsUntilALoserReachesItsForceDisplayThreshold() {
        val a = Fill("a", 1.0) // force_display_threshold 2
        val b = Fill("b", 3.0)
        // In round one, b at 3.0 beats a at 1.0, and a's fail count goes to 1.
        assertSame(b, scene.runBidding(scene.getLoadItems()))
        assertSame(b, scene.runBidding(scene.getLoadItems()))
        // After two lost rounds, a's fail count of 2 reaches its threshold of 2.
        assertEquals(2, a.getBidFailCount())
        assertFalse(b.isWinner())

        // In round three, a is picked despite its lower price, and it is flagged as the winner. b
        // now records its first loss.
        assertSame(a, scene.runBidding(scene.getLoadItems()))
        assertTrue(a.isWinner())
        assertEquals(1, b.getBidFailCount())
    }

    @Test
    fun theSplashsDailyCapStartsAfreshTheNextDay() {
        val splash = AdProvider.provider!!.createAdScene(PvAdScene.SPLASH_COLD)
        // The default zone is saved so it can be restored in finally. A changed default would leak
        // into every later test in the same JVM.
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
            repeat(5) { splash.preload() } // the day's five shown splash ads (max_daily_show 5)
            assertFalse(splash.canShow())
            // UTC-12 to UTC+14 is a 26-hour jump, so the local date is always later, whatever the
            // real time is.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14")) // 26 hours ahead: the next day
            assertTrue(splash.canShow())
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
