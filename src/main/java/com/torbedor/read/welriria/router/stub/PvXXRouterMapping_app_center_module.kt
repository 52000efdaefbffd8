package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.common_business.app.center.impl.PvInteractionCenterImpl
import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

/**
  * do not edit
  */
class PvXXRouterMapping_app_center_module : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/app_center_module/PvInteractionCenter", PvInteractionCenterImpl::class.java)
        PvRouter.getInstance().addPath("/main/app_center_module/PvInteractionCenter", PvInteractionCenterImpl::class.java.name)
    }
}
