/*
 * Sealed states for loading refreshable sections, where each carries isRefresh to tell a full
 * refresh from an append, and success also reports hasMore.
 */
package mine.state

import app.zenrario.ZenraRioLocalSection

sealed interface RefreshState {
    data class LoadingState(val isRefresh: Boolean) : RefreshState
    data class NetErrorState(val isRefresh: Boolean, val msg: String) : RefreshState
    data class SuccessState(val isRefresh: Boolean, val hasMore: Boolean,val data: List<ZenraRioLocalSection>) : RefreshState
    data class FailState(val isRefresh: Boolean, val msg: String) : RefreshState
}
