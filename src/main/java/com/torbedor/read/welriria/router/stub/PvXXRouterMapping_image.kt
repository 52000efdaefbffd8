package com.torbedor.read.welriria.router.stub

import app.image.ImageFetcher
import app.image.ImageRequestBuilder

import com.torbedor.read.welriria.router.api.PvIBinder
import com.torbedor.read.welriria.router.api.PvRouter

/**
  * do not edit
  */
class PvXXRouterMapping_image : PvIBinder {
    override fun map() {
        PvRouter.getInstance().addProvider("/main/image/builder", ImageRequestBuilder::class.java)
        PvRouter.getInstance().addPath("/main/image/builder", ImageRequestBuilder::class.java.name)
        PvRouter.getInstance().addProvider("/main/image/fetcher", ImageFetcher::class.java)
        PvRouter.getInstance().addPath("/main/image/fetcher", ImageFetcher::class.java.name)
    }
}
