/*
 * Gives typed access to the root LinearLayout of an inflated pv_retention_pay tree and to 23 of
 * its child views. inflate builds the tree from R.layout.pv_retention_pay, optionally adds it to a
 * parent, and hands it to bind. Callers holding a tree already can call bind themselves. bind
 * resolves the ids one at a time in field order and constructs the holder only when every one is
 * found with a compatible class, so no public field is null. The fields are final and exposed
 * directly, with no getters except getRoot.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.incentive.web.business.PvPayMethodImageView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_retention_pay, whose root is a LinearLayout.
 */
public final class PvRetentionPayBinding implements ViewBinding {
    /**
     * Filled from the rootView passed to bind through a cast, so the layout's root element must be
     * a LinearLayout or a subclass.
     */
    @NonNull private final LinearLayout root;
    /**
     * Typed as plain View, so the layout may use any view class for this id. The same holds for
     * pvGearBottomView, isFeatureEnabled, pvBenefitSupport and pvBenefitDownload.
     */
    @NonNull public final View pvClose;
    /**
     * The view with this id must be a PvPayMethodImageView or a subclass. Any other class fails
     * the cast inside bind with ClassCastException.
     */
    @NonNull public final PvPayMethodImageView pvPayPaypal;
    @NonNull public final TextView pvTvSubCycleUnit;
    @NonNull public final TextView pvTvCycleDesc;
    @NonNull public final TextView pvTvSubPricePerday;
    @NonNull public final TextView pvThirdEqualPricePerday;
    @NonNull public final TextView pvTvSubPrice;
    @NonNull public final TextView pvTvOriginalPrice;
    @NonNull public final View pvGearBottomView;
    @NonNull public final TextView pvTvCoinAmount;
    @NonNull public final TextView pvTvBonus;
    @NonNull public final TextView pvTvPrice;
    @NonNull public final TextView pvTvThirdPrice;
    @NonNull public final TextView pvTvSubDesc;
    /**
     * The FrameLayout fields, this one together with pvInappLayout and pvSubLayout, accept only
     * FrameLayout or its subclasses for their ids.
     */
    @NonNull public final FrameLayout pvLlVipRightsAb;
    @NonNull public final View isFeatureEnabled;
    @NonNull public final View pvBenefitSupport;
    @NonNull public final ImageView loadPayIcon;
    @NonNull public final FrameLayout pvInappLayout;
    @NonNull public final FrameLayout pvSubLayout;
    @NonNull public final View pvBenefitDownload;
    /**
     * Declared as a TextView, so the view with this id must be a TextView or a subclass, whatever
     * the name suggests.
     */
    @NonNull public final TextView pvThirdEqualPriceLayout;
    @NonNull public final TextView pvThirdEqualPrice;

