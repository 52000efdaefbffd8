package com.torbedor.read.welriria.union

import com.torbedor.read.welriria.StartApp
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ad SDK start-up: with consent given, the app's start brings up AdMob and AppLovin MAX, which the ad loaders need. */
@RunWith(RobolectricTestRunner::class)
class AdSdkStartJobTest {
    @Test
    fun theAppStartsAdMobAndMaxAfterConsent() {
        StartApp.runUntil(30_000) { PvAdSdkManager.isAdmobInitialized() && PvAdSdkManager.isMaxInitialized() }
        assertTrue(PvAdSdkManager.isAdmobInitialized())
        assertTrue(PvAdSdkManager.isMaxInitialized())
    }
}
