package com.torbedor.read.welriria.mine.ui.fragment.mine

/** 观察设置红点变化，同步显示到设置入口。 */
internal fun onSettingBadgeChanged(fragment: PvMineFragment, show: Boolean) {
    // Does nothing when getSettingItem returns null.
    PvMineFragment.getSettingItem(fragment)?.setBadgeVisible(show)
}
