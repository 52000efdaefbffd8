package com.torbedor.read.welriria.router.stub

import app.settings2.OpenSettingsProvider

import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

/**
  * do not edit
  */
class PvXXRouterMapping_app_settings : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/app_settings/open_settings", OpenSettingsProvider::class.java)
        PvRouter.getInstance().addPath("/main/app_settings/open_settings", OpenSettingsProvider::class.java.name)
    }
}
