/*
 * Sealed outcome type: a failure holding its throwable, an empty result, or success with key and
 * remote flag.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.manager

/**
 * 统一结果包装
 */
sealed interface PvResult {
    data class PvFail(
        val tr: Throwable
    ) : PvResult

    object Empty : PvResult

    data class PvSuccess(
        val key: String,
        val remote: Boolean
    ) : PvResult
}
