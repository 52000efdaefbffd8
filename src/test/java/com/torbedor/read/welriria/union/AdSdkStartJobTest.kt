package com.torbedor.read.welriria.union

import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Ad SDK start-up: with consent given, the app's start brings up AdMob and AppLovin MAX, which the ad loaders need. */
@RunWith(RobolectricTestRunner::class)
class AdSdkStartJobTest {
    @Test
    fun theAppStartsAdMobAndMaxAfterConsent() {
        val end = System.currentTimeMillis() + 5_000
        while (!(PvAdSdkManager.isAdmobInitialized() && PvAdSdkManager.isMaxInitialized()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(PvAdSdkManager.isAdmobInitialized())
        assertTrue(PvAdSdkManager.isMaxInitialized())
    }
}
