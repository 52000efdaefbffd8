package app.flowstate;

import android.content.Context;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.LordeRexPlayerUIKt;

import kotlin.jvm.functions.Function0;

import app.player.compose.PlayerControls;
import playtime.PvDurationTracker;
import app.unlock.PvLordeRexEpisodeVodUI;

/**
 * Invoking calls onVideoAction with the enabled flag, view model, index, episode,
 * PvDurationTracker, PipController, context and controls captured at construction. The flag and
 * index are copied values, so toggling enabled or using another index requires building a new
 * instance.
 */
public final class LordeRexToolbarLambda implements Function0 {

    public final boolean enabled;
    public final PvLordeRexPlayerViewModel viewModel;
    public final int index;
    public final PvLordeRexEpisodeVodUI episodeVodUI;
    public final PvDurationTracker tracker;
    public final PipController pipController;
    public final Context context;
    public final PlayerControls controls;

    public LordeRexToolbarLambda(boolean enabled, PvLordeRexPlayerViewModel viewModel,
                                    int index, PvLordeRexEpisodeVodUI episodeVodUI,
                                    PvDurationTracker tracker, PipController pipController,
                                    Context context, PlayerControls controls) {
        this.enabled = enabled;
        this.viewModel = viewModel;
        this.index = index;
        this.episodeVodUI = episodeVodUI;
        this.tracker = tracker;
        this.pipController = pipController;
        this.context = context;
        this.controls = controls;
    }

    @Override
    public final Object invoke() {
        return LordeRexPlayerUIKt.onVideoAction(enabled, viewModel, index, episodeVodUI, tracker,
                pipController, context, controls);
    }
}
