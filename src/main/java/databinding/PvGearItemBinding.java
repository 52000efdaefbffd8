/*
 * Binds layout pv_gear_item to a LinearLayout root and eighteen typed children. Besides plain
 * TextViews and ImageViews, these include a FrameLayout, two untyped Views, two PvGearSelectView
 * instances, a Lottie LottieAnimationView and a PvChargeLabelView. inflate builds the view tree,
 * and bind resolves each id in declaration order, throwing at the first one that is absent. Only
 * when every id is present does the private constructor store the views in final fields. Callers
 * then read views through these fields, and the root through getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.incentive.web.business.PvGearSelectView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.read.welriria.incentive.web.business.PvChargeLabelView;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_gear_item, whose root is a LinearLayout.
 */
public final class PvGearItemBinding implements ViewBinding {
    /**
     * Private, exposed only through getRoot; it is the same object bind was handed, cast to
     * LinearLayout.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView linContent;
    @NonNull public final FrameLayout pvLlVipRightsAb;
    /**
     * pvBenefitsKefu and pvBenefitsDownload are typed as bare View. Callers get only View methods
     * from them, and any view class placed under these ids satisfies bind.
     */
    @NonNull public final View pvBenefitsKefu;
    @NonNull public final View pvBenefitsDownload;
    @NonNull public final TextView pvTvCycleUnit;
    @NonNull public final TextView pvTvOriginalPrice;
    @NonNull public final TextView priceView;
    @NonNull public final TextView pvThirdEqualPriceLayout;
    @NonNull public final TextView thirdCurrencyPriceView;
    @NonNull public final TextView pvThirdEqualPricePerday;
    @NonNull public final TextView pvTvPricePerday;
    @NonNull public final TextView pvTvCycleDesc;
    /**
     * lavSelected and pvAnim are both PvGearSelectView but come from separate ids, so they are two
     * distinct instances.
     */
    @NonNull public final PvGearSelectView lavSelected;
    /**
     * The only field typed as LottieAnimationView. The view at this id must be that class or a
     * subclass, or bind fails on the cast.
     */
    @NonNull public final LottieAnimationView pvLavHand;
    /**
     * Typed as PvChargeLabelView, not TextView. A plain TextView left at this id in the layout
     * would throw ClassCastException during bind.
     */
    @NonNull public final PvChargeLabelView pvTvTag;
    @NonNull public final ImageView pvIvTag;
    @NonNull public final ImageView pvIvTagRetain;
    @NonNull public final PvGearSelectView pvAnim;

