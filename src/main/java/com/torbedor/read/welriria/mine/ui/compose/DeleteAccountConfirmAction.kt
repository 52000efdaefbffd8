/*
 * Runs the local cleanup after account deletion. It checks the login once more, then clears the
 * user's play history and last-watched entry. It shows a success toast and moves to the MainMine
 * tab.
 */
package com.torbedor.read.welriria.mine.ui.compose

import app.AppLaunchInfo
import app.ToastUtil
import app.theme.StringRes2
import app.unlock.stat.LocalizedStrings
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.main.api.provider.PvIMainTabProvider
import com.torbedor.read.welriria.ixdatra.feed.impl.player.repository.PvHistoryInfoRepository

/**
 * 账号请求成功后: 清空播放历史、重置最近观看记录、提示并跳转主 Tab MainMine.
 */
internal suspend fun confirmDeleteAccount() {
    val userId = requireAccount().name
    val authResult = requireAccount().verifyLogin()
    // When verification fails it returns before anything is cleared, so there is no toast or
    // navigation either.
    if (!authResult) {
        return
    }

    // 清空播放历史
    PvHistoryInfoRepository.deleteAllHistoryProgress(userId)

    // 重置最近观看记录
    PvHistoryInfoRepository.saveLastVideoInfo(userId, null)

    ToastUtil.showString(LocalizedStrings.getString(StringRes2.deleteAccountSuccessToast))

    // 跳转主 Tab MainMine
    val mainTab = PvIMainTabProvider.getProvider()
    // If no provider is available, the safe call skips navigation, but the history is already
    // cleared.
    mainTab?.jumpToMainTab(AppLaunchInfo.getContext(), PvIMainTabProvider.PvTab.MainMine.index)
}
