package app.ads

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.incentive.web.business.business.PvH5AdFragment
import com.torbedor.read.welriria.main.impl.view.PvFragmentContainerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.control.EventBus
import java.time.Duration

/** The H5 fallback ad: the web ad page opens over the current screen and, left after its viewing time, reports a reward. */
@RunWith(RobolectricTestRunner::class)
class H5FallbackAdJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun theWebAdPageReportsARewardWhenLeftAfterItsViewingTime() {
        StartApp.prepareHost()
        EventBus.getInstance().remove("key_h5_ad_result") // app-wide bus: no result left from an earlier page
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        WebAdLauncher.openWebAd(api.server.baseUrl() + "/h5/ad", 3, "watch", "t2", "t2_1", true, JSONObject())
        val page = shadowOf(host).nextStartedActivity
        assertEquals(PvFragmentContainerActivity::class.java.name, page.component?.className)
        val activity = Robolectric.buildActivity(PvFragmentContainerActivity::class.java, page).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("/main/common_web/web_ad/") is PvH5AdFragment)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, EventBus.getInstance().getChannel("key_h5_ad_result").value)
    }
}
