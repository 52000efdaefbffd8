/*
 * Syncs settings by requesting the app open setting from a new PvOpenSettingRepo each time. It
 * reads the init config from AppInitConfigStore on every access and exposes a boolean flow that
 * starts at false.
 */
package app.settings2

import app.config2.AppInitConfig
import app.config2.AppSettingsProvider
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.appsettings.impl.repo.PvOpenSettingRepo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object OpenSettingsRepo : AppSettingsProvider {

    private val requestFinished: StateFlow<Boolean> = MutableStateFlow(false)

    override suspend fun syncSettings() {
        PvOpenSettingRepo().requestAppOpenSetting()
    }

    override val appInitConfig: AppInitConfig? get() {
        return AppInitConfigStore.getOrigin()
    }

    override fun getUpgradeAllowedFlow(): StateFlow<Boolean> {
        // Logs the current value before returning the flow. Callers collect the flow to see later
        // changes.
        requestFinished.value.also {
            PvLOG.logDebug("APPUpgrade","isRequestSettingFinished: state: ${requestFinished} -- value: $it")
        }
        return requestFinished
    }
}
