/*
 * Declares a service, found through the router by path, that syncs settings in a suspend call and
 * exposes the latest AppInitConfig and an upgrade-allowed StateFlow.
 */
package app.config2

import com.torbedor.read.welriria.router.api.PvIProvider
import com.torbedor.read.welriria.router.api.insOrNull

import kotlinx.coroutines.flow.StateFlow

interface AppSettingsProvider:PvIProvider {

    suspend fun syncSettings()
    fun getUpgradeAllowedFlow():StateFlow<Boolean> //升级策略标志位
    val appInitConfig: AppInitConfig?

    companion object{
        // The nullable cast lets a null lookup result come back as null.
        fun getInstance(): AppSettingsProvider? {
            return  insOrNull(AppSettingsProvider::class, "/main/app_settings/open_settings") as AppSettingsProvider?
        }
    }
}
