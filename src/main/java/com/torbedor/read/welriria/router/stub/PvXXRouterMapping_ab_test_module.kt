package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.common_business.ab.test.impl.PvABTestValueProviderObj

import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

/**
  * do not edit
  */
class PvXXRouterMapping_ab_test_module : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/ab_test_module/PvIABTestValueProvider", PvABTestValueProviderObj::class.java)
        PvRouter.getInstance().addPath("/main/ab_test_module/PvIABTestValueProvider", PvABTestValueProviderObj::class.java.name)
    }
}
