package app.flowstate;

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PlayerHost;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.SeriesDetailDialogKt;

import kotlin.jvm.functions.Function0;

import app.track.Trackable;

/**
 * Forwards both captured PvLordeRex values, the trackable, host and index to SeriesDetailItem
 * on each invoke. series and currentSeries are separate slots and must keep their order.
 */
public final class SeriesDetailPopupLambda implements Function0 {

    public final PvLordeRex series;
    public final Trackable trackable;
    public final PlayerHost host;
    public final int index;
    public final PvLordeRex currentSeries;

    public SeriesDetailPopupLambda(PvLordeRex series, Trackable trackable,
                                   PlayerHost host, int index, PvLordeRex currentSeries) {
        this.series = series;
        this.trackable = trackable;
        this.host = host;
        this.index = index;
        this.currentSeries = currentSeries;
    }

    @Override
    public final Object invoke() {
        return SeriesDetailDialogKt.SeriesDetailItem(series, trackable, host, index, currentSeries);
    }
}
