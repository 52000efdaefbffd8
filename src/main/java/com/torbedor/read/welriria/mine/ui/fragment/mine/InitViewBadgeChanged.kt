package com.torbedor.read.welriria.mine.ui.fragment.mine

/** 根据红点状态刷新设置入口展示。 */
internal fun onInitViewBadgeChanged(fragment: PvMineFragment, show: Boolean) {
    // Same badge update as onSettingBadgeChanged; skipped when the item is null.
    PvMineFragment.getSettingItem(fragment)?.setBadgeVisible(show)
}
