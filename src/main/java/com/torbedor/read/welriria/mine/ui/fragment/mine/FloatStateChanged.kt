package com.torbedor.read.welriria.mine.ui.fragment.mine

/** 悬浮状态更新时，重新评估横幅与下载入口显示。 */
internal fun onFloatStateChanged(fragment: PvMineFragment, enabled: Boolean) {
    // Banner visibility is updated first, then the download entry.
    fragment.updateBannerVisibility()
    PvMineFragment.refreshDownloadVisibility(fragment)
}
