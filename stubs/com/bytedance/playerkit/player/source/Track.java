// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.source.Track (not served here): one playable
// rendition (url, quality, size, codec) of a MediaSource.
package com.bytedance.playerkit.player.source;

import java.io.Serializable;

public class Track implements Serializable {
    public static final int TRACK_TYPE_UNKNOWN = 0, TRACK_TYPE_VIDEO = 1, TRACK_TYPE_AUDIO = 2;

    private int trackType;
    private String url;
    private String fileHash;
    private Quality quality;
    private long bitrate;
    private int videoWidth;
    private int videoHeight;
    private int format;
    private int encoderType;
    private boolean vip;

    public int getTrackType() { return trackType; }
    public void setTrackType(int trackType) { this.trackType = trackType; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getFileHash() { return fileHash; }
    public void setFileHash(String fileHash) { this.fileHash = fileHash; }
    public Quality getQuality() { return quality; }
    public void setQuality(Quality quality) { this.quality = quality; }
    public long getBitrate() { return bitrate; }
    public void setBitrate(long bitrate) { this.bitrate = bitrate; }
    public int getVideoWidth() { return videoWidth; }
    public void setVideoWidth(int videoWidth) { this.videoWidth = videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public void setVideoHeight(int videoHeight) { this.videoHeight = videoHeight; }
    public int getFormat() { return format; }
    public void setFormat(int format) { this.format = format; }
    public int getEncoderType() { return encoderType; }
    public void setEncoderType(int encoderType) { this.encoderType = encoderType; }
    public boolean isVip() { return vip; }
    public void setVip(boolean vip) { this.vip = vip; }
}
