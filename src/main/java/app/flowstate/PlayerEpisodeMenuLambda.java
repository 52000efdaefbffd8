package app.flowstate;

import androidx.compose.foundation.pager.PagerState;
import androidx.compose.runtime.MutableIntState;

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PlayerEpisodeMenuUIKt;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

import app.unlock.SelectionEpisodeUI;

/**
 * Selection callback: the captured view model, series, scope, tracker, episode list, pager state
 * and page state go to invokeEpisodeSelected together with the item passed in.
 */
public final class PlayerEpisodeMenuLambda implements Function1 {

    public final PvLordeRexPlayerViewModel viewModel;
    public final PvLordeRex series;
    public final CoroutineScope scope;
    public final SelectionPageTracker tracker;
    public final List episodes;
    public final PagerState pagerState;
    public final MutableIntState pageState;

    public PlayerEpisodeMenuLambda(PvLordeRexPlayerViewModel viewModel, PvLordeRex series,
                                   CoroutineScope scope, SelectionPageTracker tracker,
                                   List episodes, PagerState pagerState, MutableIntState pageState) {
        this.viewModel = viewModel;
        this.series = series;
        this.scope = scope;
        this.tracker = tracker;
        this.episodes = episodes;
        this.pagerState = pagerState;
        this.pageState = pageState;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a SelectionEpisodeUI or null; any other type throws
        // ClassCastException.
        return PlayerEpisodeMenuUIKt.invokeEpisodeSelected(viewModel, series, scope, tracker, episodes, pagerState, pageState, (SelectionEpisodeUI) obj);
    }
}
