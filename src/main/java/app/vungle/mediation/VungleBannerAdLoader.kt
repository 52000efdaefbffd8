/*
 * A Vungle banner loader that passes the mediation banner callback and VungleFactory to
 * BaseWebViewClient. It implements loadBannerAd by starting a load on the VungleBannerView it is
 * handed, with a null argument.
 */
package app.vungle.mediation

import app.mediation.base.BaseWebViewClient
import com.google.ads.mediation.vungle.VungleFactory
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.vungle.ads.VungleBannerView

class VungleBannerAdLoader(
    mediationAdLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
    vungleFactory: VungleFactory
) : BaseWebViewClient(mediationAdLoadCallback, vungleFactory) {

    override fun loadBannerAd(
        bannerAdView: VungleBannerView,
        mediationBannerAdConfiguration: MediationBannerAdConfiguration
    ) {
        bannerAdView.load(null)
    }
}
