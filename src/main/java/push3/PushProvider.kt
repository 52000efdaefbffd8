/*
 * Exposes push features as a routed module provider. Every call is forwarded unchanged to
 * PvPushManager, so initialization, token requests, permission upload and the notification
 * settings screen are all handled there.
 */
package push3

import android.content.Context
import com.torbedor.read.welriria.push.impl.PvPushManager
import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route

@Route(path = "/main/module_push/push_provider")
@Module("module_push")
class PushProvider : push2.PushProvider {

    private val manager = PvPushManager

    override fun initialize() {
        manager.initialize()
    }
    /**
     * The optional result callback is passed through as is, so any call to it comes from the
     * manager.
     */
    override fun uploadOpenNotificationPermission(
        force: Boolean,
        result: ((Boolean) -> Unit)?
    ) {
        manager.uploadOpenNotificationPermission(force, result)
    }

    
    override fun requestPushToken() {
        manager.requestPushToken()
    }
    
    override fun isPushRegistered(): Boolean? {
        return manager.isPushRegistered()
    }
    
    override fun isNotificationEnabled(context: Context): Boolean {
        return manager.isNotificationEnabled(context)
    }
    
    override fun openNotificationSettings(context: Context) {
        manager.openNotificationSettings(context)
    }
}
