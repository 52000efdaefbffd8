// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.source.strategy.CodecStrategy (not served here): asks
// MediaCodecList whether a decoder for the codec exists (hardware ones for the *_HARDWARE dimensions).
package com.ss.ttvideoengine.source.strategy;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class CodecStrategy {
    public enum Dimension {
        h264_HARDWARE("video/avc"), h265_HARDWARE("video/hevc");

        final String mime;

        Dimension(String mime) { this.mime = mime; }
    }

    public static final class Decoder {
        public static boolean isSupport(Dimension dimension) {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder() || !info.isHardwareAccelerated()) continue;
                for (String type : info.getSupportedTypes()) if (type.equalsIgnoreCase(dimension.mime)) return true;
            }
            return false;
        }
    }
}
