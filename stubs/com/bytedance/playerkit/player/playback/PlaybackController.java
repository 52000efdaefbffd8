// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.playback.PlaybackController (not served here):
// joins a VideoView with a player for the view's data source, starts/pauses/stops it and passes every player event,
// plus its own playback events, to its playback listeners.
package com.bytedance.playerkit.player.playback;

import android.os.Looper;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.playback.event.ActionStartPlayback;
import com.bytedance.playerkit.player.playback.event.ActionStopPlayback;
import com.bytedance.playerkit.player.playback.event.StateBindPlayer;
import com.bytedance.playerkit.player.playback.event.StateUnbindPlayer;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.volcengine.VolcPlayer;
import com.bytedance.playerkit.utils.event.Dispatcher;

public class PlaybackController {
    private final Dispatcher dispatcher = new Dispatcher(Looper.getMainLooper());
    private final Dispatcher.EventListener forward = dispatcher::dispatchEvent;
    private VideoView videoView;
    private Player player;

    public void addPlaybackListener(Dispatcher.EventListener listener) { dispatcher.addEventListener(listener); }

    public void removePlaybackListener(Dispatcher.EventListener listener) { dispatcher.removeEventListener(listener); }

    public VideoView videoView() { return videoView; }

    public Player player() { return player; }

    public void bind(VideoView view) {
        if (videoView == view) return;
        if (videoView != null) unbind();
        videoView = view;
        if (view != null) view.bindController(this);
    }

    public void unbind() {
        unbindPlayer();
        VideoView view = videoView;
        videoView = null;
        if (view != null) view.unbindController(this);
    }

    public void unbindPlayer() {
        Player p = player;
        if (p == null) return;
        player = null;
        p.removePlayerListener(forward);
        StateUnbindPlayer e = dispatcher.obtain(StateUnbindPlayer.class, this);
        e.player = p;
        e.dispatch();
    }

    public void startPlayback() {
        MediaSource source = videoView == null ? null : videoView.getDataSource();
        if (source == null) return;
        dispatcher.obtain(ActionStartPlayback.class, this).dispatch();
        if (player != null && (player.getDataSource() != source || player.isError() || player.isReleased())) {
            player.release();
            unbindPlayer();
        }
        if (player == null) {
            VolcPlayer p = new VolcPlayer();
            player = p;
            p.addPlayerListener(forward);
            StateBindPlayer e = dispatcher.obtain(StateBindPlayer.class, this);
            e.player = p;
            e.dispatch();
            p.setSurface(videoView.surface());
            p.setStartWhenPrepared(true);
            p.prepare(source);
        } else {
            player.start();
        }
    }

    public void pausePlayback() {
        if (player != null) player.pause();
    }

    public void stopPlayback() {
        dispatcher.obtain(ActionStopPlayback.class, this).dispatch();
        if (player == null) return;
        player.stop();
        player.release();
        unbindPlayer();
    }
}
