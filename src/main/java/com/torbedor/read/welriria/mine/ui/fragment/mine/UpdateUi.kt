package com.torbedor.read.welriria.mine.ui.fragment.mine

import account.MineCfgProviderAccess

/** 异步刷新 Provider 配置。 */
internal suspend fun updateUi() {
    // Does nothing when no mine config provider is available.
    MineCfgProviderAccess.getMineCfgProviderOrNull()?.loadMineConfig()
}
