package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search (home tab → search page) through the app's own request code, against the API server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun aKeywordFindsTheSeriesWithThatName() = runBlocking {
        StartApp.prepareHost()
        val result = PvSearchRepository().getSearchResult(1, 10, "heir")
        assertEquals(listOf("The Heir Returns"), result?.searchResult?.map { it.ixdaTraName })
    }
}
