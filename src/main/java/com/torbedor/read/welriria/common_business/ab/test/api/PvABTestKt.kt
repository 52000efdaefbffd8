/*
 * Resolves a PvABTest's group string through providers looked up by router key. When a provider,
 * its map or the entry is missing, each function falls back to the first element of values, or to
 * an empty string. getNotifyValue reads the provider's default map and getCurrentValue its current
 * map.
 */
package com.torbedor.read.welriria.common_business.ab.test.api

import app.abtest.ABTestSnapshotProvider
import app.abtest.ABTestValueProvider
import com.torbedor.read.welriria.router.api.insOrNull

/**
 * 动态获取 PvABTest 对应的实验组值
 * @return 值提供者返回的值，没有时取当前值
 */
suspend fun PvABTest.fetchFeatureValue(): String {
    // A missing provider goes straight to getCurrentValue, which then finds no provider either and
    // returns the first listed value.
    val provider = insOrNull(
        key = "/main/ab_test_module/PvIABTestValueProvider",
        clz = ABTestValueProvider::class
    ) ?: return getCurrentValue()
    return provider.fetchValue(this) ?: getCurrentValue()
}

/**
 * 获取 PvABTest 对应的缓存 key
 *
 * @return 缓存 key，没有时返回空字符串
 */
fun PvABTest.featureKey(): String {
    // Returns an empty string when the snapshot provider is absent or has no key for this
    // experiment.
    return insOrNull(
        key = "/main/ab_test_module/PvIABTestKeyProvider",
        clz = ABTestSnapshotProvider::class
    )?.values?.get(this).orEmpty()
}

/**
 * 获取 PvABTest 通知时对应的实验组值
 * @return 实验组值
 */
fun PvABTest.getNotifyValue(): String {
    val provider = insOrNull(
        key = "/main/ab_test_module/PvIABTestValueProvider",
        clz = ABTestValueProvider::class
    )
    if (provider != null) {
        return provider.getDefaultValues()?.get(this)
            ?: values.firstOrNull().orEmpty()
    } else {
        return values.firstOrNull().orEmpty()
    }
}

/**
 * 获取 PvABTest 当前对应的实验组值
 *
 * @return 当前值，没有时取 values 的第一个
 */
fun PvABTest.getCurrentValue(): String {
    val provider = insOrNull(
        key = "/main/ab_test_module/PvIABTestValueProvider",
        clz = ABTestValueProvider::class
    )
    if (provider != null) {
        // A null map and a missing entry both fall back, so HalfScreenCashier resolves to "new".
        return provider.getCurrentValues()?.get(this)
            ?: values.firstOrNull().orEmpty()
    } else {
        return values.firstOrNull().orEmpty()
    }
}
