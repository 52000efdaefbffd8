package com.torbedor.read.welriria.common_business.ab.test.impl

import app.abtest.ABTestListener
import app.abtest.ABTestSnapshotProvider
import app.abtest.ABTestValueProvider
import app.cache.MmkvStore
import com.torbedor.read.welriria.common_business.ab.test.api.PvABTest
import com.torbedor.read.welriria.common_business.ab.test.api.featureKey
import com.torbedor.read.welriria.router.api.insOrNull
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Persists chosen groups in the "ab_config" preferences, keyed by featureKey().
 */
object PvABTestValueProviderObj : MmkvStore(), ABTestValueProvider {
    /**
     * 当前的 A/B Test 值集合
     */
    private val overrideValues = ConcurrentHashMap<PvABTest, String>()
    /**
     * Keyed by hashCode, so a second listener with an equal hash is ignored. Weak references do
     * not keep listeners alive.
     */
    private var listeners = ConcurrentHashMap<Int, WeakReference<ABTestListener>>()
    /**
     * Until setFetcher is called, fetchValue resolves like getCurrentValue.
     */
    private var fetcher: suspend (PvABTest) -> String = { test ->
        getCurrentValues()[test] ?: test.values.firstOrNull().orEmpty()
    }
    /**
     * replay = 1 lets late collectors receive the last emission.
     */
    private val notifyFlow = MutableSharedFlow<Boolean>(
        replay = 1
    )

    /**
     * 通知所有监听器
     */
    private fun notifyListeners(event: ABTestListener.PvAlveFenEvent) {
        // Iterates over a snapshot, so listeners added during notification are not called in this
        // round. Collected listeners are skipped.
        for (l in listeners.values.toTypedArray()) {
            l.get()?.onChanged(event)
        }
    }

    /**
     * 获取当前的所有 A/B Test 值
     *
     * @return 当前的所有 A/B Test 值
     */
    override fun getCurrentValues(): Map<PvABTest, String> = overrideValues

    /**
     * 添加 A/B Test 事件的监听器
     *
     * @param listener 要添加的监听器
     */
    override fun addListener(listener: ABTestListener) {
        if (listeners.containsKey(listener.hashCode())) return
        val weakReference = WeakReference(listener)
        listeners.put(listener.hashCode(), weakReference)
    }

    /**
     * 动态获取指定 A/B Test 的值
     *
     * @param abTest 要获取值的 A/B Test
     * @return A/B Test 的值
     */
    override suspend fun fetchValue(abTest: PvABTest) = fetcher(abTest)

    /**
     * 获取当前默认的所有 A/B Test 值
     *
     * @return 当前默认的所有 A/B Test 值
     */
    override fun getDefaultValues(): Map<PvABTest, String> {
        return remoteValues
    }

    /**
     * A/B Test 值提供者是否 Ready（可以请求数据）
     *
     * @return 是否 Ready（可以请求数据）
     */
    
    override fun observeReady(): MutableSharedFlow<Boolean> {
        return notifyFlow
    }

    override fun observeChanged(): MutableSharedFlow<Boolean> {
        return refreshFlow
    }

    /**
     * 设置 Feature A/B Test Fetcher
     * @param featureAbTestFetcher 动态获取指定 A/B Test 的值
     */
    fun setFetcher(featureAbTestFetcher: suspend (PvABTest) -> String) {
        fetcher = featureAbTestFetcher

        // 初始化获取本地缓存的 value
        val sp = openPreferences("ab_config")
        val kvs = insOrNull(
            key = "/main/ab_test_module/PvIABTestKeyProvider",
            clz = ABTestSnapshotProvider::class
        )?.values.orEmpty()
        for ((abTest, key) in kvs) {
            // A missing key yields values[0], so every known test gets an entry unless that
            // default is empty.
            val abTestValue = sp.getString(key, abTest.values.firstOrNull().orEmpty())
            if (!abTestValue.isNullOrEmpty()) {
                overrideValues[abTest] = abTestValue
            }
        }
    }

    /**
     * 替换整个 A/B Test 值集合
     *
     * @param newValues 新的 A/B Test 值集合
     */
    fun replaceValues(
        newValues: Map<PvABTest, String>
    ) {
        // Old values are copied before clearing so the change event can report them.
        val oldValues = HashMap<PvABTest, String>()
        overrideValues.apply {
            oldValues.putAll(this)
        }.clear()
        openEditor("ab_config").apply {
            // This wipes the whole file, so tests absent from newValues lose their stored value.
            clear()
            overrideValues.putAll(newValues)
            for ((abTest, value) in newValues) {
                putString(abTest.featureKey(), value)
            }
            // 保存设置
        }.let { applyEditor(it) }
        notifyListeners(ABTestListener.PvAlveFenEvent(newValues, oldValues))
    }

    /**
     * 设置单个 A/B Test 值
     *
     * @param abTest 要设置的 A/B Test
     * @param value A/B Test 的新值
     */
    fun setValue(
        abTest: PvABTest,
        value: String
    ) {
        // Unlike replaceValues, this does not notify listeners.
        overrideValues[abTest] = value
        openEditor("ab_config").apply {
            putString(abTest.featureKey(), value)
            // 保存设置
        }.let { applyEditor(it) }
    }

    /**
     * 远端下发的 A/B Test 值
     */
    private val remoteValues =
        ConcurrentHashMap<PvABTest, String>()
    private val refreshFlow = MutableSharedFlow<Boolean>(
        replay = 1
    )

    /**
     * Replaces rather than merges, so tests missing from newValues drop out of getDefaultValues.
     */
    fun setRemoteValues(newValues: Map<PvABTest, String>) {
        remoteValues.clear()
        remoteValues.putAll(newValues)
    }


}
