package app.flowstate;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.LordeRexPlayerUIKt;

import kotlin.jvm.functions.Function0;

import app.request.PvLordeRexOption;
import app.unlock.PvLordeRexEpisodeVodUI;

/**
 * Binds the view model, view, lifecycle owner, episode, option, context and PipController once,
 * then passes them to launchPlayerEffects on every invoke. Captured values never update, so new
 * inputs need a new instance; argument order must match the callee.
 */
public final class LordeRexActionLambda implements Function0 {

    public final PvLordeRexPlayerViewModel viewModel;
    public final View view;
    public final LifecycleOwner lifecycleOwner;
    public final PvLordeRexEpisodeVodUI episodeVodUI;
    public final PvLordeRexOption option;
    public final Context context;
    public final PipController pipController;

    public LordeRexActionLambda(PvLordeRexPlayerViewModel viewModel, View view,
                                   LifecycleOwner lifecycleOwner, PvLordeRexEpisodeVodUI episodeVodUI,
                                   PvLordeRexOption option, Context context, PipController pipController) {
        this.viewModel = viewModel;
        this.view = view;
        this.lifecycleOwner = lifecycleOwner;
        this.episodeVodUI = episodeVodUI;
        this.option = option;
        this.context = context;
        this.pipController = pipController;
    }

    @Override
    public final Object invoke() {
        return LordeRexPlayerUIKt.launchPlayerEffects(viewModel, view, lifecycleOwner, episodeVodUI,
                option, context, pipController);
    }
}
