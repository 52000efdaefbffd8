/*
 * Fetches a count from a remote endpoint and exposes it, together with a boolean flag, as
 * observable state, while several getters build page addresses from the HTTP helper. load()
 * requests the endpoint, reads the body on the IO dispatcher, parses it and posts the count to a
 * LiveData. reset() and setCardVisible() set the flag. observeVipEnabled() combines flag and
 * count, and observeLoginEnabled() exposes the flag alone.
 */
package com.torbedor.read.welriria.app.shortvideo.provider

import account.MineCfgProvider
import app.AppLaunchInfo
import app.api.PvApiUrls
import app.main.PvMineInfo
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import permission.PermissionManager
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import com.torbedor.read.welriria.net.api.PvIHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

object PvMIneCfgProviderImp : MineCfgProvider {

    private const val TAG = "mine_config"
    private val redDotVisibleFlow = MutableStateFlow(false)
    private val redDotCount = MutableLiveData(0)

    /**
     * Set while load() runs, so a second call made meanwhile returns at once instead of issuing
     * another request.
     */
    @Volatile
    private var isRequesting = false

    override suspend fun load() {
        if (isRequesting) {
            PvLOG.logDebug(TAG, "正在请求中...,无需再次请求")
            return
        }
        isRequesting = true
        try {
            PvLOG.logDebug(TAG, "请求红点信息")
            val response = getFetcher().fetch { setUrl(PvApiUrls.mineUrl) }
            val body = withContext(Dispatchers.IO) {
                // Any status of 400 or above becomes an exception, which the catch below logs, so
                // the count keeps its previous value.
                if (response.code >= 400) {
                    throw PvHttpResponseException(response.code, "http code == " + response.code).attachResponse(response)
                }

                response.body.string
                    ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(response)
            }
            val mineInfo = ParsedResponse<PvMineInfo>(body, PvMineInfo::class.java).apply {
                this.response = response
            }.getBodyOrNull()
            // When parsing gives no body, nothing is posted and observers see no change.
            mineInfo?.let {
                PvLOG.logDebug(TAG, "请求红点信息成功：$it")
                // postValue lets this run off the main thread; observers receive the value on the
                // main thread.
                redDotCount.postValue(it.feedbackCount)
            }
        } catch (t: Throwable) {
            PvLOG.logDebug(TAG, "请求红点信息失败：$t")
        }
        isRequesting = false
    }

    override fun getEntryTitle(): String {
        return getHttp().appendUrlParams("https://www.dramapage.com/privacypolicy.html") ?: ""
    }

    /** Name of the mine database file; RoomDbProvider falls back to the same name. */
    override fun getButtonText(): String = "mine"

    override fun getUnreadCount(): LiveData<Int> {
        return redDotCount
    }

    override fun setCardVisible(value: Boolean) {
        redDotVisibleFlow.value = value
    }

    override fun getCardIcon(): String {
        return getHttp().getHostPath(PvIHttp.PvHost.H5) + "/playlet/drama/feedback.html"
    }

    override fun getCardTitle(): String {
        return getHttp().getHostPath(PvIHttp.PvHost.H5) + "/playlet/drama/my-wallet.html"
    }

    override fun getCardSubtitle(): String {
        return getHttp().appendUrlParams("https://www.dramapage.com/useragreement.html") ?: ""
    }

    override fun observeVipEnabled(): Flow<Boolean> {
        // Emits true when the flag is set or the count is positive: flag false with count 3 gives
        // true, flag false with count 0 gives false.
        return combine(redDotVisibleFlow, redDotCount.asFlow()) { redDotVisible, count ->
            redDotVisible || count > 0
        }
    }

    override fun observeLoginEnabled(): Flow<Boolean> {
        return redDotVisibleFlow
    }

    //重置红点显示：未开启权限时显示红点
    override fun reset() {
        // The flag becomes true when the permission check returns false, and false when the check
        // returns true or when getInstance() or the check yields null.
        redDotVisibleFlow.value =
            PermissionManager.getInstance()?.hasPermission(AppLaunchInfo.getApplication())?.not() ?: false
    }
}
