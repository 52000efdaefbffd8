/*
 * Exposes the DeviceInfo singleton through the router as a provider at /device/device/ in module
 * main, forwarding each Device call unchanged, so every instance shares DeviceInfo's cached values
 * and its language state.
 */
package device

import com.torbedor.read.welriria.router.annotation.Module
import com.torbedor.read.welriria.router.annotation.Route
import com.torbedor.read.welriria.router.api.PvIProvider
import device2.Device

@Module("main")
@Route(path = "/device/device/")
class DeviceInfoProvider : PvIProvider,Device {

    private val impl=DeviceInfo

    override fun getDeviceId(): String {
        return impl.getDeviceId()
    }

    override fun addParams(params: MutableMap<String, String>) {
        return impl.addParams(params)
    }

    override fun getDeviceToken(plaintext: Boolean): String {
        return impl.getDeviceToken(plaintext)
    }

    override fun getDeviceModel(): String {
        return impl.getDeviceModel()
    }

    override fun getDeviceName(): String {
        return impl.getDeviceName()
    }
}
