package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

import customtab.CustomTabProvider

/**
  * do not edit
  */
class PvXXRouterMapping_androidx_custom_tab : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/androidx_custom_tab/provider", CustomTabProvider::class.java)
        PvRouter.getInstance().addPath("/main/androidx_custom_tab/provider", CustomTabProvider::class.java.name)
    }
}
