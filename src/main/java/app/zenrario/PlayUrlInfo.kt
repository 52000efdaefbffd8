/*
 * Describes one playable rendition of a video, parsed by Gson. It holds definition and quality
 * labels, width and height, bitrate, byte size, format, codec, play address and a VIP flag, with
 * value equality over all ten fields.
 */
package app.zenrario

import com.google.gson.annotations.SerializedName

/**
 * The class has only the implicit no-argument constructor, so every field starts as null and stays
 * null for any key missing from the JSON.
 */
class PlayUrlInfo {
	// 清晰度
	@SerializedName("definition")
	var definition: String? = null
		/**
		 * Setters are private, so outside code can only read these values. Gson writes the fields
		 * by reflection and does not need the setters.
		 */
		private set
	// 清晰度
	@SerializedName("quality")
	var quality: String? = null
		private set
	// 视频宽
	@SerializedName("width")
	var width: Int? = null
		private set
	//视频高
	@SerializedName("height")
	var height: Int? = null
		private set
	// 比特率
	@SerializedName("bitrate")
	var bitrate: Int? = null
		private set
	//视频大小字节
	@SerializedName("size")
	var size: Long? = null
		private set
	// 视频格式
	@SerializedName("format")
	var format: String? = null
		private set
	// 编码方式
	@SerializedName("codec")
	var codec: String? = null
		private set
	//播放地址
	@SerializedName("play_url")
	var playUrl: String? = null
		private set
    //是否vip清晰度
    @SerializedName("is_vip")
    var isVip: Boolean? = null
        private set

	/**
	 * Checks the fields in alphabetical order rather than declaration order. The result is the
	 * same either way, because all ten fields must match.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is PlayUrlInfo) return false

		if (bitrate != other.bitrate) return false
		if (codec != other.codec) return false
		if (definition != other.definition) return false
		if (format != other.format) return false
		if (height != other.height) return false
		if (isVip != other.isVip) return false
		if (playUrl != other.playUrl) return false
		if (quality != other.quality) return false
		if (size != other.size) return false
		if (width != other.width) return false

		return true
	}

	/**
	 * Uses the same alphabetical order as equals, starting with bitrate. An instance with every
	 * field null hashes to 0.
	 */
	override fun hashCode(): Int {
		var result = bitrate?.hashCode() ?: 0
		result = 31 * result + (codec?.hashCode() ?: 0)
		result = 31 * result + (definition?.hashCode() ?: 0)
		result = 31 * result + (format?.hashCode() ?: 0)
		result = 31 * result + (height?.hashCode() ?: 0)
		result = 31 * result + (isVip?.hashCode() ?: 0)
		result = 31 * result + (playUrl?.hashCode() ?: 0)
		result = 31 * result + (quality?.hashCode() ?: 0)
		result = 31 * result + (size?.hashCode() ?: 0)
		result = 31 * result + (width?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "ZenraRioPlayUrlInfo(bitrate=$bitrate, codec=$codec, definition=$definition, format=$format, height=$height, isVip=$isVip, playUrl=$playUrl, quality=$quality, size=$size, width=$width)"
	}

}
