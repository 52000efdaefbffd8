package mine.state

import app.zenrario.ZenraRioLocalSection

/**
 * Every case carries isRefresh, so consumers can tell which load produced each state.
 */
sealed interface RefreshState {
    data class Loading(val isRefresh: Boolean) : RefreshState
    data class PvNetError(val isRefresh: Boolean, val msg: String) : RefreshState
    data class PvSuccess(val isRefresh: Boolean, val hasMore: Boolean,val data: List<ZenraRioLocalSection>) : RefreshState
    data class PvFail(val isRefresh: Boolean, val msg: String) : RefreshState
}
