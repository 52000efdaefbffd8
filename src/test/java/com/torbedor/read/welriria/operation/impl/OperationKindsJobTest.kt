package com.torbedor.read.welriria.operation.impl

import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.AppLaunchInfo
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.StartApp.Companion.views
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.main.impl.view.PvFloatOperationView
import com.torbedor.read.welriria.operation.api.bean.PvOperationTaskBean
import com.torbedor.read.welriria.router.api.PvRouter
import operation.tab.OperationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import storage.KeyValueStore

/**
 * The other kinds of the server's positions: the operator publishes one, the app loads the position list (the
 * operation manager's route, as the main page does at start), and the home tab or the main page shows it.
 */
@RunWith(RobolectricTestRunner::class)
class OperationKindsJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    private fun publish(id: String, resType: Int) {
        StartApp.prepareHost()
        api.server.publishPosition(id)
        StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() }
        val manager = OperationManager.Manager!!
        manager.refresh() // as on a return from the background: an earlier test's popup is gone
        manager.requestOperationConfig()
        StartApp.runUntil(30_000) { manager.getValidOperationTaskBean(0, resType)?.taskId == id }
    }

    /** The home tab (its route, as the main page's pager takes it) resumes and shows the popup tagged [tag]. */
    private fun homePopup(tag: String): DialogFragment {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val home = PvRouter.getInstance().getFragment("/main/feed_module/PvHomeTabFragment")!!
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        StartApp.runUntil(30_000) { host.supportFragmentManager.findFragmentByTag(tag) != null }
        val popup = host.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        assertTrue(popup.dialog!!.isShowing)
        return popup
    }

    private fun DialogFragment.taskId() = requireArguments().getParcelable<PvOperationTaskBean>("key_param_data")!!.taskId

    @Test
    fun anHourlyVipGearShowsTheHourlyVipDialog() {
        ShadowChoreographer.setPaused(true) // frames come with the clock; unpaused, the pay button's endless pulse never lets it move
        publish("hv1", 1)
        assertEquals("hv1", homePopup("PvHourlyVipDialog").taskId())
    }

    @Test
    fun aRecommendedSeriesListShowsTheSeriesGrid() {
        publish("sg1", 1)
        val grid = homePopup("PvSeriesGridDialog")
        val cells = views(grid.requireView()).filterIsInstance<RecyclerView>().single().adapter!!.itemCount
        assertEquals(6, cells) // the server's six series
        assertTrue(views(grid.requireView()).any { (it as? TextView)?.text == "Picked for you" })
    }

    @Test
    fun aNotificationPositionAsksAUserWithNotificationsOffToTurnThemOn() {
        shadowOf(AppLaunchInfo.getApplication().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        KeyValueStore.getInstance().putBoolean("key_requested", true) // an earlier launch made the one cold-launch request
        publish("nt1", 1)
        val notify = homePopup("PvNotifyNormalDialog")
        assertTrue(views(notify.requireView()).any { (it as? TextView)?.text == "Never miss a new episode" })
    }

    @Test
    fun aFloatingPositionShowsOnTheMainPageUntilClosed() {
        publish("fl1", 3)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val float = { main.findViewById<PvFloatOperationView>(R.id.pv_my_float_operation) }
        StartApp.runUntil(30_000) { (float()?.getContainer()?.tag as? PvOperationTaskBean)?.taskId == "fl1" }
        assertEquals(View.VISIBLE, float()!!.visibility)
        float()!!.getFloatIcon().performClick() // its close: the tab's operation is hidden
        StartApp.runUntil(30_000) { float()!!.visibility != View.VISIBLE }
        assertEquals(View.INVISIBLE, float()!!.visibility)
    }
}
