/*
 * Holds typed references to the views of layout pv_detail: a LinearLayout root, two
 * PvGearSelectView children and TextView children for the rest. Both inflate overloads turn the
 * layout resource into a view tree and hand its root to bind. bind looks up every child id in
 * field order and only then calls the private constructor, so any instance that exists has all of
 * its fields set. A caller that already holds an inflated pv_detail tree calls bind directly and
 * skips inflation. Apart from these final references, nothing here keeps state.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.incentive.web.business.PvGearSelectView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_detail, whose root is a LinearLayout.
 */
public final class PvDetailBinding implements ViewBinding {
    /**
     * Private and reached only through getRoot; it is the very object bind received, cast to
     * LinearLayout.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvCycleUnit;
    @NonNull public final TextView pvTvOriginalPrice;
    @NonNull public final TextView pvTvPrice;
    @NonNull public final TextView pvThirdEqualPriceLayout;
    @NonNull public final TextView pvTvThirdEqualPrice;
    @NonNull public final TextView pvTvCycleDesc;
    /**
     * pvSelectEffect and selectedAnimView come from two different ids of the same PvGearSelectView
     * type, so they are separate view instances and changing one leaves the other untouched.
     */
    @NonNull public final PvGearSelectView pvSelectEffect;
    @NonNull public final TextView pvTvSubDesc;
    @NonNull public final PvGearSelectView selectedAnimView;

    /**
     * Only bind calls this, and only after every lookup has succeeded, which is why no field can
     * be null.
     */
    private PvDetailBinding(@NonNull LinearLayout root,@NonNull TextView pvTvCycleUnit,@NonNull TextView pvTvOriginalPrice,@NonNull TextView pvTvPrice,@NonNull TextView pvThirdEqualPriceLayout,@NonNull TextView pvTvThirdEqualPrice,@NonNull TextView pvTvCycleDesc,@NonNull PvGearSelectView pvSelectEffect,@NonNull TextView pvTvSubDesc,@NonNull PvGearSelectView selectedAnimView) {
        this.root = root;
        this.pvTvCycleUnit = pvTvCycleUnit;
        this.pvTvOriginalPrice = pvTvOriginalPrice;
        this.pvTvPrice = pvTvPrice;
        this.pvThirdEqualPriceLayout = pvThirdEqualPriceLayout;
        this.pvTvThirdEqualPrice = pvTvThirdEqualPrice;
        this.pvTvCycleDesc = pvTvCycleDesc;
        this.pvSelectEffect = pvSelectEffect;
        this.pvTvSubDesc = pvTvSubDesc;
        this.selectedAnimView = selectedAnimView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvDetailBinding bind(@NonNull View rootView) {
        // The single id variable is reassigned before each lookup so that the error branch
        // resolves the name of the id that just failed. For example, if pvTvCycleUnit and
        // pvTvOriginalPrice are found but pvTvPrice is not, the third check throws and the message
        // ends with the full resource name of pvTvPrice.
        int id = R.id.pvTvCycleUnit;
        // The search runs beneath rootView. The result is cast to TextView at this assignment, so
        // a view with this id that is of an unrelated class throws ClassCastException here rather
        // than yielding null.
        TextView pvTvCycleUnit = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCycleUnit == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvOriginalPrice;
        TextView pvTvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvOriginalPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPrice;
        TextView pvTvPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvThirdEqualPriceLayout;
        TextView pvThirdEqualPriceLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdEqualPriceLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvThirdEqualPrice;
        TextView pvTvThirdEqualPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvThirdEqualPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCycleDesc;
        TextView pvTvCycleDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCycleDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSelectEffect;
        // The target type switches to PvGearSelectView. The same rules hold: an absent view throws
        // NullPointerException and a view of another class throws ClassCastException.
        PvGearSelectView pvSelectEffect = ViewBindings.findChildViewById(rootView, id);
        if (pvSelectEffect == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSubDesc;
        TextView pvTvSubDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSubDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.selectedAnimView;
        PvGearSelectView selectedAnimView = ViewBindings.findChildViewById(rootView, id);
        if (selectedAnimView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // rootView itself must be a LinearLayout. Any other root type throws ClassCastException,
        // and it does so only after all nine lookups have passed.
        return new PvDetailBinding((LinearLayout) rootView, pvTvCycleUnit, pvTvOriginalPrice, pvTvPrice, pvThirdEqualPriceLayout, pvTvThirdEqualPrice, pvTvCycleDesc, pvSelectEffect, pvTvSubDesc, selectedAnimView);
    }

    /**
     * Inflates with no parent. The root's layout_ attributes then have no ViewGroup to build
     * layout params from, and the view stays detached until the caller adds it somewhere.
     */
    @NonNull
    public static PvDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvDetailBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToParent is never passed to the inflater, because with true the inflater returns
        // parent instead of the new root. parent is still passed so the root gets matching layout
        // params, and attaching is done by hand below.
        View root = inflater.inflate(R.layout.pv_detail, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the optional attach; in both branches it receives the freshly inflated
        // root, not parent.
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Narrows the ViewBinding return type to LinearLayout, so callers need no cast to use
        // linear-layout methods.
        return root;
    }
}
