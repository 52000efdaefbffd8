package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.app.shortvideo.main.MainActivity
import com.torbedor.read.welriria.app.shortvideo.provider.PvWebProviderImpl
import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

import app.main.MainApplicationProvider
import app.main.EvaFragmentFactory
import app.main.PlatformConfigProvider
import app.main.HostProvider
import app.main.MainSharedResourceProvider
import app.main.HttpRouteProvider
import app.main.IncentiveCfgProvider
import app.main.PaypalMagnesProvider
import app.main.MainCfgProvider
import app.main.MineCfgRouteProvider
import app.main.BTaskProvider
import abtestkey.ABTestKeyProvider
import app.account2.AccountProvider
import device.DeviceInfoProvider

/**
  * do not edit
  */
class PvXXRouterMapping_main : PvIBinder {
    override fun map() {
        PvRouter.getInstance().add("/main/main/page_main", MainActivity::class.java)
        PvRouter.getInstance().addPath("/main/main/page_main", MainActivity::class.java.name)
        PvRouter.getInstance().addProvider("/main/main/PvApplicationProvider", MainApplicationProvider::class.java)
        PvRouter.getInstance().addPath("/main/main/PvApplicationProvider", MainApplicationProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/factory/fragment", EvaFragmentFactory::class.java)
        PvRouter.getInstance().addPath("/main/factory/fragment", EvaFragmentFactory::class.java.name)
        PvRouter.getInstance().addProvider("/main/feed_module/PvFeedCfgProvider", PlatformConfigProvider::class.java)
        PvRouter.getInstance().addPath("/main/feed_module/PvFeedCfgProvider", PlatformConfigProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/host/host/", HostProvider::class.java)
        PvRouter.getInstance().addPath("/main/host/host/", HostProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/main_module/PvHostSharedResourceProvider", MainSharedResourceProvider::class.java)
        PvRouter.getInstance().addPath("/main/main_module/PvHostSharedResourceProvider", MainSharedResourceProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/net/http", HttpRouteProvider::class.java)
        PvRouter.getInstance().addPath("/main/net/http", HttpRouteProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/incentive_web/PvIncentiveCfgProvider", IncentiveCfgProvider::class.java)
        PvRouter.getInstance().addPath("/main/incentive_web/PvIncentiveCfgProvider", IncentiveCfgProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/androidx_custom_tab/paypal_magnes", PaypalMagnesProvider::class.java)
        PvRouter.getInstance().addPath("/main/androidx_custom_tab/paypal_magnes", PaypalMagnesProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/main_module/PvMainCfgProvider", MainCfgProvider::class.java)
        PvRouter.getInstance().addPath("/main/main_module/PvMainCfgProvider", MainCfgProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/mine_module/PvMineCfgProvider", MineCfgRouteProvider::class.java)
        PvRouter.getInstance().addPath("/main/mine_module/PvMineCfgProvider", MineCfgRouteProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/main/PvIBTaskProvider", BTaskProvider::class.java)
        PvRouter.getInstance().addPath("/main/main/PvIBTaskProvider", BTaskProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/common_web/provider/", PvWebProviderImpl::class.java)
        PvRouter.getInstance().addPath("/main/common_web/provider/", PvWebProviderImpl::class.java.name)
        PvRouter.getInstance().addProvider("/main/ab_test_module/PvIABTestKeyProvider", ABTestKeyProvider::class.java)
        PvRouter.getInstance().addPath("/main/ab_test_module/PvIABTestKeyProvider", ABTestKeyProvider::class.java.name)
        PvRouter.getInstance().addProvider("/main/account/account/", AccountProvider::class.java)
        PvRouter.getInstance().addPath("/main/account/account/", AccountProvider::class.java.name)
        PvRouter.getInstance().addProvider("/device/device/", DeviceInfoProvider::class.java)
        PvRouter.getInstance().addPath("/device/device/", DeviceInfoProvider::class.java.name)
    }
}
