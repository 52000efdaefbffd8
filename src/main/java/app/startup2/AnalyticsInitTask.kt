/*
 * Startup initializer that routes Logger output into PvLOG and then registers the device-id
 * providers in a fixed order.
 */
package app.startup2

import android.app.Application
import android.util.Log
import app.Logger
import com.torbedor.read.welriria.PvLOG
import com.torbedor.read.welriria.app.shortvideo.init.BaseInitializer
import identity.AndroidIdProvider
import identity.DeviceIdProvider
import identity.HuoshanIdProvider
import identity.InstallIdProvider

object AnalyticsInitTask : BaseInitializer() {

    override fun onInit(app: Application, applicationOnCreateTime: Long) {
        Logger.setListener { level, tag, msg, throwable ->
            when (level.toInt()) {
                // Only the error level is logged as an error, with the throwable when there is
                // one. Every other level, warnings included, is logged as info.
                Log.ERROR -> {
                    if (throwable == null) {
                        PvLOG.logError(tag, msg)
                    } else {
                        PvLOG.logErrorWithThrowable(tag, msg, throwable)
                    }
                }

                else -> {
                    PvLOG.logInfo(tag, msg)
                }
            }
        }

        // Providers are registered in this order, and the Huoshan provider has its id set before
        // it is registered.
        DeviceIdProvider.apply {
            registerProviders(
                InstallIdProvider,
                AndroidIdProvider,
                HuoshanIdProvider.apply { huoshanId = "1002001" },
            )
        }
    }
}
