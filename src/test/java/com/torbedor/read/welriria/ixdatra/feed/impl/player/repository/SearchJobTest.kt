package com.torbedor.read.welriria.ixdatra.feed.impl.player.repository

import apiserver.ApiStubServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search (home tab → search page) through the app's own request code, against the API server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchJobTest {
    companion object {
        private lateinit var server: ApiStubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = ApiStubServer.start()
            System.setProperty("eva.api.host", server.baseUrl())
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)") // Android's runtime sets it; the JVM doesn't
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("eva.api.host")
        }
    }

    @Test
    fun aKeywordFindsTheSeriesWithThatName() = runBlocking {
        val result = PvSearchRepository().getSearchResult(1, 10, "heir")
        assertEquals(listOf("The Heir Returns"), result?.searchResult?.map { it.ixdaTraName })
    }
}
