/*
 * Exposes the rating dialog logic as a routable module at the given path, passing every
 * showGradeDialog call unchanged to the AppGradeManager singleton.
 */
package app.grade

import android.app.Activity
import com.torbedor.read.welriria.appgrade.api.PvIAppGrade
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route

@Module("module_app_gradle")
@Route(path = "/main/module_app_gradle/app_grade_manager")
class AppGradeRouter : PvIAppGrade {
    override fun showGradeDialog(activity: Activity, list: List<PvIAppGrade.PvGradeScene>, next: (()->Unit)?) {
        manager.showGradeDialog(activity, list, next)
    }

    private val manager = AppGradeManager
}