    /**
     * Called only from bind, once all eighteen children have been found. Many parameters share the
     * type TextView, so the call in bind must keep exactly this order, or views would be stored in
     * the wrong fields without any compile error.
     */
    private PvGearItemBinding(@NonNull LinearLayout root,@NonNull TextView linContent,@NonNull FrameLayout pvLlVipRightsAb,@NonNull View pvBenefitsKefu,@NonNull View pvBenefitsDownload,@NonNull TextView pvTvCycleUnit,@NonNull TextView pvTvOriginalPrice,@NonNull TextView priceView,@NonNull TextView pvThirdEqualPriceLayout,@NonNull TextView thirdCurrencyPriceView,@NonNull TextView pvThirdEqualPricePerday,@NonNull TextView pvTvPricePerday,@NonNull TextView pvTvCycleDesc,@NonNull PvGearSelectView lavSelected,@NonNull LottieAnimationView pvLavHand,@NonNull PvChargeLabelView pvTvTag,@NonNull ImageView pvIvTag,@NonNull ImageView pvIvTagRetain,@NonNull PvGearSelectView pvAnim) {
        this.root = root;
        this.linContent = linContent;
        this.pvLlVipRightsAb = pvLlVipRightsAb;
        this.pvBenefitsKefu = pvBenefitsKefu;
        this.pvBenefitsDownload = pvBenefitsDownload;
        this.pvTvCycleUnit = pvTvCycleUnit;
        this.pvTvOriginalPrice = pvTvOriginalPrice;
        this.priceView = priceView;
        this.pvThirdEqualPriceLayout = pvThirdEqualPriceLayout;
        this.thirdCurrencyPriceView = thirdCurrencyPriceView;
        this.pvThirdEqualPricePerday = pvThirdEqualPricePerday;
        this.pvTvPricePerday = pvTvPricePerday;
        this.pvTvCycleDesc = pvTvCycleDesc;
        this.lavSelected = lavSelected;
        this.pvLavHand = pvLavHand;
        this.pvTvTag = pvTvTag;
        this.pvIvTag = pvIvTag;
        this.pvIvTagRetain = pvIvTagRetain;
        this.pvAnim = pvAnim;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvGearItemBinding bind(@NonNull View rootView) {
        // Each step reuses id so that a failure reports the id being checked. For example, with
        // linContent and pvLlVipRightsAb present but pvBenefitsKefu absent, the third check throws
        // and names pvBenefitsKefu; the fourteen later lookups never run.
        int id = R.id.linContent;
        // The search covers views beneath rootView, and the generic result is cast to TextView at
        // this assignment. A missing view gives null; a view of an incompatible class throws
        // ClassCastException instead.
        TextView linContent = ViewBindings.findChildViewById(rootView, id);
        if (linContent == null) {
            // Resolves the numeric id back to its full resource name, only on this failing path,
            // so the exception text is readable.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLlVipRightsAb;
        FrameLayout pvLlVipRightsAb = ViewBindings.findChildViewById(rootView, id);
        if (pvLlVipRightsAb == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBenefitsKefu;
        // With View as the target type no cast can fail, so this check guards against absence
        // alone.
        View pvBenefitsKefu = ViewBindings.findChildViewById(rootView, id);
        if (pvBenefitsKefu == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBenefitsDownload;
        View pvBenefitsDownload = ViewBindings.findChildViewById(rootView, id);
        if (pvBenefitsDownload == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCycleUnit;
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
        id = R.id.priceView;
        TextView priceView = ViewBindings.findChildViewById(rootView, id);
        if (priceView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvThirdEqualPriceLayout;
        TextView pvThirdEqualPriceLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdEqualPriceLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.thirdCurrencyPriceView;
        TextView thirdCurrencyPriceView = ViewBindings.findChildViewById(rootView, id);
        if (thirdCurrencyPriceView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvThirdEqualPricePerday;
        TextView pvThirdEqualPricePerday = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdEqualPricePerday == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPricePerday;
        TextView pvTvPricePerday = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPricePerday == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCycleDesc;
        TextView pvTvCycleDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCycleDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.lavSelected;
        // The expected type changes to PvGearSelectView for this lookup; the next lookup expects
        // LottieAnimationView and the one after that PvChargeLabelView.
        PvGearSelectView lavSelected = ViewBindings.findChildViewById(rootView, id);
        if (lavSelected == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLavHand;
        LottieAnimationView pvLavHand = ViewBindings.findChildViewById(rootView, id);
        if (pvLavHand == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTag;
        PvChargeLabelView pvTvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvTag;
        // pvIvTag and pvIvTagRetain are separate ImageView ids, and both are required.
        ImageView pvIvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvIvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvTagRetain;
        ImageView pvIvTagRetain = ViewBindings.findChildViewById(rootView, id);
        if (pvIvTagRetain == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvAnim;
        // The final child lookup. After this check passes, every constructor argument except the
        // root is known to be non-null.
        PvGearSelectView pvAnim = ViewBindings.findChildViewById(rootView, id);
        if (pvAnim == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The LinearLayout cast applies to rootView itself. A different root class throws
        // ClassCastException even though all children were found.
        return new PvGearItemBinding((LinearLayout) rootView, linContent, pvLlVipRightsAb, pvBenefitsKefu, pvBenefitsDownload, pvTvCycleUnit, pvTvOriginalPrice, priceView, pvThirdEqualPriceLayout, thirdCurrencyPriceView, pvThirdEqualPricePerday, pvTvPricePerday, pvTvCycleDesc, lavSelected, pvLavHand, pvTvTag, pvIvTag, pvIvTagRetain, pvAnim);
    }

    /**
     * Equivalent to passing a null parent and false. The inflated root is returned detached,
     * without layout params derived from a parent.
     */
    @NonNull
    public static PvGearItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvGearItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Attach is always false in this call, so the inflater returns the item root and not
        // parent. A non-null parent still shapes the root's layout params.
        View root = inflater.inflate(R.layout.pv_gear_item, parent, false);
        // attachToParent true requires a non-null parent, because addView is invoked on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // The same bind path serves both branches. Attaching beforehand does not change the child
        // tree bind sees.
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the stored LinearLayout, already narrowed from View, so no cast is needed at
        // call sites.
        return root;
    }
}
