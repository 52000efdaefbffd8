/*
 * Holds the shared fields for technical events. It carries the same device and app values as the
 * statistic model under shorter names, plus a debug flag and CPU and memory readings. Every field
 * is set once, when an instance is built, so a new instance is needed to get current readings.
 */
package com.torbedor.read.kt.statistic.model.tech

import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor

class PublicTechEventModel() {
    var di: String? = DeviceInfor.getDeviceId()

    var customer_id: String = (Device.CUSTOMER_ID)

    var app_platform: String = "501644"

    var inner_version: String = (Device.APP_UPDATE_VERSION)

    var vc: String = "3224"

    var imei: String = ""

    var ai: String = "com.torbedor.read.welriria"

    var android_id: String? = (DeviceInfor.getAndroidId())

    var gaid: String? = DeviceInfor.getGaid()

    // The build type of this build is fixed at compile time
    var is_debug: String = if (("release" == "debug")) "1" else "0"

    /**
     * Two decimals in the default locale, so the decimal separator depends on the device's
     * language settings.
     */
    var cpu: String = (String.format("%.2f", 1.0f * CpuUtil.cpuUsage))

    var tm: String = (MemUtil.getmem_TOLAL() / 1000).toString()

    var lm: String = (MemUtil.getmem_UNUSED(APP.getAppContext()) / 1000).toString()

    var mp: String = (String.format("%.2f", MemUtil.getMem_mp(APP.getAppContext())))

}
