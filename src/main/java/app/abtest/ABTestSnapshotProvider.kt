/*
 * Router-registered provider that exposes a fixed map of A/B test values.
 */
package app.abtest

import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.router.api.PvIProvider

interface ABTestSnapshotProvider:PvIProvider {
    val values: Map<PvABTest, String>
}
