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

import ads.AdConfig2

internal class PvAdInit : AppInitBase() {
    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        AdConfig2.appName = "PopoVibe"
        AdConfig2.adMobAppId = "ADMOB_APP_ID_PLACEHOLDER"
        AdConfig2.clientKey = "CLIENT_KEY_PLACEHOLDER"
        AdConfig2.secretKey = "SECRET_KEY_PLACEHOLDER"
        // The account name is read at init time and passed as is, even if it is still blank.
        PvAdSdkManager.initialize(app, requireAccount().name)
        PvAdAgent.register()
        // ANR info is enabled 5 s later on a background dispatcher, so onInit returns without
        // waiting.
        GlobalScope.launch(Dispatchers.Default) {
            delay(5000L)
            Npth.enableAnrInfo(true)
        }
    }

    companion object
}
