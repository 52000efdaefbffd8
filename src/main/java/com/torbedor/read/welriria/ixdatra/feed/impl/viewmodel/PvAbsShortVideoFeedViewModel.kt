/*
 * Drives paged loading: subclasses implement fetchPage, and refresh and loadMore both run it
 * through requestAsync.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

import app.identity2.Identifiable
import app.unlock.PageData

abstract class PvAbsShortVideoFeedViewModel<PvItem : Identifiable> :
    PvAbsShortVideoViewModel<PvItem>() {

    abstract suspend fun fetchPage(isRefresh: Boolean): PageData<List<PvItem>>

    private fun request(isRefresh: Boolean) {
        requestAsync(isRefresh) {
            val pageData = fetchPage(isRefresh)
            // 非刷新时把新一页追加到现有数据之后
            if (isRefresh) pageData
            else pageData.copy(data = (dataSource.value ?: emptyList()) + pageData.data)
        }
    }


    fun refresh() = request(true)

    fun loadMore() = request(false)

}
