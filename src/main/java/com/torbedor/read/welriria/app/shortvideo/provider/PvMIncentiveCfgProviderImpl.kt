/*
 * Implements WelfareProvider as a single object that passes welfare task work to PvWelfareRepo and
 * builds the welfare H5 URLs from the H5 host path of getHttp(). Visibility is held in one
 * MutableStateFlow that starts at false, and welfareFlow exposes it as mutable, so any holder can
 * change it. reset starts a task-list request and returns at once. queryTask and
 * fetchWatchTaskStatus suspend on the repo and report through callbacks. openWelfarePage checks
 * the top activity, appends query parameters and hands the URL to PvRouteDispatcher.
 */
package com.torbedor.read.welriria.app.shortvideo.provider

import app.ActivityStack
import app.charge.ChargeConfigCache
import app.incentive.WelfareProvider
import app.net.http.getHttp

import android.net.Uri

import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.dispatcher.PvRouteDispatcher
import com.torbedor.read.welriria.incentive.api.bean.PvWatchTaskStatusResp
import com.torbedor.read.welriria.incentive.api.bean.PvWelfareTaskModule
import com.torbedor.read.welriria.incentive.web.business.repo.PvWelfareRepo
import com.torbedor.read.welriria.net.api.PvIHttp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 福利相关
 */
object PvMIncentiveCfgProviderImpl : WelfareProvider {

    private val visibilityFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val TAG = "MineWelfare"

    override val welfareFlow: MutableStateFlow<Boolean>
        get() = visibilityFlow

    override val welfarePageUrl: String
        get() = "${getHttp().getHostPath(PvIHttp.PvHost.H5)}/playlet/drama/welfare.html?hideNav=true"

    override val welfareTitle: String
        get() = "${getHttp().getHostPath(PvIHttp.PvHost.H5)}/playlet/drama/vip-points.html?hideNav=true"

    override val welfareTaskModule: PvWelfareTaskModule?
        get() = PvWelfareRepo.notificationTask

    override fun refresh() {
        ChargeConfigCache.clear()
    }

    override fun reset() {
        // Runs on Dispatchers.Default in GlobalScope, not a lifecycle-bound scope, so the request
        // outlives any caller.
        GlobalScope.launch(Dispatchers.Default) {
            PvWelfareRepo.requestTaskList()
        }
    }

    override suspend fun queryTask(taskId: String, callback: (Boolean) -> Unit) {
        PvWelfareRepo.requestDrawTask(taskId, callback)
    }

    override suspend fun fetchWatchTaskStatus(callback: (PvWatchTaskStatusResp?) -> Unit) {
        PvWelfareRepo.requestWatchTaskStatus(callback)
    }

    override fun openWelfarePage(params: Map<String, String>?) {
        val topActivity = ActivityStack.getInstance().topActivity
        PvLOG.logDebug(TAG, "【3】openWelfarePage: topActivity=$topActivity, isFinishing=${topActivity?.isFinishing}")
        // Without a live top activity nothing is dispatched and the params are dropped.
        if (topActivity == null || topActivity.isFinishing) {
            PvLOG.logError(TAG, "【3】topActivity 为 null 或 isFinishing，直接 return！")
            return
        }
        var urlToWelfare = welfarePageUrl
        PvLOG.logDebug(TAG, "【4】urlToWelfare=$urlToWelfare")
        if (params != null) {
            val uriBuilder = Uri.parse(welfarePageUrl).buildUpon()
            params.forEach { (key, value) ->
                if (key.isNotBlank() && value.isNotBlank()) {
                    uriBuilder.appendQueryParameter(key, value)
                }
            }
            // A null map keeps the plain welfarePageUrl, while an empty map yields the same URL
            // rebuilt through Uri.
            urlToWelfare = uriBuilder.build().toString()
        }
        PvLOG.logDebug(TAG, "【5】PvRouteDispatcher.dispatch url=$urlToWelfare")
        PvRouteDispatcher.dispatch(urlToWelfare)
    }
}
