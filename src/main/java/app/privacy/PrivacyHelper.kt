/*
 * Reports a fixed SDK version string and updates Moloco's age-restriction flag while keeping the
 * current consent and do-not-sell values.
 */
package app.privacy

import com.moloco.sdk.publisher.privacy.MolocoPrivacy

object PrivacyHelper {

    @JvmStatic
    fun sdkVersion(): String = "4.6.0.0"

    @JvmStatic
    fun updateAgeRestriction(isRestrict: Boolean) {
        // setPrivacy takes a whole PrivacySettings, so the other two values are read first and
        // passed back unchanged.
        val doNotSell = MolocoPrivacy.privacySettings.isDoNotSell
        val userConsent = MolocoPrivacy.privacySettings.isUserConsent
        MolocoPrivacy.setPrivacy(
            MolocoPrivacy.PrivacySettings(
                userConsent,
                isRestrict,
                doNotSell,
            )
        )
    }
}
