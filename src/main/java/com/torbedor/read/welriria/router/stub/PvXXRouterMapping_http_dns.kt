package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

import dns.HttpDnsProvider

/**
  * do not edit
  */
class PvXXRouterMapping_http_dns : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/http_dns/dns", HttpDnsProvider::class.java)
        PvRouter.getInstance().addPath("/main/http_dns/dns", HttpDnsProvider::class.java.name)
    }
}
