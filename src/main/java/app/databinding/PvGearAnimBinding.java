/*
 * Gives typed access to the eight required children of the pv_gear_anim layout. These are a
 * PvChargeLabelView tag, a PvGearSelectView, five text views and a plain selected view. The
 * two-argument inflate inflates the layout against an optional parent and passes its root to bind.
 * bind resolves each child in field order, throws on the first missing id, and builds the binding
 * through the private constructor. getRoot returns the root LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.incentive.web.business.PvChargeLabelView;
import com.torbedor.read.welriria.incentive.web.business.PvGearSelectView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_gear_anim, whose root is a LinearLayout.
 */
public final class PvGearAnimBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Typed as PvChargeLabelView, so a view with this id of any other class fails the cast in
     * bind.
     */
    @NonNull public final PvChargeLabelView tagView;
    @NonNull public final PvGearSelectView animView;
    @NonNull public final TextView coinText;
    @NonNull public final TextView bonusText;
    @NonNull public final TextView priceText;
    @NonNull public final TextView originalPriceText;
    @NonNull public final TextView thirdCurrencyText;
    /**
     * Typed as plain View; only View methods are reachable through it without a cast.
     */
    @NonNull public final View selectedView;

    /**
     * Private, so bind is the only way to obtain an instance, and all eight fields are non-null
     * once it returns.
     */
    private PvGearAnimBinding(@NonNull LinearLayout root,@NonNull PvChargeLabelView tagView,@NonNull PvGearSelectView animView,@NonNull TextView coinText,@NonNull TextView bonusText,@NonNull TextView priceText,@NonNull TextView originalPriceText,@NonNull TextView thirdCurrencyText,@NonNull View selectedView) {
        this.root = root;
        this.tagView = tagView;
        this.animView = animView;
        this.coinText = coinText;
        this.bonusText = bonusText;
        this.priceText = priceText;
        this.originalPriceText = originalPriceText;
        this.thirdCurrencyText = thirdCurrencyText;
        this.selectedView = selectedView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvGearAnimBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so the exception names the view that was missing;
        // with tagView absent the message ends in "id/tagView" and no later view is checked.
        int id = R.id.tagView;
        // The generic result is cast on assignment, so a view found under this id but of a
        // different class throws ClassCastException instead.
        PvChargeLabelView tagView = ViewBindings.findChildViewById(rootView, id);
        if (tagView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.animView;
        PvGearSelectView animView = ViewBindings.findChildViewById(rootView, id);
        if (animView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.coinText;
        TextView coinText = ViewBindings.findChildViewById(rootView, id);
        if (coinText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.bonusText;
        TextView bonusText = ViewBindings.findChildViewById(rootView, id);
        if (bonusText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.priceText;
        TextView priceText = ViewBindings.findChildViewById(rootView, id);
        if (priceText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.originalPriceText;
        TextView originalPriceText = ViewBindings.findChildViewById(rootView, id);
        if (originalPriceText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.thirdCurrencyText;
        TextView thirdCurrencyText = ViewBindings.findChildViewById(rootView, id);
        if (thirdCurrencyText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.selectedView;
        View selectedView = ViewBindings.findChildViewById(rootView, id);
        if (selectedView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root is cast to LinearLayout only after all eight children are found; any other root
        // type throws ClassCastException here.
        return new PvGearAnimBinding((LinearLayout) rootView, tagView, animView, coinText, bonusText, priceText, originalPriceText, thirdCurrencyText, selectedView);
    }

    @NonNull
    public static PvGearAnimBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent no layout params are generated for the root, and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvGearAnimBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // false makes inflate return the layout root itself; the parent is used only to create the
        // root's layout params.
        View root = inflater.inflate(R.layout.pv_gear_anim, parent, false);
        if (attachToParent) {
            // attachToParent true with a null parent throws NullPointerException at addView, and
            // the view is added before bind runs its checks.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
