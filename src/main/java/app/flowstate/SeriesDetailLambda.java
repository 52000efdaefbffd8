package app.flowstate;

import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PlayerHost;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.SeriesDetailDialogKt;

import app.track.Trackable;

import kotlin.jvm.functions.Function0;

/**
 * Captures its arguments at construction and forwards them to closeSeriesDetail on invoke. Later
 * changes need a new instance, and argument order must match the callee.
 */
public final class SeriesDetailLambda implements Function0 {

    public final Trackable trackable;
    public final PvLordeRex series;
    public final int index;
    public final PlayerHost host;
    public final Function0 callback;

    public SeriesDetailLambda(Trackable trackable, PvLordeRex series, int index, PlayerHost host, Function0 callback) {
        this.trackable = trackable;
        this.series = series;
        this.index = index;
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        return SeriesDetailDialogKt.closeSeriesDetail(trackable, series, index, host, callback);
    }
}
