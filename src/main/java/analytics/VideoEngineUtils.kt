/*
 * Extension helpers read bitrate, duration and data-source log values from a
 * TTVideoEngineInterface and device facts from InfoWrapper. Failed lookups fall back to 0 or an
 * empty string instead of throwing, and the device ID is cached after the first non-empty lookup.
 */
package analytics

import com.ss.ttvideoengine.InfoWrapper
import com.ss.ttvideoengine.TTVideoEngineInterface

/**
 * @Description: 工具类方法
 */

fun TTVideoEngineInterface.getVideoBitrate() : Long {
    return try {
        videoFormatInfo.bitrate
    } catch (e: Exception) {
        0L
    }
}

fun TTVideoEngineInterface.getLogValueString(): String{
    return kotlin.runCatching {
        videoEngineDataSource?.getLogValueStr(0)
    }.getOrNull() ?:""

}

fun TTVideoEngineInterface.getLogValueLong(): Long{
    return kotlin.runCatching {
        videoEngineDataSource?.getLogValueLong(66)
    }.getOrNull() ?:0L
}

/**
 * Gives the flag as the text "true" or "false", not a Boolean.
 */
fun isH265HardwareEnabled() : String{
    return if(InfoWrapper.geth265HardwareEnable() > 0) "true" else "false"
}

private var deviceIdCache = ""
fun getDeviceId() : String{
    if(deviceIdCache == ""){
        deviceIdCache = InfoWrapper.getDeviceID()
    }

    return deviceIdCache
}

fun TTVideoEngineInterface.getVideoDuration() : Int{
    return duration
}