    /**
     * Private, so the only way to get an instance is bind, which guarantees all 24 arguments are
     * non-null.
     */
    private PvRetentionPayBinding(@NonNull LinearLayout root,@NonNull View pvClose,@NonNull PvPayMethodImageView pvPayPaypal,@NonNull TextView pvTvSubCycleUnit,@NonNull TextView pvTvCycleDesc,@NonNull TextView pvTvSubPricePerday,@NonNull TextView pvThirdEqualPricePerday,@NonNull TextView pvTvSubPrice,@NonNull TextView pvTvOriginalPrice,@NonNull View pvGearBottomView,@NonNull TextView pvTvCoinAmount,@NonNull TextView pvTvBonus,@NonNull TextView pvTvPrice,@NonNull TextView pvTvThirdPrice,@NonNull TextView pvTvSubDesc,@NonNull FrameLayout pvLlVipRightsAb,@NonNull View isFeatureEnabled,@NonNull View pvBenefitSupport,@NonNull ImageView loadPayIcon,@NonNull FrameLayout pvInappLayout,@NonNull FrameLayout pvSubLayout,@NonNull View pvBenefitDownload,@NonNull TextView pvThirdEqualPriceLayout,@NonNull TextView pvThirdEqualPrice) {
        this.root = root;
        this.pvClose = pvClose;
        this.pvPayPaypal = pvPayPaypal;
        this.pvTvSubCycleUnit = pvTvSubCycleUnit;
        this.pvTvCycleDesc = pvTvCycleDesc;
        this.pvTvSubPricePerday = pvTvSubPricePerday;
        this.pvThirdEqualPricePerday = pvThirdEqualPricePerday;
        this.pvTvSubPrice = pvTvSubPrice;
        this.pvTvOriginalPrice = pvTvOriginalPrice;
        this.pvGearBottomView = pvGearBottomView;
        this.pvTvCoinAmount = pvTvCoinAmount;
        this.pvTvBonus = pvTvBonus;
        this.pvTvPrice = pvTvPrice;
        this.pvTvThirdPrice = pvTvThirdPrice;
        this.pvTvSubDesc = pvTvSubDesc;
        this.pvLlVipRightsAb = pvLlVipRightsAb;
        this.isFeatureEnabled = isFeatureEnabled;
        this.pvBenefitSupport = pvBenefitSupport;
        this.loadPayIcon = loadPayIcon;
        this.pvInappLayout = pvInappLayout;
        this.pvSubLayout = pvSubLayout;
        this.pvBenefitDownload = pvBenefitDownload;
        this.pvThirdEqualPriceLayout = pvThirdEqualPriceLayout;
        this.pvThirdEqualPrice = pvThirdEqualPrice;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvRetentionPayBinding bind(@NonNull View rootView) {
        // The id variable is reassigned before each lookup so every failure branch reads the id
        // that has just been tried. With several views missing, only the first in this order is
        // reported, and bind stops there.
        int id = R.id.pvClose;
        // findChildViewById looks only at descendants of rootView, never at rootView itself, so
        // none of these ids may sit on the root element.
        View pvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvPayPaypal;
        // The generic result is cast to the declared type on assignment. A view with this id but
        // an incompatible class throws ClassCastException here rather than reaching the null
        // check.
        PvPayMethodImageView pvPayPaypal = ViewBindings.findChildViewById(rootView, id);
        if (pvPayPaypal == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSubCycleUnit;
        TextView pvTvSubCycleUnit = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSubCycleUnit == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCycleDesc;
        TextView pvTvCycleDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCycleDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSubPricePerday;
        TextView pvTvSubPricePerday = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSubPricePerday == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvThirdEqualPricePerday;
        TextView pvThirdEqualPricePerday = ViewBindings.findChildViewById(rootView, id);
        // Each check is independent: a view found earlier does not help a later one, and an
        // exception at any step discards all views resolved so far.
        if (pvThirdEqualPricePerday == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSubPrice;
        TextView pvTvSubPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSubPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvOriginalPrice;
        TextView pvTvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvOriginalPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvGearBottomView;
        View pvGearBottomView = ViewBindings.findChildViewById(rootView, id);
        if (pvGearBottomView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCoinAmount;
        TextView pvTvCoinAmount = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCoinAmount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvBonus;
        TextView pvTvBonus = ViewBindings.findChildViewById(rootView, id);
        if (pvTvBonus == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPrice;
        TextView pvTvPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvThirdPrice;
        TextView pvTvThirdPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvThirdPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSubDesc;
        TextView pvTvSubDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSubDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLlVipRightsAb;
        FrameLayout pvLlVipRightsAb = ViewBindings.findChildViewById(rootView, id);
        if (pvLlVipRightsAb == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Looked up like the others. It is a View reference, not a flag, so nothing here reads any
        // enabled state from it.
        id = R.id.isFeatureEnabled;
        View isFeatureEnabled = ViewBindings.findChildViewById(rootView, id);
        if (isFeatureEnabled == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBenefitSupport;
        View pvBenefitSupport = ViewBindings.findChildViewById(rootView, id);
        if (pvBenefitSupport == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.loadPayIcon;
        ImageView loadPayIcon = ViewBindings.findChildViewById(rootView, id);
        if (loadPayIcon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvInappLayout;
        FrameLayout pvInappLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvInappLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubLayout;
        FrameLayout pvSubLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvSubLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBenefitDownload;
        View pvBenefitDownload = ViewBindings.findChildViewById(rootView, id);
        if (pvBenefitDownload == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // A view with this id must be a TextView or a subclass to pass the assignment cast.
        id = R.id.pvThirdEqualPriceLayout;
        TextView pvThirdEqualPriceLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdEqualPriceLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The last lookup. Reaching the constructor call below means all 23 children were found
        // under rootView.
        id = R.id.pvThirdEqualPrice;
        TextView pvThirdEqualPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdEqualPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast to LinearLayout comes after all child lookups, so a missing child is reported
        // before a wrong root type would be.
        return new PvRetentionPayBinding((LinearLayout) rootView, pvClose, pvPayPaypal, pvTvSubCycleUnit, pvTvCycleDesc, pvTvSubPricePerday, pvThirdEqualPricePerday, pvTvSubPrice, pvTvOriginalPrice, pvGearBottomView, pvTvCoinAmount, pvTvBonus, pvTvPrice, pvTvThirdPrice, pvTvSubDesc, pvLlVipRightsAb, isFeatureEnabled, pvBenefitSupport, loadPayIcon, pvInappLayout, pvSubLayout, pvBenefitDownload, pvThirdEqualPriceLayout, pvThirdEqualPrice);
    }

    @NonNull
    public static PvRetentionPayBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the inflated root gets no container LayoutParams and is left
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvRetentionPayBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is always false, so a non-null parent only contributes LayoutParams and the
        // value returned is the layout's own root, the one bind needs.
        View root = inflater.inflate(R.layout.pv_retention_pay, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true, otherwise
            // NullPointerException is thrown after inflation has already happened.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // The same root LinearLayout that bind cast from rootView. The tree may or may not be
        // attached to a parent, depending on how inflate was called.
        return root;
    }
}
