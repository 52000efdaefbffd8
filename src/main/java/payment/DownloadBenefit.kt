package payment

import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.getCurrentValue

/** Whether episodes can be downloaded, so VIP pages list downloading among the benefits. */
fun isFeatureEnabled(): Boolean = PvABTest.DownloadEpisode.getCurrentValue() == "download"
