package app.flowstate;

import androidx.compose.animation.core.Animatable;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PlayerHost;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.SeriesDetailDialogKt;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

/**
 * Binds the Animatable, scope, both offsets, finish callback, host and states for
 * animateSeriesDetailOffset. The start and end offsets are copied as floats at construction, so
 * later changes to their sources are not seen.
 */
public final class SeriesDetailAnimationLambda implements Function0 {

    public final Animatable offset;
    public final CoroutineScope scope;
    public final float startOffset;
    public final float endOffset;
    public final Function0 onFinish;
    public final PlayerHost host;
    public final State state;
    public final MutableState flag;

    public SeriesDetailAnimationLambda(Animatable offset, CoroutineScope scope, float startOffset,
                                       float endOffset, Function0 onFinish, PlayerHost host,
                                       State state, MutableState flag) {
        this.offset = offset;
        this.scope = scope;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.onFinish = onFinish;
        this.host = host;
        this.state = state;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        return SeriesDetailDialogKt.animateSeriesDetailOffset(offset, scope, startOffset, endOffset, onFinish, host,
                state, flag);
    }
}
