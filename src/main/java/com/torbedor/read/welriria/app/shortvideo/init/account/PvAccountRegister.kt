/*
 * Makes sure the account has a non-blank name, on an IO coroutine so that onInit returns at once.
 * If the name is blank, it calls clearAccount. It then polls with growing delays, calling
 * clearAccount after each wait, until the name is filled in.
 */
package com.torbedor.read.welriria.app.shortvideo.init.account

import android.app.Application

import app.DimensionUtil

import com.torbedor.read.welriria.account.api.requireAccount
import com.torbedor.read.welriria.app.shortvideo.init.AppInitBase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object PvAccountRegister : AppInitBase() {

    /**
     * Lives on the object and is never reset, so the delay stage depends on all retries made so
     * far.
     */
    private var retryCount = 0

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            val account = requireAccount()
            if (account.name.isNotBlank()) {
                return@launch
            }
            account.clearAccount()
            // 账号名仍为空时，按递增的间隔重试
            while (true) {
                // Both conditions must hold: past 100 retries the loop ends only when the network
                // is connected, and otherwise it keeps waiting 60 s per round.
                if (retryCount > 100 && DimensionUtil.isNetworkConnected()) {
                    break
                }
                // Example: retries 0 to 2 wait 1 s, retries 3 to 9 wait 10 s, and from retry 10 on
                // each round waits 60 s.
                val delayTime = when {
                    retryCount < 3 -> {
                        1_000L
                    }

                    retryCount < 10 -> {
                        10_000L
                    }

                    else -> {
                        60_000L
                    }
                }
                delay(delayTime)
                retryCount++
                if (account.name.isNotBlank()) {
                    break
                }
                // Called again on each round while the name is still blank.
                account.clearAccount()
            }
        }
    }
}
