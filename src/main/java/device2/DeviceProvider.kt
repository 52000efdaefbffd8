/*
 * Gets the Device implementation registered under /device/device/ in the router.
 */
package device2

import com.torbedor.read.welriria.router.api.PvRouter

fun getDevice(): Device{
    // A missing provider, or one of another type, becomes null here and then a
    // NullPointerException.
    val device = PvRouter.getInstance().getProvider("/device/device/") as? Device

    return device ?: throw NullPointerException("通过路由【/device/device/】获取IDevice失败")
}

object DeviceProvider {
    fun getDevice(): Device = device2.getDevice()
}
