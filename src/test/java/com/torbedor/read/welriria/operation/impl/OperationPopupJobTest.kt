package com.torbedor.read.welriria.operation.impl

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.router.api.PvRouter
import operation.tab.OperationManager
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The operation manager (its route) loads the server's position list as the main page does at start; the home tab
 * (its route, as the main page's tab pager takes it) then shows the server's popup when it resumes.
 */
@RunWith(RobolectricTestRunner::class)
class OperationPopupJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun theServersPopupShowsOnTheHomeTab() {
        StartApp.prepareHost()
        StartApp.runUntil(30_000) { requireAccount().name.isNotBlank() }
        val manager = OperationManager.Manager!!
        manager.requestOperationConfig()
        StartApp.runUntil(30_000) { manager.getValidOperationTaskBean(PvIMainTabProvider.PvTab.MainStore.index, 1) != null }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val home = PvRouter.getInstance().getFragment("/main/feed_module/PvHomeTabFragment")!!
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        StartApp.runUntil(30_000) { host.supportFragmentManager.findFragmentByTag("PvOperationDialog") != null }
        val popup = host.supportFragmentManager.findFragmentByTag("PvOperationDialog") as DialogFragment
        assertTrue(popup.dialog!!.isShowing)
    }
}
