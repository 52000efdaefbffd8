/*
 * Binds thirteen child views of the pv_subscription_pay layout to final fields under a
 * LinearLayout root; they include a PvPayCountDownView, a close ImageView and nine TextViews.
 * Construction runs from inflate to bind to the private constructor. bind walks the IDs one by one
 * and aborts at the first gap, so a partly bound object never exists. The binding keeps no state
 * beyond these references and sets no text, listeners or visibility on them.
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
import com.torbedor.read.welriria.incentive.web.business.PvPayCountDownView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_subscription_pay, whose root is a LinearLayout.
 */
public final class PvSubscriptionPayBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Custom view type; a view of another class under this ID fails in bind with
     * ClassCastException instead of the missing-view message.
     */
    @NonNull public final PvPayCountDownView pvSubscriptionCountdown;
    /**
     * Plain View, so any widget under pvSubscriptionBg passes bind.
     */
    @NonNull public final View pvSubscriptionBg;
    @NonNull public final TextView pvSubscriptionTitle;
    @NonNull public final TextView pvSubscriptionLabel;
    /**
     * Must be a FrameLayout or subclass at this ID.
     */
    @NonNull public final FrameLayout pvSubscriptionContentBg;
    /**
     * Despite the Layout in its name, the view under this ID must be a TextView or subclass for
     * bind to succeed.
     */
    @NonNull public final TextView pvSubscriptionBtnLayout;
    @NonNull public final ImageView pvIvClose;
    @NonNull public final TextView pvSubscriptionCycle;
    @NonNull public final TextView pvSubscriptionDesc;
    /**
     * pvSubscriptionDiscount, pvSubscriptionPrice and pvSubUnderlinePriceTv are separate
     * TextViews; nothing here links their contents, so keeping them consistent is up to the
     * caller.
     */
    @NonNull public final TextView pvSubscriptionDiscount;
    @NonNull public final TextView pvSubscriptionPrice;
    @NonNull public final TextView pvSubUnderlinePriceTv;
    @NonNull public final TextView pvSubscriptionOfferDesc;

    /**
     * Takes all fourteen references in field order; it is private, so only bind can call it, after
     * its null checks.
     */
    private PvSubscriptionPayBinding(@NonNull LinearLayout root,@NonNull PvPayCountDownView pvSubscriptionCountdown,@NonNull View pvSubscriptionBg,@NonNull TextView pvSubscriptionTitle,@NonNull TextView pvSubscriptionLabel,@NonNull FrameLayout pvSubscriptionContentBg,@NonNull TextView pvSubscriptionBtnLayout,@NonNull ImageView pvIvClose,@NonNull TextView pvSubscriptionCycle,@NonNull TextView pvSubscriptionDesc,@NonNull TextView pvSubscriptionDiscount,@NonNull TextView pvSubscriptionPrice,@NonNull TextView pvSubUnderlinePriceTv,@NonNull TextView pvSubscriptionOfferDesc) {
        this.root = root;
        this.pvSubscriptionCountdown = pvSubscriptionCountdown;
        this.pvSubscriptionBg = pvSubscriptionBg;
        this.pvSubscriptionTitle = pvSubscriptionTitle;
        this.pvSubscriptionLabel = pvSubscriptionLabel;
        this.pvSubscriptionContentBg = pvSubscriptionContentBg;
        this.pvSubscriptionBtnLayout = pvSubscriptionBtnLayout;
        this.pvIvClose = pvIvClose;
        this.pvSubscriptionCycle = pvSubscriptionCycle;
        this.pvSubscriptionDesc = pvSubscriptionDesc;
        this.pvSubscriptionDiscount = pvSubscriptionDiscount;
        this.pvSubscriptionPrice = pvSubscriptionPrice;
        this.pvSubUnderlinePriceTv = pvSubUnderlinePriceTv;
        this.pvSubscriptionOfferDesc = pvSubscriptionOfferDesc;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvSubscriptionPayBinding bind(@NonNull View rootView) {
        // First of thirteen lookups; each stores its ID in id before searching, so the exception
        // names the absent view. Example: with only pvSubscriptionPrice missing, the first ten
        // lookups succeed and the eleventh throws with a message ending in id/pvSubscriptionPrice.
        int id = R.id.pvSubscriptionCountdown;
        PvPayCountDownView pvSubscriptionCountdown = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionCountdown == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscriptionBg;
        View pvSubscriptionBg = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionBg == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscriptionTitle;
        TextView pvSubscriptionTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscriptionLabel;
        TextView pvSubscriptionLabel = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionLabel == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscriptionContentBg;
        FrameLayout pvSubscriptionContentBg = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionContentBg == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscriptionBtnLayout;
        // Assignment to TextView adds a runtime type check, so a non-TextView under
        // pvSubscriptionBtnLayout throws ClassCastException here, before the null check.
        TextView pvSubscriptionBtnLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionBtnLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvClose;
        // The search covers every descendant below rootView, so this ID may sit at any depth; if
        // it appears more than once, the first match in child order is taken.
        ImageView pvIvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvIvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscriptionCycle;
        TextView pvSubscriptionCycle = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionCycle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscriptionDesc;
        TextView pvSubscriptionDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscriptionDiscount;
        TextView pvSubscriptionDiscount = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionDiscount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscriptionPrice;
        TextView pvSubscriptionPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubUnderlinePriceTv;
        TextView pvSubUnderlinePriceTv = ViewBindings.findChildViewById(rootView, id);
        if (pvSubUnderlinePriceTv == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Last lookup; once it passes, every field value is known to be non-null.
        id = R.id.pvSubscriptionOfferDesc;
        TextView pvSubscriptionOfferDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscriptionOfferDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Argument order must match the constructor's parameters; nine share the TextView type, so
        // swapping two would still compile but bind fields to the wrong views.
        return new PvSubscriptionPayBinding((LinearLayout) rootView, pvSubscriptionCountdown, pvSubscriptionBg, pvSubscriptionTitle, pvSubscriptionLabel, pvSubscriptionContentBg, pvSubscriptionBtnLayout, pvIvClose, pvSubscriptionCycle, pvSubscriptionDesc, pvSubscriptionDiscount, pvSubscriptionPrice, pvSubUnderlinePriceTv, pvSubscriptionOfferDesc);
    }

    @NonNull
    public static PvSubscriptionPayBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns an unattached root; the caller adds getRoot() to a hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvSubscriptionPayBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // parent, if given, supplies layout params for the root while the inflater still returns
        // the root itself.
        View root = inflater.inflate(R.layout.pv_subscription_pay, parent, false);
        if (attachToParent) {
            // Reached only with attachToParent true, which requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // The same object bind received, already narrowed to LinearLayout by the cast there.
        return root;
    }
}
