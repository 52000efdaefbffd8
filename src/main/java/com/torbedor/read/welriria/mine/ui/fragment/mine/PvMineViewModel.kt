/*
 * Holds the data behind the mine tab: the user's asset and account state, an activity entry, a
 * renewal reminder and whether a floating banner may show. Asset state comes from two paths that
 * both feed mineData. updateMineDataFromLocal reads the cached JSON in dataFile and falls back to
 * a zeroed state built from the current account. updateMineDataFromRemote fetches fresh data,
 * posts it and rewrites that cache. Calling local then remote lets the tab show cached values
 * first and replaces them when the network answers.
 */
package com.torbedor.read.welriria.mine.ui.fragment.mine

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.AppLaunchInfo
import app.TempDirUtil
import app.abtest.getABTestValueProvider
import app.base.BaseViewModel
import callback.Callback
import app.incentive.IncentiveCfgRouter
import app.libbase.SoldaTiaUtils
import app.net.http.ParsedResponse
import app.theme.LanguageLabelResolver
import app.user.session.PvMineActEnter
import app.user.session.PvRecoveryStatusInfo
import app.user.session.PvRemote
import app.user.session.UserAccountState
import account.MineProvider
import app.res.DrawableRes2
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.account.api.isLogin
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.mine.PvMineProvider
import com.torbedor.read.welriria.net.api.PvHttpParseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import java.io.File

class PvMineViewModel : BaseViewModel<PvMineRepository>() {
    companion object {
        /**
         * Lives in the companion, so every instance of this ViewModel reads and writes the same
         * cache file. Only a remote response with code 0 writes it.
         */
        val dataFile: File = File(TempDirUtil.getTempDir(),"mine_tab_data.json")
    }
    /**
     * These flags are public state kept for callers across configuration changes; nothing in this
     * class reads or sets them.
     */
    var abTestFinished: Boolean = false

    var welfareFinished:Boolean = false

    var reminderShown: Boolean = false

    var walletExposed = false
    var welfareExposed = false
    var languageExposed = false

    private val mineDataLiveData = MutableLiveData<UserAccountState>()

    /** 用户的基本信息 */
    val mineData: LiveData<UserAccountState> get() = mineDataLiveData

    /**
     * Picks a tab icon from the last character of the account name, in pairs of digits. For
     * example, "reader47" ends in '7' and gives TAB_ICON_C. Names ending in '0', '1' or a
     * non-digit, and empty or null names, get TAB_ICON_DEFAULT.
     */
    fun getTabStyleForAccount(): Int {
        val userName = requireAccount().name
        if (userName.isNullOrEmpty()) {
            return DrawableRes2.TAB_ICON_DEFAULT
        }
        val lastChar = userName.last().toString()
        return when (lastChar) {
            "2", "3" -> DrawableRes2.TAB_ICON_A
            "4", "5" -> DrawableRes2.TAB_ICON_B
            "6", "7" -> DrawableRes2.TAB_ICON_C
            "8", "9" -> DrawableRes2.TAB_ICON_D
            else -> DrawableRes2.TAB_ICON_DEFAULT
        }
    }

    fun getRenewalReminderFromRemote(netListener: Callback<PvRecoveryStatusInfo>){
        viewModelScope.launch(Dispatchers.IO) {
            val apiResult = getRepository().getRecoveryStatus()
            // Result.onSuccess is inline, so the suspending withContext can be called inside it.
            // This hands the value to the listener on the main thread.
            apiResult.onSuccess { value: PvRecoveryStatusInfo ->
                withContext(Dispatchers.Main) {
                    netListener.onSuccess(value)
                }
            }
            apiResult.exceptionOrNull()?.let { exception ->
                PvLOG.logErrorWithThrowable("mine_tab", "getRenewalReminderFromRemote failed", exception)
                withContext(Dispatchers.Main) {
                    // Error code -2 marks a response that could not be parsed and -1 marks any
                    // other failure. When the exception has no message, the text falls back to
                    // "Unknown error".
                    when (exception) {
                        is PvHttpParseException -> netListener.onError(-2, "Data parsing error: ${exception.message}")
                        else -> netListener.onError(-1, exception.message ?: "Unknown error")
                    }
                }
            }
        }
    }

    fun getAppVersion(): String {
        return LanguageLabelResolver.labelForContext(AppLaunchInfo.application)
    }

