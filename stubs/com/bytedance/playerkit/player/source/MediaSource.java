// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.source.MediaSource (not served here): a video
// to play, with its tracks, subtitles, headers and caller extras. Duration is in ms.
package com.bytedance.playerkit.player.source;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaSource implements Serializable {
    public static final int SOURCE_TYPE_URL = 0;

    private final String mediaId;
    private final int sourceType;
    private int mediaType;
    private int mediaProtocol;
    private String coverUrl;
    private long duration;
    private String syncProgressId;
    private boolean supportABR;
    private List<Track> tracks;
    private List<Subtitle> subtitles;
    private Map<String, String> headers;
    private final Map<String, Object> extras = new HashMap<>();

    public MediaSource(String mediaId, int sourceType) {
        this.mediaId = mediaId;
        this.sourceType = sourceType;
    }

    public static MediaSource createUrlSource(String mediaId, String url, String cacheKey) {
        MediaSource source = new MediaSource(mediaId, SOURCE_TYPE_URL);
        Track track = new Track();
        track.setTrackType(Track.TRACK_TYPE_VIDEO);
        track.setUrl(url);
        track.setFileHash(cacheKey);
        List<Track> tracks = new ArrayList<>();
        tracks.add(track);
        source.setTracks(tracks);
        return source;
    }

    public String getMediaId() { return mediaId; }
    public int getMediaType() { return mediaType; }
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }
    public int getMediaProtocol() { return mediaProtocol; }
    public void setMediaProtocol(int mediaProtocol) { this.mediaProtocol = mediaProtocol; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getSyncProgressId() { return syncProgressId; }
    public void setSyncProgressId(String id) { this.syncProgressId = id; }
    public void setSupportABR(boolean supportABR) { this.supportABR = supportABR; }
    public List<Track> getTracks() { return tracks; }
    public void setTracks(List<Track> tracks) { this.tracks = tracks; }
    public List<Subtitle> getSubtitles() { return subtitles; }
    public void setSubtitles(List<Subtitle> subtitles) { this.subtitles = subtitles; }
    public void setHeaders(Map<String, String> headers) { this.headers = headers; }

    public List<Track> getTracks(int trackType) {
        List<Track> out = new ArrayList<>();
        if (tracks != null) for (Track t : tracks) if (t.getTrackType() == trackType) out.add(t);
        return out;
    }

    public Track getFirstTrack(int trackType) {
        List<Track> list = getTracks(trackType);
        return list.isEmpty() ? null : list.get(0);
    }

    public void putExtra(String key, Object value) { extras.put(key, value); }

    public <T> T getExtra(String key, Class<T> clazz) {
        Object v = extras.get(key);
        return clazz.isInstance(v) ? clazz.cast(v) : null;
    }
}
