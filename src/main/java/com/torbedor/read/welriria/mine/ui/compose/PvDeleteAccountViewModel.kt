/*
 * Supplies the delete-account screen with its list rows and a countdown. On creation it reads the
 * locally stored user data on the IO dispatcher and publishes the rows through contents, which
 * stays empty until that read ends. The countdown is a Compose state that ensureCountdownStarted
 * ticks down once from LIMIT to zero. Both jobs run in viewModelScope, so they are cancelled when
 * the ViewModel is cleared.
 */
package com.torbedor.read.welriria.mine.ui.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.net.http.ParsedResponse
import app.res.DrawableRes2
import app.theme.StringRes2
import app.unlock.stat.StringResources
import app.user.session.PvRemote
import com.torbedor.read.welriria.mine.ui.fragment.mine.PvMineViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PvDeleteAccountViewModel : ViewModel() {

    /**
     * Written once from the init coroutine, which runs on an IO thread; the UI observes it through
     * the read-only contents.
     */
    private val _contents = MutableStateFlow<List<PvListItem>>(emptyList())
    val contents: StateFlow<List<PvListItem>> = _contents

    /**
     * 倒计时剩余秒数, 由 Compose 端读取.
     */
    private val _secondsLeft: MutableState<Int> = mutableStateOf(LIMIT)

    /**
     * Backed by Compose state, so composables that read it recompose on each tick; only this class
     * can change it.
     */
    var secondsLeft: Int
        get() = _secondsLeft.value
        private set(value) { _secondsLeft.value = value }

    /**
     * Set before the coroutine launches, so a second call cannot start a parallel countdown while
     * secondsLeft still equals LIMIT.
     */
    private var countdownStarted = false

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val user = readLocalConfig()
            // 资产合计 = bonusCount + coinCount
            val total = user.bonusNum + user.coinNum
            // Negative sums are clamped to zero: bonus 3 and coin 5 give 8, while -2 and 1 give 0.
            val totalValue = if (total > 0) total else 0
            // Only a status of exactly 1 counts as active VIP.
            val vipOk   = user.vipStatus == 1
            // Seven rows in a fixed order: header, notice, assets, VIP, security, data and
            // service.
            _contents.value = listOf(
                PvListItem.PvHead(
                    headerText    = StringResources.getString(StringRes2.deleteAccountHeaderTitle),
                    subHeaderText = StringResources.getString(StringRes2.deleteAccountHeaderDesc)
                ),
                PvListItem.PvItem(
                    iconRes    = DrawableRes2.deleteAccountNoticeIcon,
                    title      = StringResources.getString(StringRes2.deleteAccountNoticeTitle),
                    desc       = StringResources.getString(StringRes2.deleteAccountNoticeDesc)
                ),
                PvListItem.PvAsset(
                    iconRes        = DrawableRes2.deleteAccountAssetIcon,
                    title          = StringResources.getString(StringRes2.deleteAccountAssetTitle),
                    desc           = if (totalValue > 0) {
                        StringResources.formatString(StringRes2.deleteAccountAssetDesc, totalValue)
                    } else {
                        // With no assets, the empty text is formatted with a literal 0, and the
                        // amount is shown as "0" without highlight.
                        StringResources.formatString(StringRes2.deleteAccountAssetEmptyDesc, 0)
                    },
                    amountValue    = totalValue.toString(),
                    amountHighlight = totalValue > 0
                ),
                PvListItem.PvVipStatus(
                    iconRes    = DrawableRes2.deleteAccountVipIcon,
                    title      = StringResources.getString(StringRes2.deleteAccountVipTitle),
                    desc       = if (vipOk) {
                        StringResources.getString(StringRes2.deleteAccountVipActiveDesc)
                    } else {
                        StringResources.getString(StringRes2.deleteAccountVipInactiveDesc)
                    },
                    isVip      = vipOk
                ),
                PvListItem.PvItem(
                    iconRes    = DrawableRes2.deleteAccountSecurityIcon,
                    title      = StringResources.getString(StringRes2.deleteAccountSecurityTitle),
                    desc       = StringResources.getString(StringRes2.deleteAccountSecurityDesc)
                ),
                PvListItem.PvItem(
                    iconRes    = DrawableRes2.deleteAccountDataIcon,
                    title      = StringResources.getString(StringRes2.deleteAccountDataTitle),
                    desc       = StringResources.getString(StringRes2.deleteAccountDataDesc)
                ),
                PvListItem.PvItem(
                    iconRes    = DrawableRes2.deleteAccountServiceIcon,
                    title      = StringResources.getString(StringRes2.deleteAccountServiceTitle),
                    desc       = StringResources.getString(StringRes2.deleteAccountServiceDesc)
                )

            )
        }
    }

    private fun readLocalConfig(): PvRemote {
        return try {
            val bos = PvMineViewModel.dataFile.readText()
            // A null parsed body falls back to a zero-filled PvRemote, the same as a failed read.
            ParsedResponse<PvRemote>(bos, PvRemote::class.java).getBodyOrNull() ?: PvRemote(0, 0, 0, 0L)
        } catch (_: Exception) {
            // Any exception, such as a missing or malformed file, also yields zeros, so the list
            // is still built.
            PvRemote(0, 0, 0, 0L)
        }
    }

    /**
     * Returns early if a countdown was ever started or has moved off LIMIT, so once it reaches 0
     * it never restarts.
     */
    fun ensureCountdownStarted() {
        // 保证整个 Activity 生命周期只启动一次倒计时, 重入保护一层 flag.
        if (countdownStarted || secondsLeft != LIMIT) return
        countdownStarted = true
        // viewModelScope uses the main dispatcher, so secondsLeft changes happen on the UI thread.
        viewModelScope.launch {
            secondsLeft = LIMIT
            // Starting from 15, the loop runs 15 times one second apart and ends at 0 after about
            // 15 seconds.
            while (secondsLeft > 0) {
                delay(1000)
                secondsLeft = secondsLeft - 1
            }
        }
    }

    companion object {
        /**
         * Countdown length in seconds and the starting value of secondsLeft.
         */
        private const val LIMIT = 15
    }
}
