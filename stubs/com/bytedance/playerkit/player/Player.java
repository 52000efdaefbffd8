// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.Player (not served here). The stand-in's only
// implementation is volcengine.VolcPlayer, a timeline player without a decoder.
package com.bytedance.playerkit.player;

import android.view.Surface;

import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.source.Subtitle;
import com.bytedance.playerkit.player.source.Track;
import com.bytedance.playerkit.utils.event.Dispatcher;

import java.util.List;

public interface Player {
    int STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2, STATE_STARTED = 3, STATE_PAUSED = 4,
            STATE_COMPLETED = 5, STATE_ERROR = 6, STATE_STOPPED = 7, STATE_RELEASED = 8;

    static String mapState(int state) {
        switch (state) {
            case STATE_IDLE: return "idle";
            case STATE_PREPARING: return "preparing";
            case STATE_PREPARED: return "prepared";
            case STATE_STARTED: return "started";
            case STATE_PAUSED: return "paused";
            case STATE_COMPLETED: return "completed";
            case STATE_ERROR: return "error";
            case STATE_STOPPED: return "stopped";
            case STATE_RELEASED: return "released";
            default: return "unknown";
        }
    }

    void addPlayerListener(Dispatcher.EventListener listener);

    void removePlayerListener(Dispatcher.EventListener listener);

    Player playerAdapter();

    String renderType();

    MediaSource getDataSource();

    void setSurface(Surface surface);

    void setStartTime(long startTime);

    void setStartWhenPrepared(boolean startWhenPrepared);

    boolean isStartWhenPrepared();

    void prepare(MediaSource source);

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long position);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    int getVideoWidth();

    int getVideoHeight();

    void setLooping(boolean looping);

    boolean isLooping();

    void setSpeed(float speed);

    float getSpeed();

    int getState();

    boolean isPreparing();

    boolean isPlaying();

    boolean isPaused();

    boolean isCompleted();

    boolean isError();

    boolean isReleased();

    boolean isBuffering();

    boolean isInPlaybackState();

    List<Track> getTracks(int trackType);

    Track getCurrentTrack(int trackType);

    Track getSelectedTrack(int trackType);

    void selectTrack(int trackType, Track track);

    void selectTrackAuto();

    List<Subtitle> getSubtitles();

    Subtitle getCurrentSubtitle();

    Subtitle getSelectedSubtitle();

    void selectSubtitle(Subtitle subtitle);

    void setSubtitleEnabled(boolean enabled);

    boolean isSubtitleEnabled();
}
