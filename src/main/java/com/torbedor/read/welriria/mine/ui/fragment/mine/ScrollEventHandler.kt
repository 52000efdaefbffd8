package com.torbedor.read.welriria.mine.ui.fragment.mine

import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.mine.ui.widget.PvOptimizedScrollView
import operation.tab.OperationManager
import operation.tab.TabAction

/**
 * 负责处理"我的"页滚动事件。
 */
class ScrollEventHandler : PvOptimizedScrollView.ScrollListener {

    /** 滚动结束 */
    override fun onScrollStopped() {
        // Scroll stop switches to the MainMine tab; skipped when OperationManager.getInstance()
        // returns null.
        OperationManager.getInstance()?.switchMainTab(index = PvIMainTabProvider.PvTab.MainMine.index)
    }

    /** 滚动开始 */
    override fun onScrollStarted() {
        // Scroll start sends PackUpAction for the same tab index.
        OperationManager.getInstance()?.dispatchAction(TabAction.PackUpAction(PvIMainTabProvider.PvTab.MainMine.index))
    }
}
