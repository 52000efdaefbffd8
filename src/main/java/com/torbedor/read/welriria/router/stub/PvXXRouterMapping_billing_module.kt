package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.billing.impl.PvBillingManager
import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

/**
  * do not edit
  */
class PvXXRouterMapping_billing_module : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/billing_module/provider_billing", PvBillingManager::class.java)
        PvRouter.getInstance().addPath("/main/billing_module/provider_billing", PvBillingManager::class.java.name)
    }
}
