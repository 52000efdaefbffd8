package app.flowstate;

import android.content.Context;
import android.view.View;

import androidx.compose.runtime.MutableState;
import androidx.lifecycle.LifecycleOwner;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PlayerUnlockUIKt;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.compose.player.PvLordeRexPlayerViewModel;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

import app.unlock.LordeRexFeeTemplateUI;

/**
 * One-argument callback that binds the context, view model, fee template, state, scope, lifecycle
 * owner and view once, then forwards them with each call's argument.
 */
public final class PlayerUnlockLambda implements Function1 {

    public final Context context;
    public final PvLordeRexPlayerViewModel viewModel;
    public final LordeRexFeeTemplateUI feeTemplate;
    public final MutableState state;
    public final CoroutineScope scope;
    public final LifecycleOwner lifecycleOwner;
    public final View view;

    public PlayerUnlockLambda(Context context, PvLordeRexPlayerViewModel viewModel,
                              LordeRexFeeTemplateUI feeTemplate, MutableState state,
                              CoroutineScope scope, LifecycleOwner lifecycleOwner, View view) {
        this.context = context;
        this.viewModel = viewModel;
        this.feeTemplate = feeTemplate;
        this.state = state;
        this.scope = scope;
        this.lifecycleOwner = lifecycleOwner;
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be an Integer or null; any other type throws ClassCastException here.
        return PlayerUnlockUIKt.showUnlockDialogWithState(context, viewModel, feeTemplate, state,
                scope, lifecycleOwner, view, (Integer) obj);
    }
}
