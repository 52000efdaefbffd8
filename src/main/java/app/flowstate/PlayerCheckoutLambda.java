package app.flowstate;

import android.content.Context;
import android.view.View;

import androidx.compose.runtime.MutableState;

import com.torbedor.read.welriria.incentive.api.model.PvCheckoutGear;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PlayerUnlockUIKt;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.CoroutineScope;

import app.unlock.LordeRexFeeTemplateUI;

/**
 * Invoking calls startCheckout with the view model, view, fee template, context, PvCheckoutGear,
 * scope, state and three-argument callback captured at construction. The gear is fixed per
 * instance, so each gear needs its own lambda; argument order must match the callee.
 */
public final class PlayerCheckoutLambda implements Function0 {

    public final PvLordeRexPlayerViewModel viewModel;
    public final View view;
    public final LordeRexFeeTemplateUI feeTemplate;
    public final Context context;
    public final PvCheckoutGear gear;
    public final CoroutineScope scope;
    public final MutableState state;
    public final Function3 callback;

    public PlayerCheckoutLambda(PvLordeRexPlayerViewModel viewModel, View view,
                                LordeRexFeeTemplateUI feeTemplate, Context context,
                                PvCheckoutGear gear, CoroutineScope scope, MutableState state,
                                Function3 callback) {
        this.viewModel = viewModel;
        this.view = view;
        this.feeTemplate = feeTemplate;
        this.context = context;
        this.gear = gear;
        this.scope = scope;
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        return PlayerUnlockUIKt.startCheckout(viewModel, view, feeTemplate, context, gear, scope, state,
                callback);
    }
}
