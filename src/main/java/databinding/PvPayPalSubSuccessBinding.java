/*
 * Holds direct references to five named child views of the pv_pay_pal_sub_success layout, so
 * callers skip repeated ID lookups. The inflate overloads build the view tree and pass its root to
 * bind. bind looks up each child in field order, stops at the first absent one, and casts the root
 * only after that. getRoot hands back that same root. Because the constructor is private, bind is
 * the only route to an instance, and every field is set once and never reassigned.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_pay_pal_sub_success, whose root is a LinearLayout.
 */
public final class PvPayPalSubSuccessBinding implements ViewBinding {
    /**
     * Private and read through getRoot, which meets the ViewBinding contract while keeping the
     * LinearLayout type.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final FrameLayout pvBenefitGroup;
    @NonNull public final FrameLayout pvBenefitGroupOld;
    /**
     * pvBenefitDownload and pvBenefitSupport are typed as plain View, so any widget class under
     * these IDs passes bind, and callers must cast to reach subclass methods.
     */
    @NonNull public final View pvBenefitDownload;
    @NonNull public final View pvBenefitSupport;
    @NonNull public final TextView pvTvOkBtn;

    /**
     * Callers cannot invoke this; bind supplies arguments it has already null-checked.
     */
    private PvPayPalSubSuccessBinding(@NonNull LinearLayout root,@NonNull FrameLayout pvBenefitGroup,@NonNull FrameLayout pvBenefitGroupOld,@NonNull View pvBenefitDownload,@NonNull View pvBenefitSupport,@NonNull TextView pvTvOkBtn) {
        this.root = root;
        this.pvBenefitGroup = pvBenefitGroup;
        this.pvBenefitGroupOld = pvBenefitGroupOld;
        this.pvBenefitDownload = pvBenefitDownload;
        this.pvBenefitSupport = pvBenefitSupport;
        this.pvTvOkBtn = pvTvOkBtn;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvPayPalSubSuccessBinding bind(@NonNull View rootView) {
        // The id local is reassigned before each lookup so the failure branch names the view just
        // searched; for example, a missing pvBenefitGroupOld gives a message ending in
        // id/pvBenefitGroupOld.
        int id = R.id.pvBenefitGroup;
        FrameLayout pvBenefitGroup = ViewBindings.findChildViewById(rootView, id);
        if (pvBenefitGroup == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBenefitGroupOld;
        FrameLayout pvBenefitGroupOld = ViewBindings.findChildViewById(rootView, id);
        if (pvBenefitGroupOld == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBenefitDownload;
        View pvBenefitDownload = ViewBindings.findChildViewById(rootView, id);
        if (pvBenefitDownload == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBenefitSupport;
        View pvBenefitSupport = ViewBindings.findChildViewById(rootView, id);
        if (pvBenefitSupport == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvOkBtn;
        TextView pvTvOkBtn = ViewBindings.findChildViewById(rootView, id);
        if (pvTvOkBtn == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast runs after all lookups, so a root that is not a LinearLayout surfaces as
        // ClassCastException only once every child was found.
        return new PvPayPalSubSuccessBinding((LinearLayout) rootView, pvBenefitGroup, pvBenefitGroupOld, pvBenefitDownload, pvBenefitSupport, pvTvOkBtn);
    }

    @NonNull
    public static PvPayPalSubSuccessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvPayPalSubSuccessBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The attach argument stays false so the inflater returns the inflated root rather than
        // parent, which bind needs; parent is still used to build the root's layout params.
        View root = inflater.inflate(R.layout.pv_pay_pal_sub_success, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true; the root is added before bind
            // runs, so a bind failure leaves it already in parent.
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
