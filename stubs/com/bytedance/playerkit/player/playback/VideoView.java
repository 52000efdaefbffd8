// Stand-in for Volcengine PlayerKit's com.bytedance.playerkit.player.playback.VideoView (not served here): a frame
// holding the display view (a TextureView), the bound data source and controller, and its listeners.
package com.bytedance.playerkit.player.playback;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.playerkit.player.Player;
import com.bytedance.playerkit.player.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoView extends FrameLayout {
    public interface VideoViewListener {
        default void onVideoViewDisplayViewCreated(View view) { }
        default void onVideoViewDisplayViewChanged(View oldView, View newView) { }
        default void onVideoViewDisplayModeChanged(int oldMode, int newMode) { }
        default void onVideoViewPlaySceneChanged(int oldScene, int newScene) { }
        default void onVideoViewClick(VideoView videoView) { }
        default void onVideoViewBindController(PlaybackController controller) { }
        default void onVideoViewUnbindController(PlaybackController controller) { }
        default void onVideoViewBindDataSource(MediaSource source) { }
        default void onWindowFocusChanged(boolean hasFocus) { }
        default void onSurfaceAvailable(Surface surface, int width, int height) { }
        default void onSurfaceUpdated(Surface surface) { }
        default void onSurfaceSizeChanged(Surface surface, int width, int height) { }
        default void onSurfaceDestroy(Surface surface) { }
        default void onConfigurationChanged(Configuration newConfig) { }
        default void onVideoViewStartPlaybackIntercepted(VideoView videoView, String reason) { }
        default void onVideoViewPausePlaybackIntercepted(VideoView videoView, String reason) { }
        default void onVideoViewStopPlaybackIntercepted(VideoView videoView, String reason) { }

        class Adapter implements VideoViewListener { }
    }

    private final List<VideoViewListener> listeners = new CopyOnWriteArrayList<>();
    private final DisplayModeHelper displayModeHelper = new DisplayModeHelper();
    private PlaybackController controller;
    private MediaSource dataSource;
    private View displayView;
    private Surface surface;
    private int displayMode, playScene;

    public VideoView(Context context) { this(context, null); }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayModeHelper.setContainerView(this);
        setOnClickListener(v -> { for (VideoViewListener l : listeners) l.onVideoViewClick(this); });
    }

    public void addVideoViewListener(VideoViewListener l) { if (!listeners.contains(l)) listeners.add(l); }

    public void removeVideoViewListener(VideoViewListener l) { listeners.remove(l); }

    public PlaybackController controller() { return controller; }

    public Player player() { return controller == null ? null : controller.player(); }

    void bindController(PlaybackController c) {
        if (controller == c) return;
        if (controller != null) controller.unbind();
        controller = c;
        for (VideoViewListener l : listeners) l.onVideoViewBindController(c);
    }

    void unbindController(PlaybackController c) {
        if (controller != c) return;
        controller = null;
        for (VideoViewListener l : listeners) l.onVideoViewUnbindController(c);
    }

    public void bindDataSource(MediaSource source) {
        dataSource = source;
        for (VideoViewListener l : listeners) l.onVideoViewBindDataSource(source);
    }

    public MediaSource getDataSource() { return dataSource; }

    Surface surface() { return surface; }

    public View getDisplayView() { return displayView; }

    /** Only a TextureView display exists here, whatever the type asked for. */
    public void selectDisplayView(int type) {
        if (displayView != null) return;
        TextureView view = new TextureView(getContext());
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                surface = new Surface(st);
                if (player() != null) player().setSurface(surface);
                for (VideoViewListener l : listeners) l.onSurfaceAvailable(surface, w, h);
            }

            @Override public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
                for (VideoViewListener l : listeners) l.onSurfaceSizeChanged(surface, w, h);
            }

            @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                for (VideoViewListener l : listeners) l.onSurfaceDestroy(surface);
                surface = null;
                return true;
            }

            @Override public void onSurfaceTextureUpdated(SurfaceTexture st) {
                for (VideoViewListener l : listeners) l.onSurfaceUpdated(surface);
            }
        });
        displayView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        displayModeHelper.setDisplayView(view);
        for (VideoViewListener l : listeners) l.onVideoViewDisplayViewCreated(view);
    }

    public void setDisplayMode(int mode) {
        int old = displayMode;
        displayMode = mode;
        displayModeHelper.setDisplayMode(mode);
        for (VideoViewListener l : listeners) l.onVideoViewDisplayModeChanged(old, mode);
    }

    public void setPlayScene(int scene) {
        int old = playScene;
        playScene = scene;
        for (VideoViewListener l : listeners) l.onVideoViewPlaySceneChanged(old, scene);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (VideoViewListener l : listeners) l.onWindowFocusChanged(hasFocus);
    }

    @Override protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (VideoViewListener l : listeners) l.onConfigurationChanged(newConfig);
    }
}
