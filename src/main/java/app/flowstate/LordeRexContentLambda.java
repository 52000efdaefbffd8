package app.flowstate;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.LordeRexPlayerUIKt;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

import app.unlock.PvLordeRexEpisodeVodUI;

/**
 * Invoking calls downloadAction with the view model, view, episode, ImmerseState, context, scope,
 * lifecycle owner and PipController captured at construction. Nothing is recomputed between calls,
 * so the same inputs go out each time; argument order must match the callee's parameters.
 */
public final class LordeRexContentLambda implements Function0 {

    public final PvLordeRexPlayerViewModel viewModel;
    public final View view;
    public final PvLordeRexEpisodeVodUI episodeVodUI;
    public final ImmerseState immerseState;
    public final Context context;
    public final CoroutineScope scope;
    public final LifecycleOwner lifecycleOwner;
    public final PipController pipController;

    public LordeRexContentLambda(PvLordeRexPlayerViewModel viewModel, View view,
                                    PvLordeRexEpisodeVodUI episodeVodUI, ImmerseState immerseState,
                                    Context context, CoroutineScope scope,
                                    LifecycleOwner lifecycleOwner, PipController pipController) {
        this.viewModel = viewModel;
        this.view = view;
        this.episodeVodUI = episodeVodUI;
        this.immerseState = immerseState;
        this.context = context;
        this.scope = scope;
        this.lifecycleOwner = lifecycleOwner;
        this.pipController = pipController;
    }

    @Override
    public final Object invoke() {
        return LordeRexPlayerUIKt.downloadAction(viewModel, view, episodeVodUI, immerseState,
                context, scope, lifecycleOwner, pipController);
    }
}
