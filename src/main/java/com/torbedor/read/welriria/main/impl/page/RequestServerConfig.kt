/*
 * Loads the mine config, then refreshes the feed series, and skips either step whose provider is
 * absent.
 */
package com.torbedor.read.welriria.main.impl.page

import account.MineCfgProviderAccess
import app.service.FeedProviderLocator

/**
 * 请求服务端配置
 */
suspend fun requestServerConfig() {
    MineCfgProviderAccess.getMineCfgProviderOrNull()?.load()
    FeedProviderLocator.getFeedProviderOrNull()?.refreshSeries()
}
