package app.startup

import android.app.Application
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.app.shortvideo.provider.account.PvAccount

object AccountInitializer : BaseInitializer() {


    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        val start = System.currentTimeMillis()
        // Touching the object runs its initialization, which is what gets timed here
        PvAccount
        PvLOG.logDebug("PvInitializer", "【冷启动】 任务：account 耗时：${System.currentTimeMillis() - start}")
        // initialize() runs after the log line, so its cost is not included in the logged
        // duration.
        PvAccount.init()
    }
}
