package lorderex

import android.app.Application
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer

/**
 * After privacy consent. The drama player module needs nothing started here: its provider's init opens the download
 * manager (the profile's Downloads row), and its pages open with the application context.
 */
object LordeRexInitializer : BaseInitializer() {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
    }
}
