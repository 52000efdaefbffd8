/*
 * Fills the AdSdkConfig fields, then initializes PvAdSdkManager with the current account name and
 * registers PvAdAgent. The config is assigned first so that it is in place when initialize runs.
 * ANR info collection in Npth is switched on five seconds later from a background coroutine.
 */
package com.torbedor.read.welriria.app.shortvideo.init.ad

import android.app.Application

import com.apm.insight.Npth
import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.ad.PvAdAgent
import com.torbedor.read.welriria.app.shortvideo.init.AppInitBase
import com.torbedor.read.welriria.union.PvAdSdkManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ads.AdSdkConfig

internal class PvAdInit : AppInitBase() {
    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        AdSdkConfig.appName = "PopoVibe"
        AdSdkConfig.adMobAppId = "ADMOB_APP_ID_PLACEHOLDER"
        AdSdkConfig.clientKey = "CLIENT_KEY_PLACEHOLDER"
        AdSdkConfig.secretKey = "SECRET_KEY_PLACEHOLDER"
        // The account name is read once here and may still be blank, which is the case
        // PvAccountRegister keeps polling for.
        PvAdSdkManager.initialize(app, requireAccount().name)
        PvAdAgent.register()
        GlobalScope.launch(Dispatchers.Default) {
            // The delay runs on Dispatchers.Default in GlobalScope, so it neither blocks onInit
            // nor counts in the runOnce timing.
            delay(5000L)
            Npth.enableAnrInfo(true)
        }
    }

    companion object
}
