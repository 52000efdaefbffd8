package lorderex

import android.app.Application
import app.service.PlayerProvider
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer

/**
 * After privacy consent: starts the drama player module with the application context.
 */
object LordeRexInitializer : BaseInitializer() {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        PlayerProvider.getPlayer()?.init(app)
    }
}
