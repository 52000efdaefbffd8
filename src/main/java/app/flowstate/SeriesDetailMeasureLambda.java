package app.flowstate;

import androidx.compose.foundation.pager.PagerState;
import androidx.compose.ui.layout.SubcomposeMeasureScope;
import androidx.compose.ui.unit.Constraints;
import androidx.compose.ui.unit.Density;

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PlayerHost;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.SeriesDetailDialogKt;
import com.torbedor.read.welriria.ixdatra.feed.impl.viewmodel.PvLordeRexInteractionViewModel;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument measure callback: the fourteen captured values plus the measure scope and
 * constraints are handed to SeriesDetailMeasure. The captured flags and index are fixed, so a
 * change in any of them needs a new instance.
 */
public final class SeriesDetailMeasureLambda implements Function2 {

    public final boolean showing;
    public final PlayerHost host;
    public final boolean allowSwipe;
    public final boolean showTip;
    public final List episodes;
    public final PvLordeRex series;
    public final PvLordeRexInteractionViewModel interactionViewModel;
    public final PagerState pagerState;
    public final Density density;
    public final int index;
    public final Function0 onClose;
    public final Function1 onSelect;
    public final Function0 onBack;
    public final Function1 onToggle;

    public SeriesDetailMeasureLambda(boolean showing, PlayerHost host, boolean allowSwipe,
                                     boolean showTip, List episodes, PvLordeRex series,
                                     PvLordeRexInteractionViewModel interactionViewModel,
                                     PagerState pagerState, Density density, int index,
                                     Function0 onClose, Function1 onSelect, Function0 onBack,
                                     Function1 onToggle) {
        this.showing = showing;
        this.host = host;
        this.allowSwipe = allowSwipe;
        this.showTip = showTip;
        this.episodes = episodes;
        this.series = series;
        this.interactionViewModel = interactionViewModel;
        this.pagerState = pagerState;
        this.density = density;
        this.index = index;
        this.onClose = onClose;
        this.onSelect = onSelect;
        this.onBack = onBack;
        this.onToggle = onToggle;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Captured values go out in constructor order, so reordering fields or parameters must be
        // mirrored in the callee. Arguments of the wrong type throw ClassCastException.
        return SeriesDetailDialogKt.SeriesDetailMeasure(showing, host, allowSwipe, showTip, episodes,
                series, interactionViewModel, pagerState, density, index, onClose, onSelect,
                onBack, onToggle, (SubcomposeMeasureScope) obj, (Constraints) obj2);
    }
}
