/*
 * Fetches the value provider from the router by path, and throws NullPointerException when it is
 * absent or has another type.
 */
package app.abtest

import com.torbedor.read.welriria.router.api.PvRouter

fun getABTestValueProvider(): ABTestValueProvider {
    return PvRouter.getInstance().getProvider("/main/ab_test_module/PvIABTestValueProvider") as? ABTestValueProvider
        ?: throw NullPointerException("获取IABTestValueProvider失败")
}
