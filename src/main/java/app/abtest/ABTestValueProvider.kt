/*
 * Router-registered A/B test source: callers read the default or current maps, suspend to fetch
 * one test's value, or follow the readiness and change flows and listeners.
 */
package app.abtest

import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.router.api.PvIProvider
import kotlinx.coroutines.flow.Flow

interface ABTestValueProvider:PvIProvider {
    fun observeReady(): Flow<Boolean>

    fun getDefaultValues(): Map<PvABTest, String>

    fun getCurrentValues(): Map<PvABTest, String>

    /**
     * 异步拉取ABTest
     */
    suspend fun fetchValue(abTest: PvABTest): String?

    fun observeChanged(): Flow<Boolean>

    //添加监听
    fun addListener(listener: ABTestListener)
}
