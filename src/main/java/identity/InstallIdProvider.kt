/*
 * Provides a per-install id. The first getInstallId call asks DeviceIdCache.getOrCompute for
 * "eva_key_install_id", passing createInstallId, which makes and logs a random UUID.
 */
package identity

import android.util.Log
import app.Logger
import device.cache.DeviceIdCache
import java.util.UUID

/**
 * 通过uuid算出来的安装id
 */
internal object InstallIdProvider : KeyProvider {

    // 唯一key
    override val key: String
        get() = "install_id"

    /**
     * lazy runs the load once and keeps the result in memory; its default mode is synchronized, so
     * concurrent first calls share that one load.
     */
    private val lazyId: Lazy<String> = lazy {
        loadInstallId()
    }

    private fun loadInstallId(): String {
        return DeviceIdCache.getOrCompute("eva_key_install_id") {
            createInstallId()
        }
    }

    /**
     * 新建一个id
     */
    private fun createInstallId(): String {
        val installId = generateUuid()
        Logger.log(Log.INFO, msg = "【InstallId】新建：$installId")
        return installId
    }

    private fun generateUuid() = UUID.randomUUID().toString()

    fun getInstallId(): String = lazyId.value
}
