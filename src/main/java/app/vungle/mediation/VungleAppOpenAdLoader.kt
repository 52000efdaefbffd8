/*
 * Connects a Vungle app-open ad load to AppInitBase by passing it the mediation load callback and
 * VungleFactory. It supplies the two hooks AppInitBase declares: prepareAd makes no change to the
 * AdConfig, and getPlacementId returns null for every configuration.
 */
package app.vungle.mediation

import com.torbedor.read.welriria.app.shortvideo.init.AppInitBase
import com.google.ads.mediation.vungle.VungleFactory
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration
import com.vungle.ads.AdConfig

class VungleAppOpenAdLoader(
    mediationAdLoadCallback: MediationAdLoadCallback<MediationAppOpenAd?, MediationAppOpenAdCallback?>,
    vungleFactory: VungleFactory
) : AppInitBase(mediationAdLoadCallback, vungleFactory) {

    override fun prepareAd(
        adConfig: AdConfig,
        mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration
    ) {
    }

    override fun getPlacementId(mediationAppOpenAdConfiguration: MediationAppOpenAdConfiguration): String? {
        return null
    }
}