    val activityEntryLiveData: MutableLiveData<PvMineActEnter?> = MutableLiveData()
    fun updateMineActEnter(){
        val ctx = AppLaunchInfo.application
        // Returning here posts nothing, so observers keep whatever entry they last received.
        if(!SoldaTiaUtils.isNetworkAvailable(ctx)){
            // 没网？ 直接取消
            return
        }

        val isVipStr = PvMineProvider.getActionId()
        // A null or blank id clears the entry without making a request.
        if(isVipStr.isNullOrBlank()){
            activityEntryLiveData.postValue(null)
            return
        }


        viewModelScope.launch(Dispatchers.Default){
            val result = runCatching {
                getRepository().getActEnter(isVipStr).getOrThrow()
            }
            result.onSuccess {
                activityEntryLiveData.postValue(it)
            }
            // Any failure, including one thrown by getOrThrow, posts null so a stale entry is
            // hidden.
            result.exceptionOrNull()?.let { exception ->
                PvLOG.logError("mine_tab","获取活动入口 数据失败")
                activityEntryLiveData.postValue(null)
            }
        }
    }

    /**
     * Emits true only when both sources are true. The provider is looked up once, when the
     * ViewModel is built. If it is absent, the welfare side is fixed at true and the A/B readiness
     * alone decides the result.
     */
    val floatStateFlow: Flow<Boolean> = combine(
        getABTestValueProvider().observeReady(),
        // 如果 provider 还没注入，发一个 true
        IncentiveCfgRouter.getIncentiveCfgProviderOrNull()?.welfareFlow ?: flowOf(true),
    ) { ab, welfare ->
        PvLOG.logInfo("BottomBannerBar","【Mine】 -- abTestFinished : $ab \n-- welfareTaskFinished : $welfare ")
        ab && welfare
    }

    // 尝试从本地文件中获取数据
    fun updateMineDataFromLocal() {
        // 开启一个协程 (IO 线程)
        viewModelScope.launch(Dispatchers.IO) {
            // 没有缓存文件时，用账号信息组装数据
            if(!dataFile.exists()){
                val account = requireAccount()
                mineDataLiveData.postValue(
                    UserAccountState(
                        coinNum = 0,
                        bonusNum = 0,
                        vipStatus = 0,
                        expireTime = 0L,
                        showExpire = 0,
                        
                        isLogin = account.isLogin,
                        usr = account.name,
                        nick = account.userId,
                        avatar = account.nickname,
                    )
                )
                return@launch
            }

            val userInfo = try {
                val jsonStr = dataFile.readText()
                // Returns null when the stored body is missing, so that case and a read or parse
                // exception both reach the account-based fallback below.
                ParsedResponse<PvRemote>(jsonStr, PvRemote::class.java).getBodyOrNull()?.toUserInfo()
            } catch (e: Exception) {
                null
            } ?:kotlin.run {
                // 解析错误
                val account = requireAccount()
                UserAccountState(
                    coinNum = 0,
                    bonusNum = 0,
                    vipStatus = 0,
                    expireTime = 0L,
                    showExpire = 0,

                    isLogin = account.isLogin,
                    usr = account.name,
                    nick = account.userId,
                    avatar = account.nickname,
                )
            }
            mineDataLiveData.postValue(userInfo)
        }
    }

    /** 更新 mineTab 数据 -- 这里我们做了本地缓存 */
    fun updateMineDataFromRemote() {
        // 开启一个协程 (Default 线程)
        viewModelScope.launch(Dispatchers.Default) {
            // 从远端获取数据
            val result = runCatching {
                val response = getRepository().getMineAssetInfo()

                // The cache is written in a child coroutine on IO, so posting the new state does
                // not wait for the disk write. A failed write is only logged.
                if (response.code == 0){
                    // 异步
                    launch(Dispatchers.IO) {
                        // 写数据
                        runCatching {
                            dataFile.writeText(response.origin?: "")
                        }.onFailure { throwable ->
                            PvLOG.logErrorWithThrowable("mine_tab", "缓存 mineTab 数据失败", throwable)
                        }
                    }
                }

                // 返回数据
                response.getBodyOrThrow()
            }.onSuccess { remoteInfo ->
                // 更新数据
                mineDataLiveData.postValue(remoteInfo.toUserInfo())

                // Does nothing when no provider is registered, because of the safe call.
                MineProvider.provider?.updateVipStatus(remoteInfo)
            }.onFailure { exception ->
                PvLOG.logErrorWithThrowable("mine_tab", "获取mineTab 数据失败", exception)
            }
        }
    }
}
