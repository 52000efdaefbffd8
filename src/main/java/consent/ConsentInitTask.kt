/*
 * Startup task whose onInit hands the Application to GoogleConsentManager.init and logs
 * completion; later runs change nothing because init returns early once initialized.
 */
package consent

import android.annotation.SuppressLint
import android.app.Application
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer

/**
 * Google UMP SDK 初始化任务
 *
 * 负责初始化 [GoogleConsentManager]。
 */
class ConsentInitTask : BaseInitializer() {
    companion object {
        private const val TAG = "PvConsentInit"
    }

    @SuppressLint("LongLogTag")
    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        GoogleConsentManager.init(app)
        PvLOG.logDebug(TAG, "【冷启动】Google UMP SDK 初始化完成")
    }
}
