// Stand-in for Volcengine TTVideoEngine's com.ss.ttvideoengine.TTVideoEngineInterface (not served here).
package com.ss.ttvideoengine;

public interface TTVideoEngineInterface {
    int getDuration();

    String getVideoID();

    int getVideoWidth();

    int getVideoHeight();

    VideoFormatInfo getVideoFormatInfo();

    EngineDataSource getVideoEngineDataSource();

    class VideoFormatInfo {
        public long bitrate;
    }

    interface EngineDataSource {
        String getLogValueStr(int key);

        long getLogValueLong(int key);
    }
}
