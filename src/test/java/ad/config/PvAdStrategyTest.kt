/*
 * Checks PvAdStrategy parsed from ad_list_v2 JSON: validity needs the scene's rule and an end time
 * not yet passed, and rewards go by list position.
 */
package ad.config

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The strategy rules an ad scene is shown under, as the app reads them from ad_list_v2. */
class PvAdStrategyTest {
    /**
     * Parses raw JSON with Gson, so the keys below are the wire names.
     */
    private fun strategy(json: String) = Gson().fromJson(json, PvAdStrategy::class.java)

    @Test
    fun aStrategyIsValidOnlyWithItsScenesRuleInsideItsTimeWindow() {
        val splash = """{"scene":"splash_cold","multi_round_rules":[{"round":1,"splash_rule":{"max_daily_show":5,"interval":0,"max_wait_time":5}}]}"""
        assertTrue(strategy(splash).isValidNow())
        assertFalse(strategy("""{"scene":"splash_cold","multi_round_rules":[{"round":1,"home_interstitial_rule":{}}]}""").isValidNow())
        assertFalse(strategy("""{"scene":"cashier_retention","multi_round_rules":[]}""").isValidNow())
        // An end_time already passed, whole or fractional, makes even the valid splash rule
        // invalid.
        assertFalse(strategy(splash.replace("{\"scene\"", "{\"end_time\":1,\"scene\"")).isValidNow())
        assertFalse(strategy(splash.replace("{\"scene\"", "{\"end_time\":1.5,\"scene\"")).isValidNow())
        // Unlike cashier_retention above, a scene with no rules listed at all is valid.
        assertTrue(strategy("""{"scene":"other"}""").isValidNow())
    }

    @Test
    fun rewardsAreLookedUpByOneBasedPosition() {
        // Round fields 7 and 1 are ignored: asking for round 1 gets the first entry's reward, and
        // 0 and 3 fall outside the list and give null.
        val s = strategy("""{"scene":"cashier_retention","multi_round_rules":[{"round":7,"reward":{"type":1}},{"round":1,"reward":{"type":2}}]}""")
        assertEquals(s.ruleAndRewards!![0].reward, s.getRewardForRound(1))
        assertEquals(s.ruleAndRewards!![1].reward, s.getRewardForRound(2))
        assertNull(s.getRewardForRound(0))
        assertNull(s.getRewardForRound(3))
    }
}
