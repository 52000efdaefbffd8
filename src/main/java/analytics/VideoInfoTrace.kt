package analytics

import com.google.gson.annotations.SerializedName
import report.ErrorReporter

/**
 * @Description: track log 公共字段
 */
open class VideoInfoTrace constructor(
    eventName: String,
    @Transient private val propertyMap: Map<String, Any>,

    @SerializedName("codec")
    var codec: String = propertyMap["codec"] as? String ?: "",

    @SerializedName("duration")
    var duration: Int = propertyMap["duration"] as? Int ?: -1,

    @SerializedName("vid")
    var vid: String = propertyMap["vid"] as? String ?: "",

    @SerializedName("file_size")
    var fileSize: Long = propertyMap["file_size"] as? Long ?: -1,

    @SerializedName("width")
    var width: Int = propertyMap["width"] as? Int ?: -1,

    @SerializedName("height")
    var height: Int = propertyMap["height"] as? Int ?: -1,

    @SerializedName("bitrate")
    var bitrate: Long = propertyMap["bitrate"] as? Long ?: -1,

    @SerializedName("ttvideo_did")
    var ttvideoDid: String = propertyMap["ttvideo_did"] as? String ?: "",

    @SerializedName("h265_support")
    var h265Support: String = propertyMap["h265_support"] as? String ?: "",

    @SerializedName("position")
    var position: String = propertyMap["position"] as? String ?: "",

    @SerializedName("link")
    var link: String = propertyMap["link"] as? String ?: "",

    @SerializedName("play_id")
    var playId: String = propertyMap["play_id"] as? String ?: "",

    @SerializedName("episodes_id")
    var episodesIds: String = propertyMap["episodes_id"] as? String ?: "",

    @SerializedName("has_token")
    val haToken: Boolean = propertyMap["has_token"] as? Boolean ?: false,
) : ErrorReporter(eventName)
