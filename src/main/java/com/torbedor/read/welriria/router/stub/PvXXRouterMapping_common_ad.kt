package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.ad.provider.PvAdProviderImpl
import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

/**
  * do not edit
  */
class PvXXRouterMapping_common_ad : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/common_ad/AdProvider", PvAdProviderImpl::class.java)
        PvRouter.getInstance().addPath("/main/common_ad/AdProvider", PvAdProviderImpl::class.java.name)
    }
}
