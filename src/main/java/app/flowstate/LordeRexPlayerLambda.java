package app.flowstate;

import android.view.View;

import androidx.compose.foundation.pager.PagerState;
import androidx.lifecycle.LifecycleOwner;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.PipController;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.LordeRexPlayerUIKt;

import kotlin.jvm.functions.Function0;

/**
 * Holds the view model, pager state, view, lifecycle owner and PipController fixed at
 * construction, and passes them to prepareLordeRex each time it is invoked.
 */
public final class LordeRexPlayerLambda implements Function0 {

    public final PvLordeRexPlayerViewModel viewModel;
    public final PagerState pagerState;
    public final View view;
    public final LifecycleOwner lifecycleOwner;
    public final PipController pipController;

    public LordeRexPlayerLambda(PvLordeRexPlayerViewModel viewModel, PagerState pagerState,
                                   View view, LifecycleOwner lifecycleOwner, PipController pipController) {
        this.viewModel = viewModel;
        this.pagerState = pagerState;
        this.view = view;
        this.lifecycleOwner = lifecycleOwner;
        this.pipController = pipController;
    }

    @Override
    public final Object invoke() {
        return LordeRexPlayerUIKt.prepareLordeRex(viewModel, pagerState, view, lifecycleOwner, pipController);
    }
}
