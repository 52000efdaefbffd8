/*
 * Gives typed access to the views of the gear_item layout. The two-argument inflate inflates the
 * layout against an optional parent and hands the new root to bind. bind looks up the eleven
 * required children by id and stops at the first one that is absent. It then passes the root and
 * every child to the private constructor. The one-argument inflate calls the longer form with no
 * parent, and getRoot returns the LinearLayout that bind received.
 */
package app.databinding;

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
 * Typed views of layout gear_item, whose root is a LinearLayout.
 */
public final class GearItemBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot; it is the same object as the rootView given
     * to bind, cast to LinearLayout.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView descriptionText;
    @NonNull public final PvChargeLabelView pvTvTag;
    /**
     * animHolder and anim share the type PvGearSelectView but are looked up under different id
     * names, R.id.animHolder and R.id.anim, so each field holds its own view.
     */
    @NonNull public final PvGearSelectView animHolder;
    @NonNull public final FrameLayout pvLlContent;
    @NonNull public final ImageView pvIvRetainTag;
    @NonNull public final TextView pvTvCoin;
    @NonNull public final TextView pvTvBonus;
    @NonNull public final TextView pvTvLocalPrice;
    @NonNull public final TextView pvTvThirdPrice;
    /**
     * Typed as plain View, so callers get only View methods from this field without a cast of
     * their own.
     */
    @NonNull public final View gearItem;
    @NonNull public final PvGearSelectView anim;

    /**
     * The constructor is private, so instances only come from bind, which never passes a null
     * view; every public field is therefore set once and non-null.
     */
    private GearItemBinding(@NonNull LinearLayout root,@NonNull TextView descriptionText,@NonNull PvChargeLabelView pvTvTag,@NonNull PvGearSelectView animHolder,@NonNull FrameLayout pvLlContent,@NonNull ImageView pvIvRetainTag,@NonNull TextView pvTvCoin,@NonNull TextView pvTvBonus,@NonNull TextView pvTvLocalPrice,@NonNull TextView pvTvThirdPrice,@NonNull View gearItem,@NonNull PvGearSelectView anim) {
        this.root = root;
        this.descriptionText = descriptionText;
        this.pvTvTag = pvTvTag;
        this.animHolder = animHolder;
        this.pvLlContent = pvLlContent;
        this.pvIvRetainTag = pvIvRetainTag;
        this.pvTvCoin = pvTvCoin;
        this.pvTvBonus = pvTvBonus;
        this.pvTvLocalPrice = pvTvLocalPrice;
        this.pvTvThirdPrice = pvTvThirdPrice;
        this.gearItem = gearItem;
        this.anim = anim;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static GearItemBinding bind(@NonNull View rootView) {
        // The single id variable is reassigned before each lookup, so the failure branch always
        // names the view just searched for, for example the message ends in "id/pvTvCoin" when
        // that view is absent.
        int id = R.id.descriptionText;
        // findChildViewById is generic and the result is cast to the declared type on assignment,
        // so a view with this id but a different class fails with ClassCastException rather than
        // the NullPointerException below.
        TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
        if (descriptionText == null) {
            // getResourceName yields the full "package:type/entry" form, and that string is
            // appended to the fixed message.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTag;
        PvChargeLabelView pvTvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.animHolder;
        PvGearSelectView animHolder = ViewBindings.findChildViewById(rootView, id);
        if (animHolder == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLlContent;
        FrameLayout pvLlContent = ViewBindings.findChildViewById(rootView, id);
        if (pvLlContent == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvRetainTag;
        ImageView pvIvRetainTag = ViewBindings.findChildViewById(rootView, id);
        if (pvIvRetainTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCoin;
        TextView pvTvCoin = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCoin == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvBonus;
        TextView pvTvBonus = ViewBindings.findChildViewById(rootView, id);
        if (pvTvBonus == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvLocalPrice;
        TextView pvTvLocalPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvLocalPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvThirdPrice;
        TextView pvTvThirdPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvThirdPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.gearItem;
        View gearItem = ViewBindings.findChildViewById(rootView, id);
        if (gearItem == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.anim;
        PvGearSelectView anim = ViewBindings.findChildViewById(rootView, id);
        if (anim == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast runs only after all eleven children were found, so a layout whose root is not a
        // LinearLayout fails here with ClassCastException.
        return new GearItemBinding((LinearLayout) rootView, descriptionText, pvTvTag, animHolder, pvLlContent, pvIvRetainTag, pvTvCoin, pvTvBonus, pvTvLocalPrice, pvTvThirdPrice, gearItem, anim);
    }

    @NonNull
    public static GearItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater builds no layout params for the root, so the root's own
        // layout size attributes take effect only once it is added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GearItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing false makes inflate return the layout's own root rather than the parent, which
        // is what bind needs; the parent, if any, still supplies the layout params.
        View root = inflater.inflate(R.layout.gear_item, parent, false);
        if (attachToParent) {
            // When attachToParent is true the parent must be non-null, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        // When attaching, the view is already in the parent before bind checks it, so a missing
        // child throws after the add.
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
