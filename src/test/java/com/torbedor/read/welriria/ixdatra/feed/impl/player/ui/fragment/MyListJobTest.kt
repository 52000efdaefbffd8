package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import app.net.http.getHttp
import app.request.IxdaTraIntent
import app.tabs.TabItemView
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ixdatra.feed.impl.player.provider.PvLordeRexInteractionProviderObj
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvFeedRepository
import com.torbedor.read.welriria.main.impl.view.PvFragmentContainerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** My list (route /main/feed_module/ListFragment in the app's fragment host) against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyListJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    private fun views(v: View, out: MutableList<View> = mutableListOf()): List<View> {
        if (v.visibility == View.VISIBLE) {
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) views(v.getChildAt(i), out)
        }
        return out
    }

    /** Texts of the shown views, Compose content included. */
    private fun texts(a: Activity) = views(a.window.decorView).flatMap { v ->
        when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewRootForTest -> StartApp.semanticsNodes(v).take(1).flatMap { StartApp.texts(it) }
            else -> emptyList()
        }
    }

    @Test
    fun favouritesAndHistoryShowAndEditModeDeletesFavourites() {
        StartApp.prepareHost()
        val account = requireAccount()
        // The app registers its visitor once the ad-id lookup gives up, then puts it in its requests' common params.
        StartApp.runUntil(30_000) { account.name.isNotEmpty() && getHttp().getHeader("usr") == account.name }
        runBlocking {
            PvLordeRexInteractionProviderObj.sendIntent(IxdaTraIntent.PvCollect("1001"))
            PvLordeRexInteractionProviderObj.sendIntent(IxdaTraIntent.PvCollect("1003"))
        }
        URL(api.server.baseUrl() + "/video/1002/2.mp4?usr=" + account.name).readBytes() // the player fetching episode 2 (history lists series with a watched episode)
        val intent = Intent(RuntimeEnvironment.getApplication(), PvFragmentContainerActivity::class.java)
            .putExtra("extra_fragment_path", "/main/feed_module/ListFragment")
        val activity = Robolectric.buildActivity(PvFragmentContainerActivity::class.java, intent).setup().get()
        StartApp.runUntil(30_000) { texts(activity).contains("The Heir Returns") }
        assertTrue(texts(activity).toString(), texts(activity).containsAll(listOf("The Heir Returns", "Second Chance Kitchen")))

        activity.findViewById<View>(R.id.pvEnterEditView)!!.performClick()
        activity.findViewById<View>(R.id.selectAllText)!!.performClick()
        activity.findViewById<View>(R.id.deleteButton)!!.performClick()
        views(ShadowDialog.getLatestDialog().window!!.decorView).last { (it as? TextView)?.text == "delete" }.performClick()
        StartApp.runUntil(30_000) { !texts(activity).contains("The Heir Returns") }
        assertEquals(emptyList<String>(), runBlocking { PvFeedRepository.getCollectData(lastId = "") }!!.shortPlays!!.map { it.ixdaTraName })

        views(activity.window.decorView).first { v -> v is TabItemView && views(v).any { (it as? TextView)?.text == "historyTab" } }.performClick()
        StartApp.runUntil(30_000) { texts(activity).contains("Moonlight Contract") }
        assertTrue(texts(activity).toString(), texts(activity).contains("Moonlight Contract"))
    }
}
