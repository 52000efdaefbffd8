/*
 * Player screen state: loading, unsupported with a content string, or empty.
 */
package com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player

/**
 * 播放器 UI 状态
 */
internal sealed class PlayerUiState {

    object LoadingState : PlayerUiState()
    data class PvUnsupported(val elementContent: String) : PlayerUiState()
    object EmptyState : PlayerUiState()
}
