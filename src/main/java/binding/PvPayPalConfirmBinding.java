/*
 * Gives typed access to the nine views of the pv_pay_pal_confirm layout under its LinearLayout
 * root. These are a title, a close control, a button, and several text fields for title, gear
 * name, prices, description and account. The inflate overloads build the tree and hand it to bind.
 * bind resolves every id in a fixed order and throws on the first one that is absent. Only then
 * does the private constructor store the views, so each public field is final and non-null in any
 * instance that exists.
 */
package binding;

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
 * Typed views of layout pv_pay_pal_confirm, whose root is a LinearLayout.
 */
public final class PvPayPalConfirmBinding implements ViewBinding {
    /**
     * Held privately and exposed by getRoot; it is the view bind received, cast to LinearLayout.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvPaypalConfirmTitle;
    @NonNull public final View pvPaypalConfirmClose;
    @NonNull public final TextView pvPaypalConfirmBtn;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvGearName;
    @NonNull public final TextView pvTvPrice;
    @NonNull public final TextView pvTvPriceThird;
    @NonNull public final TextView pvTvDesc;
    @NonNull public final TextView pvTvAccount;

    /**
     * Private, so instances come only from bind. Arguments are stored unchanged.
     */
    private PvPayPalConfirmBinding(@NonNull LinearLayout root,@NonNull TextView pvPaypalConfirmTitle,@NonNull View pvPaypalConfirmClose,@NonNull TextView pvPaypalConfirmBtn,@NonNull TextView pvTvTitle,@NonNull TextView pvTvGearName,@NonNull TextView pvTvPrice,@NonNull TextView pvTvPriceThird,@NonNull TextView pvTvDesc,@NonNull TextView pvTvAccount) {
        this.root = root;
        this.pvPaypalConfirmTitle = pvPaypalConfirmTitle;
        this.pvPaypalConfirmClose = pvPaypalConfirmClose;
        this.pvPaypalConfirmBtn = pvPaypalConfirmBtn;
        this.pvTvTitle = pvTvTitle;
        this.pvTvGearName = pvTvGearName;
        this.pvTvPrice = pvTvPrice;
        this.pvTvPriceThird = pvTvPriceThird;
        this.pvTvDesc = pvTvDesc;
        this.pvTvAccount = pvTvAccount;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvPayPalConfirmBinding bind(@NonNull View rootView) {
        // Lookups run in field order. With both pvTvDesc and pvTvAccount absent, the message names
        // pvTvDesc, because it is checked first and the method stops there.
        int id = R.id.pvPaypalConfirmTitle;
        TextView pvPaypalConfirmTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvPaypalConfirmTitle == null) {
            // getResourceName gives the "package:type/entry" form, so the message ends in
            // id/pvPaypalConfirmTitle.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvPaypalConfirmClose;
        // The target type is View, so any view class passes here. This lookup fails only when the
        // id is absent.
        View pvPaypalConfirmClose = ViewBindings.findChildViewById(rootView, id);
        if (pvPaypalConfirmClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvPaypalConfirmBtn;
        TextView pvPaypalConfirmBtn = ViewBindings.findChildViewById(rootView, id);
        if (pvPaypalConfirmBtn == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTitle;
        // This id is shared with other bindings. The search stays below this rootView, so only
        // this layout's copy is matched.
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvGearName;
        TextView pvTvGearName = ViewBindings.findChildViewById(rootView, id);
        if (pvTvGearName == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPrice;
        // This id is also used by PvNativePayBinding. Each binding resolves it within its own
        // tree.
        TextView pvTvPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPriceThird;
        // Typed as TextView, so a view of another class under this id fails with
        // ClassCastException at this assignment.
        TextView pvTvPriceThird = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPriceThird == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvDesc;
        TextView pvTvDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvAccount;
        TextView pvTvAccount = ViewBindings.findChildViewById(rootView, id);
        if (pvTvAccount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root cast comes only after all nine lookups pass. A root of another class fails here
        // with ClassCastException.
        return new PvPayPalConfirmBinding((LinearLayout) rootView, pvPaypalConfirmTitle, pvPaypalConfirmClose, pvPaypalConfirmBtn, pvTvTitle, pvTvGearName, pvTvPrice, pvTvPriceThird, pvTvDesc, pvTvAccount);
    }

    @NonNull
    public static PvPayPalConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root has no parent LayoutParams and is left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvPayPalConfirmBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root bind expects; parent still
        // supplies LayoutParams when given.
        View root = inflater.inflate(R.layout.pv_pay_pal_confirm, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, and then parent must be non-null or this
            // throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the view passed to bind, already typed as LinearLayout.
        return root;
    }
}
