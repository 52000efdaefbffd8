/*
 * Launches a settings sync on the IO dispatcher when onInit runs, without waiting for it to
 * finish.
 */
package com.torbedor.read.welriria.app.shortvideo.init.privacy

import android.app.Application
import app.config2.AppSettingsProvider
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PvNetworkAgreedInit : BaseInitializer() {
    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        // GlobalScope ties the sync to no lifecycle, so it outlives onInit; a null instance skips
        // the sync.
        GlobalScope.launch(Dispatchers.IO) {
            AppSettingsProvider.getInstance()?.syncSettings()
        }
    }
}
