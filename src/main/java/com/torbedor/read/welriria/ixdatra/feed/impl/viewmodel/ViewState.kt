/*
 * Sealed states of a paged page: loading and failure record whether a refresh caused them, and
 * success carries the data, a no-more flag and a change index pair.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel

/**
 * @Description: PV 页面 UI VIewModel 状态
 */
sealed interface ViewState {

    data class SuccessState(
        val isRefresh : Boolean,
        private val noMore : Boolean,
        val data : List<Any>,
        val changeIndex : Pair<Int,Int>) : ViewState {

        fun isNoMore(): Boolean {
            return noMore
        }
    }

    data class LoadingState(private val isRefresh: Boolean) : ViewState {
    }

    data class FailState(private val isRefresh: Boolean, private val msg: String) : ViewState {
    }
}
