/*
 * Gives typed access to the fifteen required children of the pv_gear_card layout. Among them are
 * two PvGearSelectView instances, a PvChargeLabelView, two ImageViews, nine TextViews and a
 * LottieAnimationView. The two-argument inflate inflates the layout and passes the root to bind.
 * bind resolves every child in a fixed order and throws NullPointerException naming the first
 * absent id. Otherwise it builds the binding through the private constructor, and getRoot returns
 * the root LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Typed views of layout pv_gear_card, whose root is a LinearLayout.
 */
public final class PvGearCardBinding implements ViewBinding {
    /**
     * Exposed only through getRoot; it is the rootView passed to bind, cast to LinearLayout.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final PvChargeLabelView pvTvTag;
    /**
     * pvAnimGear and pvAnim are both PvGearSelectView but come from different id names,
     * R.id.pvAnimGear and R.id.pvAnim, so they are separate views.
     */
    @NonNull public final PvGearSelectView pvAnimGear;
    @NonNull public final ImageView pvIvTag;
    @NonNull public final TextView pvTvCoin;
    @NonNull public final ImageView pvIvAdd;
    @NonNull public final TextView pvTvBonus;
    @NonNull public final TextView pvTvSignReward;
    @NonNull public final TextView pvTvSubDesc;
    @NonNull public final TextView pvTvUnderlinePrice;
    @NonNull public final TextView pvTvCycleDesc;
    @NonNull public final TextView pvTvPrice;
    @NonNull public final TextView pvTvCycleName;
    @NonNull public final TextView pvTvThirdPrice;
    /**
     * Declared as LottieAnimationView, so the view under pvLavHand must be that class or a
     * subclass, or bind fails with ClassCastException.
     */
    @NonNull public final LottieAnimationView pvLavHand;
    @NonNull public final PvGearSelectView pvAnim;

    /**
     * Private, so instances come only from bind, which passes all fifteen views non-null.
     */
    private PvGearCardBinding(@NonNull LinearLayout root,@NonNull PvChargeLabelView pvTvTag,@NonNull PvGearSelectView pvAnimGear,@NonNull ImageView pvIvTag,@NonNull TextView pvTvCoin,@NonNull ImageView pvIvAdd,@NonNull TextView pvTvBonus,@NonNull TextView pvTvSignReward,@NonNull TextView pvTvSubDesc,@NonNull TextView pvTvUnderlinePrice,@NonNull TextView pvTvCycleDesc,@NonNull TextView pvTvPrice,@NonNull TextView pvTvCycleName,@NonNull TextView pvTvThirdPrice,@NonNull LottieAnimationView pvLavHand,@NonNull PvGearSelectView pvAnim) {
        this.root = root;
        this.pvTvTag = pvTvTag;
        this.pvAnimGear = pvAnimGear;
        this.pvIvTag = pvIvTag;
        this.pvTvCoin = pvTvCoin;
        this.pvIvAdd = pvIvAdd;
        this.pvTvBonus = pvTvBonus;
        this.pvTvSignReward = pvTvSignReward;
        this.pvTvSubDesc = pvTvSubDesc;
        this.pvTvUnderlinePrice = pvTvUnderlinePrice;
        this.pvTvCycleDesc = pvTvCycleDesc;
        this.pvTvPrice = pvTvPrice;
        this.pvTvCycleName = pvTvCycleName;
        this.pvTvThirdPrice = pvTvThirdPrice;
        this.pvLavHand = pvLavHand;
        this.pvAnim = pvAnim;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvGearCardBinding bind(@NonNull View rootView) {
        // The single id variable is reassigned before each of the fifteen lookups so the failure
        // branch reports the right name; with pvTvCoin and pvTvPrice both absent, only pvTvCoin is
        // reported because it is checked first.
        int id = R.id.pvTvTag;
        // The generic lookup casts on assignment; a view under this id of another class throws
        // ClassCastException rather than the NullPointerException below.
        PvChargeLabelView pvTvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTag == null) {
            // getResourceName gives the "package:id/pvTvTag" form used in the message, and throws
            // Resources.NotFoundException for an id the resources do not know.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvAnimGear;
        PvGearSelectView pvAnimGear = ViewBindings.findChildViewById(rootView, id);
        if (pvAnimGear == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvTag;
        ImageView pvIvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvIvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCoin;
        TextView pvTvCoin = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCoin == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvAdd;
        ImageView pvIvAdd = ViewBindings.findChildViewById(rootView, id);
        if (pvIvAdd == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvBonus;
        TextView pvTvBonus = ViewBindings.findChildViewById(rootView, id);
        if (pvTvBonus == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSignReward;
        TextView pvTvSignReward = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSignReward == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSubDesc;
        TextView pvTvSubDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSubDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvUnderlinePrice;
        TextView pvTvUnderlinePrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvUnderlinePrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCycleDesc;
        TextView pvTvCycleDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCycleDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPrice;
        TextView pvTvPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCycleName;
        TextView pvTvCycleName = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCycleName == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvThirdPrice;
        TextView pvTvThirdPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvThirdPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLavHand;
        // pvLavHand is checked after the text views, so a layout missing several views reports
        // whichever comes first in this order.
        LottieAnimationView pvLavHand = ViewBindings.findChildViewById(rootView, id);
        if (pvLavHand == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvAnim;
        PvGearSelectView pvAnim = ViewBindings.findChildViewById(rootView, id);
        if (pvAnim == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast to LinearLayout happens only after every child check passes, so a wrong root
        // type surfaces last, as ClassCastException.
        return new PvGearCardBinding((LinearLayout) rootView, pvTvTag, pvAnimGear, pvIvTag, pvTvCoin, pvIvAdd, pvTvBonus, pvTvSignReward, pvTvSubDesc, pvTvUnderlinePrice, pvTvCycleDesc, pvTvPrice, pvTvCycleName, pvTvThirdPrice, pvLavHand, pvAnim);
    }

    @NonNull
    public static PvGearCardBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent means the root receives no generated layout params and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvGearCardBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // false makes inflate return the card's own root, which bind needs; the parent only shapes
        // the layout params.
        View root = inflater.inflate(R.layout.pv_gear_card, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true, and the card is added before
            // bind validates its children.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the same LinearLayout on every call; it is the object bind cast from rootView.
        return root;
    }
}
