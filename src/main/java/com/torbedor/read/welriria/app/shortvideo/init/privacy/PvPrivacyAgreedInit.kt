/*
 * Runs the startup work that follows privacy consent, and answers two questions: whether consent
 * was given and whether the privacy dialog is disabled. onInit calls runOnce on five initializers
 * in a fixed order. agreePrivacy may persist consent, then triggers this object's own runOnce and
 * registers the deeplink handler. privacyDisableFormRemote reads a cached code from CommonPrefs
 * and queries /shorts/open/pre_check only when no code is stored.
 */
package com.torbedor.read.welriria.app.shortvideo.init.privacy

import android.app.Application
import app.deeplink.DeeplinkInitializer
import app.grade.model.CommonPrefs
import app.installreferrer.InstallReferrerTracker
import app.net.http.ParsedResponse
import app.net.http.attachResponse
import app.net.http.getFetcher
import app.net.http.getHttp
import lorderex.LordeRexInitializer
import app.velradex.TechTracker
import com.google.gson.annotations.SerializedName
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.EvaApplication
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import com.torbedor.read.welriria.app.shortvideo.init.account.PvAccountRegister
import com.torbedor.read.welriria.app.shortvideo.init.ad.PvAdInit
import com.torbedor.read.welriria.net.api.PvHttpException
import com.torbedor.read.welriria.net.api.PvHttpParseException
import com.torbedor.read.welriria.net.api.PvHttpResponseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * 【隐私弹窗】用户已经同意《隐私弹窗》的初始化
 */
object PvPrivacyAgreedInit : BaseInitializer() {
    /**
     * Reached through runOnce, as agreePrivacy does; each dependent initializer is also started
     * through its own runOnce.
     */
    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        PvAccountRegister.runOnce(app)
        TechTracker.runOnce(app)
        InstallReferrerTracker.runOnce(app)
        PvAdInit().runOnce(app)
        LordeRexInitializer.runOnce(app)
    }

    /**
     * 同意隐私弹窗后初始化，formUser 为 true 时保存同意状态
     */
    fun agreePrivacy(formUser: Boolean) {
        // Only a user-driven agreement writes the flag; passing false runs the same initialization
        // but leaves isPrivacyAgreed unchanged.
        if (formUser) {
            CommonPrefs.putBooleanPref("privacy_agreed", true)
        }
        // 初始化当前单例 PvPrivacyAgreedInit
        runOnce(EvaApplication.instance)
        // 注册 deeplink
        DeeplinkInitializer().registerDeeplinkHandler()
    }

    /**
     * 是否已经同意过隐私弹窗
     */
    fun isPrivacyAgreed(): Boolean {
        // Defaults to false when the key was never written, so a fresh install reports no consent.
        return CommonPrefs.getBooleanPref("privacy_agreed", false)
    }

    fun isPrivacyEnabled(): Boolean {
        return true
    }

    /**
     * 服务端配置是否禁用隐私弹窗，code = 1 不展示，2 展示
     * 默认是不展示，需要服务端接口返回允许展示的时候才允许展示
     */
    suspend fun privacyDisableFormRemote(): Boolean {
        val key = "privacy_disable_remote_110012"
        // A stored 1 or 2 skips the request entirely; only the default 0 triggers a fetch.
        var code = CommonPrefs.getIntPref(key, 0)
        if (code == 0) {
            code = withContext(Dispatchers.IO) {
                runCatching {
                    // A request slower than 5 seconds throws a timeout that runCatching catches,
                    // ending in the fallback 1.
                    withTimeout(5_000) {
                        val url = getHttp().getHostPath() + "/shorts/open/pre_check"
                        val resp = getFetcher().fetch {
                            setUrl(url)
                        }
                        val body = withContext(Dispatchers.IO) {
                            // Status 400 and above becomes an exception, so it follows the same
                            // failure path as a null or unparsable body.
                            if (resp.code >= 400) {
                                throw PvHttpResponseException(resp.code, "http code == ${resp.code}").attachResponse(resp)
                            }
                            resp.body.string
                                ?: throw PvHttpParseException(PvHttpException.CODE_PARSE_ERROR, "PvHttpResponse 解析结果为null").attachResponse(resp)
                        }
                        val parser = ParsedResponse<PvPreCheck>(body, PvPreCheck::class.java)
                        parser.response = resp
                        parser.getBodyOrThrow()
                    }
                }
                    .onSuccess {
                        PvLOG.logDebug("PvPrivacyAgreedInit", "【隐私弹窗】请求服务端配置成功：$it")
                    }
                    .map {
                        // 0 默认值，1 不允许展示弹窗，2 允许展示弹窗
                        if (it.showPrivacyPopup) 2 else 1
                    }
                    .onFailure {
                        PvLOG.logErrorWithThrowable("PvPrivacyAgreedInit", "【隐私弹窗】请求服务端配置失败", it)
                    }.onSuccess {
                        // Only a successful answer is cached, so a failure returns 1 without
                        // storing it and the next call retries; for example,
                        // show_privacy_popup=false stores 1.
                        CommonPrefs.putIntPref(key, it)
                    }
                    .getOrNull() ?: 1
            }
        }
        // True means the dialog is disabled; code 2 (server allows the popup) returns false.
        return code == 1
    }

    private data class PvPreCheck(
        @SerializedName("show_privacy_popup")
        val showPrivacyPopup: Boolean,
    )
}
