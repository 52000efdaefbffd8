package abtestkey

import abtest.AbTestConfigs
import app.abtest.ABTestSnapshotProvider
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest

/**
 * Router provider ("/main/ab_test_module/PvIABTestKeyProvider") of the AB test keys.
 */
class ABTestKeyProvider : ABTestSnapshotProvider {
    override val values: Map<PvABTest, String> = AbTestConfigs.abTestValues()
}
