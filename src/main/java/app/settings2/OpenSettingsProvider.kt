/*
 * Registers the app settings provider with the router. It hands sync, the init config and the
 * upgrade-allowed flow to the OpenSettingsRepo object, so all routed instances share its state.
 */
package app.settings2

import app.config2.AppInitConfig
import app.config2.AppSettingsProvider
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import kotlinx.coroutines.flow.StateFlow

@Route(path = "/main/app_settings/open_settings")
@Module("app_settings")
class OpenSettingsProvider : AppSettingsProvider {

    private val repo = OpenSettingsRepo

    override suspend fun syncSettings() {
        repo.syncSettings()
    }

    override val appInitConfig: AppInitConfig? get() {
        return repo.appInitConfig
    }

    override fun getUpgradeAllowedFlow(): StateFlow<Boolean> {
        return repo.getUpgradeAllowedFlow()
    }
}
