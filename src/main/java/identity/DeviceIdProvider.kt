/*
 * Provider for "device_id" that lazily reads the cached "eva_key_device_id" value once and keeps
 * other KeyProviders in a map by key.
 */
package identity

import device.cache.DeviceIdCache

/**
 * 设备id相关
 */
internal object DeviceIdProvider : BaseIdProvider("device_id") {

    private val lazyId: Lazy<String?> = lazy {
        loadDeviceId()
    }

    private var providers = mutableMapOf<String, KeyProvider>()

    /**
     * 加载 deviceId
     */
    private fun loadDeviceId(): String? {
        return DeviceIdCache.readCachedValue("eva_key_device_id")
    }

    fun registerProviders(vararg providers: KeyProvider) {
        providers.forEach {
            // A later provider with the same key replaces the earlier one.
            this.providers[it.key] = it
        }
    }
}
