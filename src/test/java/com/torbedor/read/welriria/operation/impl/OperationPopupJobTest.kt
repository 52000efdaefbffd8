package com.torbedor.read.welriria.operation.impl

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import apiserver.ApiStubServer
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.router.api.PvRouter
import operation.tab.OperationManager
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The operation manager (its route) loads the server's position list as the main page does at start; the home tab
 * (its route, as the main page's tab pager takes it) then shows the server's popup when it resumes.
 */
@RunWith(RobolectricTestRunner::class)
class OperationPopupJobTest {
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

    private fun idleUntil(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun theServersPopupShowsOnTheHomeTab() {
        StartApp.prepareHost()
        idleUntil { requireAccount().name.isNotBlank() }
        val manager = OperationManager.Manager!!
        manager.requestOperationConfig()
        idleUntil { manager.getValidOperationTaskBean(PvIMainTabProvider.PvTab.MainStore.index, 1) != null }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val home = PvRouter.getInstance().getFragment("/main/feed_module/PvHomeTabFragment")!!
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        idleUntil { host.supportFragmentManager.findFragmentByTag("PvOperationDialog") != null }
        val popup = host.supportFragmentManager.findFragmentByTag("PvOperationDialog") as DialogFragment
        assertTrue(popup.dialog!!.isShowing)
    }
}
