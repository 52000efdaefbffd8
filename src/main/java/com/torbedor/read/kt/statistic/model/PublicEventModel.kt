/*
 * Holds the shared fields for statistic events; each value is filled once, when an instance is
 * built, from DeviceInfor, Device or a fixed literal.
 */
package com.torbedor.read.kt.statistic.model

import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.DeviceInfor

class PublicEventModel() {
    var device_id: String? = DeviceInfor.getDeviceId()

    var channel_id: String = (Device.CUSTOMER_ID)

    var app_platform: String = "501644"

    var inner_version: String = (Device.APP_UPDATE_VERSION)

    var version_code: String = "3224"

    /**
     * Always left empty rather than read from the device.
     */
    var imei: String = ""

    var app_id: String = "com.torbedor.read.welriria"

    var android_id: String? = (DeviceInfor.getAndroidId())

    var gaid: String? = DeviceInfor.getGaid()

}
