/*
 * Sealed video-loading states: loading with a default text, success with a nullable list and a
 * next-page flag, and error with a code, a text and an optional exception.
 */
package mine.state

import app.identity2.Identifiable

sealed interface VideoState {
    data class LoadingVideoState(val msg: String = "loading") : VideoState
    data class SuccessVideoState(
        val isRefresh: Boolean,
        val isHasNext: Boolean,
        val videoModels: List<Identifiable>?
    ) : VideoState

    data class ErrorState(
        val isRefresh: Boolean, val code: Int,
        val msg: String, val e: Exception? = null
    ) : VideoState
}
