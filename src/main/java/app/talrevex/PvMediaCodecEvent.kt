/*
 * Reports whether the device can decode H.265 video, checked in two separate ways.
 */
package app.talrevex

import com.google.gson.annotations.SerializedName
import com.ss.ttvideoengine.source.strategy.CodecStrategy
import com.torbedor.read.welriria.app.shortvideo.event.isCodecSupported
import vd.ErrorReporter

/**
 * Both checks run as default arguments, at construction time.
 */
data class PvMediaCodecEvent(
    @SerializedName("codec")
    val codec: Boolean = isCodecSupported("video/hevc", true),

    @SerializedName("codec_volc")
    val codecVolc: Boolean = CodecStrategy.Decoder.isSupport(CodecStrategy.Dimension.h265_HARDWARE)
) : ErrorReporter("task_rd_tech_media_codec_h265")
