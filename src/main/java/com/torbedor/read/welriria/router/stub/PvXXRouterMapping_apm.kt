package com.torbedor.read.welriria.router.stub

import crash.ApmMonitor

import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

/**
  * do not edit
  */
class PvXXRouterMapping_apm : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/apm/monitor/", ApmMonitor::class.java)
        PvRouter.getInstance().addPath("/main/apm/monitor/", ApmMonitor::class.java.name)
    }
}
