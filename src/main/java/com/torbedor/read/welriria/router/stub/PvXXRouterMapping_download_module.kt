package com.torbedor.read.welriria.router.stub

import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

import app.download2.DownloadProviderImpl

/**
  * do not edit
  */
class PvXXRouterMapping_download_module : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/download_module/DownloadProvider", DownloadProviderImpl::class.java)
        PvRouter.getInstance().addPath("/main/download_module/DownloadProvider", DownloadProviderImpl::class.java.name)
    }
}
