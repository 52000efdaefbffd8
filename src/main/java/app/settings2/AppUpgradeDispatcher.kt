/*
 * Answers upgrade hooks from settings. Preparing an upgrade dismisses any upgrade dialog. An
 * upgrade counts as forced only when the init config and its upgrade check both exist and say so.
 */
package app.settings2

import app.config2.AppSettingsProvider
import app.ctx.MainProvider
import com.torbedor.read.welriria.dispatcher.UpgradeHandler

object AppUpgradeDispatcher : UpgradeHandler {

    override fun prepareUpgrade() {
        MainProvider.getInstance()?.dismissUpdate()
    }

    override fun isForceUpgrade(): Boolean {
        val initConfig = AppSettingsProvider.getInstance()?.appInitConfig ?: return false
        return initConfig.upgradeCheck?.isForceUpgrade() ?: false
    }
}
