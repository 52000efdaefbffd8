package app.flowstate;

import app.player.compose.PlayerControls;

import androidx.compose.foundation.pager.PagerState;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.LordeRexPlayerUIKt;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

import app.unlock.PvLordeRexEpisodeVodUI;

/**
 * Forwards the captured pager state, index, controls, view model, episode and scope to
 * pagerScrollTo. The index is fixed at construction, so each index needs its own instance.
 */
public final class LordeRexPagerLambda implements Function0 {

    public final PagerState pagerState;
    public final int index;
    public final PlayerControls controls;
    public final PvLordeRexPlayerViewModel viewModel;
    public final PvLordeRexEpisodeVodUI episodeVodUI;
    public final CoroutineScope scope;

    public LordeRexPagerLambda(PagerState pagerState, int index, PlayerControls controls,
                                  PvLordeRexPlayerViewModel viewModel, PvLordeRexEpisodeVodUI episodeVodUI,
                                  CoroutineScope scope) {
        this.pagerState = pagerState;
        this.index = index;
        this.controls = controls;
        this.viewModel = viewModel;
        this.episodeVodUI = episodeVodUI;
        this.scope = scope;
    }

    @Override
    public final Object invoke() {
        return LordeRexPlayerUIKt.pagerScrollTo(pagerState, index, controls, viewModel,
                episodeVodUI, scope);
    }
}
