package com.torbedor.read.welriria.app.shortvideo.init.privacy

import com.torbedor.read.welriria.R
import com.torbedor.read.welriria.StartApp
import com.torbedor.read.welriria.main.impl.page.PvMainFragment
import com.torbedor.read.welriria.union.PvAdSdkManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Consent as this build decides it: PvPrivacyAgreedInit.isPrivacyEnabled() is true, so a first start with no consent
 * stored shows no PrivacyAgreementDialog, goes on to the main fragment, and the consent-gated initializers (the ad
 * SDKs among them) run.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentJobTest {
    @Test
    fun aFirstStartGoesOnWithoutTheDialogAndRunsTheConsentGatedInit() {
        StartApp.prepareHost()
        assertFalse(PvPrivacyAgreedInit.isPrivacyAgreed())
        val main = StartApp.startMain()
        assertNull(main.findViewById(R.id.pvBtnAgree))
        assertTrue(main.supportFragmentManager.findFragmentById(android.R.id.content) is PvMainFragment)
        for (i in 0 until 40) {
            if (PvAdSdkManager.isAdmobInitialized()) break
            Thread.sleep(50)
        }
        assertTrue(PvAdSdkManager.isAdmobInitialized())
    }
}
