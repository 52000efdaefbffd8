// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.volcengine.VolcPlayer (not served here): a
// player without a decoder. It keeps real state (idle, preparing, prepared, started, paused, completed, error,
// stopped, released), moves its position with the clock while started (times speed), reports progress every 500 ms,
// completes (or loops) at the end and tells its listeners every step. The media's length is the source's duration
// (ms), or one minute when the source gives none. Preparing loads the chosen track's media off the main thread, as the
// engine's media loader does: a completed download of the track's file key from disk, else the track's url. A source
// without a track url, or whose media can't be loaded, fails to prepare.
package com.bytedance.playerkit.player.volcengine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.PlayerException;
import com.bytedance.playerkit.player.event.*;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.source.Subtitle;
import com.bytedance.playerkit.player.source.SubtitleSelector;
import com.bytedance.playerkit.player.source.Track;
import com.bytedance.playerkit.player.source.TrackSelector;
import com.bytedance.playerkit.player.utils.ProgressRecorder;
import com.bytedance.playerkit.utils.event.Dispatcher;
import com.bytedance.playerkit.utils.event.Event;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.download.Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VolcPlayer implements Player {
    static final long DEFAULT_DURATION_MS = 60_000L;
    private static final long PROGRESS_INTERVAL_MS = 500L;
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "VolcPlayer-load");
        t.setDaemon(true);
        return t;
    });

    private final Dispatcher dispatcher = new Dispatcher(Looper.getMainLooper());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TTVideoEngine engine = new TTVideoEngine();
    private final Runnable tick = this::tick;
    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean startWhenPrepared = true, looping, subtitleEnabled, rendered;
    private float speed = 1f;
    private long startTime, position, anchorTime, duration;
    private Track currentTrack;
    private Subtitle currentSubtitle;

    public TTVideoEngine getTTVideoEngine() { return engine; }

    @Override public Player playerAdapter() { return this; }

    /** There is no pre-rendering here: every player renders as it plays. */
    @Override public String renderType() { return "normal"; }

    @Override public void addPlayerListener(Dispatcher.EventListener l) { dispatcher.addEventListener(l); }

    @Override public void removePlayerListener(Dispatcher.EventListener l) { dispatcher.removeEventListener(l); }

    private <T extends Event> T obtain(Class<T> clazz) { return dispatcher.obtain(clazz, this); }

    private void send(Class<? extends Event> clazz) { obtain(clazz).dispatch(); }

    private void setState(int to, Class<? extends Event> stateEvent) {
        StateChanged changed = obtain(StateChanged.class);
        changed.fromState = state;
        changed.toState = to;
        state = to;
        changed.dispatch();
        send(stateEvent);
    }

    @Override public MediaSource getDataSource() { return source; }

    /**
     * The surface only travels in the ActionSetSurface event and nothing is ever drawn into it in
     * this stub, unlike the real VolcPlayer, which hands the surface to its engine so decoded
     * video frames appear on it.
     */
    @Override public void setSurface(Surface surface) {
        ActionSetSurface e = obtain(ActionSetSurface.class);
        e.surface = surface;
        e.dispatch();
    }

    @Override public void setStartTime(long startTime) { this.startTime = startTime; }

    @Override public void setStartWhenPrepared(boolean startWhenPrepared) {
        this.startWhenPrepared = startWhenPrepared;
        ActionSetStartWhenPrepared e = obtain(ActionSetStartWhenPrepared.class);
        e.isStartWhenPrepared = startWhenPrepared;
        e.dispatch();
    }

    @Override public boolean isStartWhenPrepared() { return startWhenPrepared; }

    /** A source with a sync progress id starts where ProgressRecorder last saw it. */
    @Override public void prepare(MediaSource source) {
        this.source = source;
        long synced = ProgressRecorder.getProgress(source.getSyncProgressId());
        if (synced >= 0) startTime = synced;
        send(ActionPrepare.class);
        setState(STATE_PREPARING, StatePreparing.class);
        handler.post(this::onPreparing);
    }

    private void onPreparing() {
        if (state != STATE_PREPARING) return;
        VolcPlayerInitConfig init = VolcPlayerInit.config();
        if (init != null && init.configUpdater != null) init.configUpdater.updateVolcConfig(source);
        currentTrack = autoTrack(source.getTracks(Track.TRACK_TYPE_VIDEO));
        if (currentTrack == null || TextUtils.isEmpty(currentTrack.getUrl())) {
            fail(new PlayerException(-1, "no playable track for " + source.getMediaId()));
            return;
        }
        MediaSource loading = source;
        Track track = currentTrack;
        LOADER.execute(() -> {
            PlayerException error = null;
            File downloaded = Downloader.getInstance().completedFile(track.getFileHash());
            try (InputStream in = downloaded != null ? new FileInputStream(downloaded) : new URL(track.getUrl()).openStream()) {
                in.readAllBytes();
            } catch (IOException e) {
                error = new PlayerException(-1, "can't load " + track.getUrl() + ": " + e);
            }
            PlayerException failure = error;
            handler.post(() -> {
                if (state != STATE_PREPARING || source != loading) return;
                if (failure != null) fail(failure); else onPrepared();
            });
        });
    }

    private void fail(PlayerException error) {
        StateError e = obtain(StateError.class);
        e.e = error;
        state = STATE_ERROR;
        e.dispatch();
    }

    private void onPrepared() {
        VolcPlayerInitConfig init = VolcPlayerInit.config();
        List<Track> tracks = source.getTracks(Track.TRACK_TYPE_VIDEO);
        duration = source.getDuration() > 0 ? source.getDuration() : DEFAULT_DURATION_MS;
        position = Math.max(0, Math.min(startTime, duration));
        engine.update(source.getMediaId(), currentTrack, (int) duration);
        setState(STATE_PREPARED, StatePrepared.class);
        InfoTrackInfoReady ready = obtain(InfoTrackInfoReady.class);
        ready.trackType = Track.TRACK_TYPE_VIDEO;
        ready.tracks = tracks;
        ready.dispatch();
        InfoVideoSizeChanged size = obtain(InfoVideoSizeChanged.class);
        size.videoWidth = currentTrack.getVideoWidth();
        size.videoHeight = currentTrack.getVideoHeight();
        size.dispatch();
        List<Subtitle> subtitles = getSubtitles();
        if (!subtitles.isEmpty()) {
            InfoSubtitleInfoReady info = obtain(InfoSubtitleInfoReady.class);
            info.subtitles = subtitles;
            info.dispatch();
            SubtitleSelector s = init == null ? null : init.subtitleSelector;
            selectSubtitle(s != null ? s.selectSubtitle(source, subtitles) : subtitles.get(0));
        }
        if (startWhenPrepared) start();
    }

    private Track autoTrack(List<Track> tracks) {
        VolcPlayerInitConfig init = VolcPlayerInit.config();
        TrackSelector selector = init == null ? null : init.trackSelector;
        if (tracks.isEmpty()) return null;
        return selector != null ? selector.selectTrack(TrackSelector.TYPE_PLAY, Track.TRACK_TYPE_VIDEO, tracks, source) : tracks.get(0);
    }

    @Override public void start() {
        if (state == STATE_PREPARING) {
            if (!startWhenPrepared) setStartWhenPrepared(true);
            return;
        }
        if (state != STATE_PREPARED && state != STATE_PAUSED && state != STATE_COMPLETED) return;
        send(ActionStart.class);
        if (state == STATE_COMPLETED) position = 0;
        anchorTime = SystemClock.uptimeMillis();
        setState(STATE_STARTED, StateStarted.class);
        if (!rendered) {
            rendered = true;
            send(InfoVideoRenderingStart.class);
            send(InfoAudioRenderingStart.class);
        }
        handler.removeCallbacks(tick);
        tick();
    }

    @Override public void pause() {
        if (state == STATE_PREPARING) {
            setStartWhenPrepared(false);
            return;
        }
        send(ActionPause.class);
        if (state != STATE_STARTED) return;
        position = getCurrentPosition();
        handler.removeCallbacks(tick);
        setState(STATE_PAUSED, StatePaused.class);
    }

    @Override public void stop() {
        send(ActionStop.class);
        if (state == STATE_STARTED) position = getCurrentPosition();
        handler.removeCallbacks(tick);
        setState(STATE_STOPPED, StateStopped.class);
    }

    @Override public void release() {
        if (state == STATE_RELEASED) return;
        send(ActionRelease.class);
        if (state == STATE_STARTED) position = getCurrentPosition();
        handler.removeCallbacks(tick);
        setState(STATE_RELEASED, StateReleased.class);
    }

    @Override public void seekTo(long to) {
        ActionSeekTo e = obtain(ActionSeekTo.class);
        e.from = getCurrentPosition();
        e.to = to;
        e.dispatch();
        position = Math.max(0, duration > 0 ? Math.min(to, duration) : to);
        anchorTime = SystemClock.uptimeMillis();
        if (state == STATE_COMPLETED) state = STATE_PAUSED;
        if (state == STATE_STARTED) {
            handler.removeCallbacks(tick);
            tick();
        }
    }

    private void tick() {
        if (state != STATE_STARTED) return;
        long pos = getCurrentPosition();
        InfoProgressUpdate p = obtain(InfoProgressUpdate.class);
        p.currentPosition = pos;
        p.duration = duration;
        p.dispatch();
        if (pos >= duration) {
            if (looping) {
                position = 0;
                anchorTime = SystemClock.uptimeMillis();
            } else {
                position = duration;
                setState(STATE_COMPLETED, StateCompleted.class);
                return;
            }
        }
        handler.postDelayed(tick, PROGRESS_INTERVAL_MS);
    }

    @Override public long getCurrentPosition() {
        if (state != STATE_STARTED) return position;
        return Math.min(duration, position + (long) ((SystemClock.uptimeMillis() - anchorTime) * speed));
    }

    @Override public long getDuration() { return duration; }

    @Override public int getVideoWidth() { return currentTrack == null ? 0 : currentTrack.getVideoWidth(); }

    @Override public int getVideoHeight() { return currentTrack == null ? 0 : currentTrack.getVideoHeight(); }

    @Override public void setLooping(boolean looping) { this.looping = looping; }

    @Override public boolean isLooping() { return looping; }

    @Override public void setSpeed(float speed) {
        ActionSetSpeed e = obtain(ActionSetSpeed.class);
        e.speed = speed;
        e.dispatch();
        position = getCurrentPosition();
        anchorTime = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    @Override public float getSpeed() { return speed; }

    @Override public int getState() { return state; }

    @Override public boolean isPreparing() { return state == STATE_PREPARING; }

    @Override public boolean isPlaying() { return state == STATE_STARTED; }

    @Override public boolean isPaused() { return state == STATE_PAUSED; }

    @Override public boolean isCompleted() { return state == STATE_COMPLETED; }

    @Override public boolean isError() { return state == STATE_ERROR; }

    @Override public boolean isReleased() { return state == STATE_RELEASED; }

    /** The media is loaded whole while preparing, so the player never buffers. */
    @Override public boolean isBuffering() { return false; }

    /** The media is loaded whole while preparing: a prepared source counts as fully buffered. */
    @Override public int getBufferedPercentage() { return isInPlaybackState() ? 100 : 0; }

    @Override public boolean isInPlaybackState() {
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    @Override public List<Track> getTracks(int trackType) {
        return source == null ? Collections.emptyList() : source.getTracks(trackType);
    }

    @Override public Track getCurrentTrack(int trackType) { return trackType == Track.TRACK_TYPE_VIDEO ? currentTrack : null; }

    @Override public Track getSelectedTrack(int trackType) { return getCurrentTrack(trackType); }

    @Override public void selectTrack(int trackType, Track track) {
        if (trackType != Track.TRACK_TYPE_VIDEO || track == currentTrack) return;
        InfoTrackWillChange will = obtain(InfoTrackWillChange.class);
        will.trackType = trackType;
        will.current = currentTrack;
        will.target = track;
        will.dispatch();
        InfoTrackChanged changed = obtain(InfoTrackChanged.class);
        changed.trackType = trackType;
        changed.pre = currentTrack;
        currentTrack = track;
        changed.current = track;
        engine.update(source.getMediaId(), track, (int) duration);
        changed.dispatch();
    }

    @Override public void selectTrackAuto() {
        Track t = autoTrack(getTracks(Track.TRACK_TYPE_VIDEO));
        if (t != null) selectTrack(Track.TRACK_TYPE_VIDEO, t);
    }

    @Override public List<Subtitle> getSubtitles() {
        List<Subtitle> s = source == null ? null : source.getSubtitles();
        return s == null ? Collections.emptyList() : s;
    }

    @Override public Subtitle getCurrentSubtitle() { return currentSubtitle; }

    @Override public Subtitle getSelectedSubtitle() { return currentSubtitle; }

    @Override public void selectSubtitle(Subtitle subtitle) {
        if (subtitle == currentSubtitle) return;
        InfoSubtitleWillChange will = obtain(InfoSubtitleWillChange.class);
        will.current = currentSubtitle;
        will.target = subtitle;
        will.dispatch();
        InfoSubtitleChanged changed = obtain(InfoSubtitleChanged.class);
        changed.pre = currentSubtitle;
        currentSubtitle = subtitle;
        changed.current = subtitle;
        changed.dispatch();
    }

    @Override public void setSubtitleEnabled(boolean enabled) {
        if (subtitleEnabled == enabled) return;
        subtitleEnabled = enabled;
        InfoSubtitleStateChanged e = obtain(InfoSubtitleStateChanged.class);
        e.enabled = enabled;
        e.dispatch();
    }

    @Override public boolean isSubtitleEnabled() { return subtitleEnabled; }
}
