/*
 * Finds the eight child views of layout gear and holds them, with the root, in public final
 * fields. bind looks up each id in a fixed order and fails on the first one that is absent. Both
 * inflate overloads go through bind, so a GearBinding never holds a missing view. The root must be
 * a LinearLayout, or the cast in bind throws ClassCastException.
 */
package app.incentive.binding;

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
import com.torbedor.read.welriria.incentive.web.business.PvChargeLabelView;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout gear, whose root is a LinearLayout.
 */
public final class GearBinding implements ViewBinding {
    /**
     * root is private and reached through getRoot, while the child views are public final fields
     * set once in the constructor.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final PvChargeLabelView pvTvTag;
    @NonNull public final PvGearSelectView pvSelectBg;
    @NonNull public final TextView pvTvCycle;
    @NonNull public final TextView pvTvPrice;
    @NonNull public final TextView pvTvOriginalPrice;
    @NonNull public final TextView pvTvDesc;
    @NonNull public final ImageView pvIvTag;
    @NonNull public final ImageView pvIvTagRetain;

    /**
     * Private, so bind is the only way to build one; it receives views already checked to be
     * non-null.
     */
    private GearBinding(@NonNull LinearLayout root,@NonNull PvChargeLabelView pvTvTag,@NonNull PvGearSelectView pvSelectBg,@NonNull TextView pvTvCycle,@NonNull TextView pvTvPrice,@NonNull TextView pvTvOriginalPrice,@NonNull TextView pvTvDesc,@NonNull ImageView pvIvTag,@NonNull ImageView pvIvTagRetain) {
        this.root = root;
        this.pvTvTag = pvTvTag;
        this.pvSelectBg = pvSelectBg;
        this.pvTvCycle = pvTvCycle;
        this.pvTvPrice = pvTvPrice;
        this.pvTvOriginalPrice = pvTvOriginalPrice;
        this.pvTvDesc = pvTvDesc;
        this.pvIvTag = pvIvTag;
        this.pvIvTagRetain = pvIvTagRetain;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static GearBinding bind(@NonNull View rootView) {
        // id is reused for each lookup so the failure branch can turn the id that just failed into
        // its resource name for the message.
        int id = R.id.pvTvTag;
        // The lookup searches below rootView, and the generic return type is inferred from the
        // variable, so a view of another class under this id throws ClassCastException here
        // instead of reaching the null check.
        PvChargeLabelView pvTvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Checks run in field order: with pvTvTag present and pvSelectBg absent, the exception
        // names pvSelectBg and no later id is looked up.
        id = R.id.pvSelectBg;
        PvGearSelectView pvSelectBg = ViewBindings.findChildViewById(rootView, id);
        if (pvSelectBg == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCycle;
        TextView pvTvCycle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCycle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPrice;
        TextView pvTvPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvOriginalPrice;
        TextView pvTvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvOriginalPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvDesc;
        TextView pvTvDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvTag;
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
        // Every child is non-null by this point, so only the cast of rootView to LinearLayout can
        // still fail.
        return new GearBinding((LinearLayout) rootView, pvTvTag, pvSelectBg, pvTvCycle, pvTvPrice, pvTvOriginalPrice, pvTvDesc, pvIvTag, pvIvTagRetain);
    }

    @NonNull
    public static GearBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the root gets no parent layout params from inflation and is
        // not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GearBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing parent with attachToRoot false lets parent supply layout params without adding
        // the view. Adding happens below only when asked, and a null parent with attachToParent
        // true throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.gear, parent, false);
        if (attachToParent) {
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
