/*
 * Startup step that initializes the MMKV-backed store with the application and then runs the
 * first-cold-launch check.
 */
package app.init

import android.app.Application
import app.cache.MmkvStore
import app.grade.model.CommonPrefs
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer

object ShortVideoAppInit : BaseInitializer() {
    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        MmkvStore.initialize(app)
        CommonPrefs.checkFirstColdLaunch()
    }
}
