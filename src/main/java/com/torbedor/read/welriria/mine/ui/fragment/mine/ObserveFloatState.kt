package com.torbedor.read.welriria.mine.ui.fragment.mine

import kotlinx.coroutines.flow.collectLatest

/** 监听悬浮状态流，实时应用 FloatBar 变化。 */
internal suspend fun observeFloatState(fragment: PvMineFragment) {
    // collectLatest cancels an unfinished handler when a newer state arrives.
    PvMineFragment.getMineViewModel(fragment).floatStateFlow.collectLatest { show ->
        onFloatBarStateChanged(fragment, show)
    }
}
