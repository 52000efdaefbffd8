package app.grade

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.config2.AppSettingsProvider
import app.grade.model.UserBehaviorPrefs
import com.torbedor.read.welriria.ApiStandIn
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.appgrade.api.PvIAppGrade
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import res.ViewIds
import java.time.Duration

/** Rating (AppGradeRouter → AppGradeManager → RatingDialog): a scene the server's start config lists shows the dialog once; a tap on its stars rates. */
@RunWith(RobolectricTestRunner::class)
class RatingJobTest {
    companion object {
        @get:ClassRule @JvmStatic
        val api = ApiStandIn()
    }

    @Test
    fun aServerSceneShowsTheRatingDialogOnce() {
        StartApp.prepareHost()
        for (i in 0 until 100) {
            if (AppSettingsProvider.getInstance()?.appInitConfig?.popupRuleList?.isNotEmpty() == true) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val grade = PvIAppGrade.getGradeManager()!!
        grade.showGradeDialog(activity, listOf(PvIAppGrade.PvGradeScene.SCENE_COLLECT))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is RatingDialog && dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idle()
        // a touch on a star the dialog shows rates five stars: Play's review flow, as served
        val star = StartApp.views(dialog.findViewById<View>(ViewIds.rateLater)!!).last { it is ImageView && it.isShown }
        assertTrue((star as ImageView).drawable != null)
        StartApp.tap(star)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!dialog.isShowing && UserBehaviorPrefs.getLatestClickReviewTime() > 0)
        // shown within the last 30 days: the next scene shows nothing
        grade.showGradeDialog(activity, listOf(PvIAppGrade.PvGradeScene.SCENE_COLLECT))
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }
}
