/*
 * Binds limited_time_discount: a LinearLayout root with a pvClose view and ten TextViews. inflate
 * creates the tree from the resource and passes its root to bind. bind resolves all eleven
 * children in a fixed order and stops with NullPointerException on the first one absent, then
 * casts the root to LinearLayout and constructs the binding. pvClose is kept as plain View, so any
 * widget type can carry that id, while the rest must be TextView or a subclass. The binding holds
 * only these final references, set once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout limited_time_discount, whose root is a LinearLayout.
 */
public final class LimitedTimeDiscountBinding implements ViewBinding {
    /**
     * The view bind received, typed as LinearLayout and returned by getRoot.
     */
    @NonNull private final LinearLayout root;
    /**
     * Declared as View, so its type is constrained no further than View.
     */
    @NonNull public final View pvClose;
    /**
     * Each TextView field must be backed by a TextView or a subclass; another type with the same
     * id throws ClassCastException during bind.
     */
    @NonNull public final TextView pvTvSubscribe;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvExpireTime;
    @NonNull public final TextView pvTvSubtitle;
    @NonNull public final TextView pvTvDescription;
    @NonNull public final TextView pvTvDiscountPrice;
    @NonNull public final TextView pvTvOffText;
    @NonNull public final TextView pvTvDiscountUnit;
    @NonNull public final TextView pvTvOriginalUnit;
    @NonNull public final TextView pvTvOriginalPrice;

    /**
     * Only bind calls this, in field order, after all eleven checks pass.
     */
    private LimitedTimeDiscountBinding(@NonNull LinearLayout root,@NonNull View pvClose,@NonNull TextView pvTvSubscribe,@NonNull TextView pvTvTitle,@NonNull TextView pvTvExpireTime,@NonNull TextView pvTvSubtitle,@NonNull TextView pvTvDescription,@NonNull TextView pvTvDiscountPrice,@NonNull TextView pvTvOffText,@NonNull TextView pvTvDiscountUnit,@NonNull TextView pvTvOriginalUnit,@NonNull TextView pvTvOriginalPrice) {
        this.root = root;
        this.pvClose = pvClose;
        this.pvTvSubscribe = pvTvSubscribe;
        this.pvTvTitle = pvTvTitle;
        this.pvTvExpireTime = pvTvExpireTime;
        this.pvTvSubtitle = pvTvSubtitle;
        this.pvTvDescription = pvTvDescription;
        this.pvTvDiscountPrice = pvTvDiscountPrice;
        this.pvTvOffText = pvTvOffText;
        this.pvTvDiscountUnit = pvTvDiscountUnit;
        this.pvTvOriginalUnit = pvTvOriginalUnit;
        this.pvTvOriginalPrice = pvTvOriginalPrice;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static LimitedTimeDiscountBinding bind(@NonNull View rootView) {
        // id is overwritten before every lookup so the error branch names the view being searched
        // for, not an earlier one.
        int id = R.id.pvClose;
        View pvClose = ViewBindings.findChildViewById(rootView, id);
        // Example: if only pvTvExpireTime is missing, pvClose, pvTvSubscribe and pvTvTitle are
        // found, the fourth check throws naming pvTvExpireTime, and the last seven lookups never
        // run.
        if (pvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSubscribe;
        TextView pvTvSubscribe = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSubscribe == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvExpireTime;
        TextView pvTvExpireTime = ViewBindings.findChildViewById(rootView, id);
        if (pvTvExpireTime == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSubtitle;
        TextView pvTvSubtitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSubtitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvDescription;
        TextView pvTvDescription = ViewBindings.findChildViewById(rootView, id);
        if (pvTvDescription == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvDiscountPrice;
        TextView pvTvDiscountPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvDiscountPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvOffText;
        TextView pvTvOffText = ViewBindings.findChildViewById(rootView, id);
        if (pvTvOffText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvDiscountUnit;
        TextView pvTvDiscountUnit = ViewBindings.findChildViewById(rootView, id);
        if (pvTvDiscountUnit == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvOriginalUnit;
        TextView pvTvOriginalUnit = ViewBindings.findChildViewById(rootView, id);
        if (pvTvOriginalUnit == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Last check; reaching the return means all eleven references are non-null.
        id = R.id.pvTvOriginalPrice;
        TextView pvTvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvOriginalPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // A root of any type other than LinearLayout throws ClassCastException here, after every
        // child was found.
        return new LimitedTimeDiscountBinding((LinearLayout) rootView, pvClose, pvTvSubscribe, pvTvTitle, pvTvExpireTime, pvTvSubtitle, pvTvDescription, pvTvDiscountPrice, pvTvOffText, pvTvDiscountUnit, pvTvOriginalUnit, pvTvOriginalPrice);
    }

    @NonNull
    public static LimitedTimeDiscountBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the root is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LimitedTimeDiscountBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToParent is not passed on, so inflate returns the layout root, which bind needs; a
        // given parent still supplies layout params.
        View root = inflater.inflate(R.layout.limited_time_discount, parent, false);
        // parent must not be null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The covariant return type lets callers use LinearLayout methods on the root without casting.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
