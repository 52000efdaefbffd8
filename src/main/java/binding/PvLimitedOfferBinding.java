/*
 * Turns an inflated pv_limited_offer layout into one object holding nine typed view references
 * plus its LinearLayout root. It includes a countdown view, a close icon, a rolling price text and
 * several text and container views. Either inflate overload builds the view tree and hands it to
 * bind. bind looks up each id in a fixed order and stops at the first one that is absent. The
 * private constructor only stores what bind found, so every public field is final and non-null
 * once a binding exists.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.incentive.web.business.PvPayCountDownView;
import com.yy.mobile.rollingtextview.RollingTextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_limited_offer, whose root is a LinearLayout.
 */
public final class PvLimitedOfferBinding implements ViewBinding {
    /**
     * Held privately and returned by getRoot; this is the same view object that bind received and
     * cast.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final PvPayCountDownView pvCountDown;
    @NonNull public final ImageView pvIvClose;
    @NonNull public final RollingTextView pvRtvPayPrice;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvCycle;
    @NonNull public final TextView pvLlPayBtnContainer;
    @NonNull public final LinearLayout pvLlPaymentMethods;
    @NonNull public final TextView pvTvPriceDesc;
    @NonNull public final TextView pvTvPaySubPrice;

    /**
     * Private, so bind is the only way to build an instance. Each argument is stored unchanged.
     */
    private PvLimitedOfferBinding(@NonNull LinearLayout root,@NonNull PvPayCountDownView pvCountDown,@NonNull ImageView pvIvClose,@NonNull RollingTextView pvRtvPayPrice,@NonNull TextView pvTvTitle,@NonNull TextView pvTvCycle,@NonNull TextView pvLlPayBtnContainer,@NonNull LinearLayout pvLlPaymentMethods,@NonNull TextView pvTvPriceDesc,@NonNull TextView pvTvPaySubPrice) {
        this.root = root;
        this.pvCountDown = pvCountDown;
        this.pvIvClose = pvIvClose;
        this.pvRtvPayPrice = pvRtvPayPrice;
        this.pvTvTitle = pvTvTitle;
        this.pvTvCycle = pvTvCycle;
        this.pvLlPayBtnContainer = pvLlPayBtnContainer;
        this.pvLlPaymentMethods = pvLlPaymentMethods;
        this.pvTvPriceDesc = pvTvPriceDesc;
        this.pvTvPaySubPrice = pvTvPaySubPrice;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvLimitedOfferBinding bind(@NonNull View rootView) {
        // Lookups run in field order. If both pvCountDown and pvTvTitle are absent, the error
        // names pvCountDown, because it is checked first and the method stops there.
        int id = R.id.pvCountDown;
        // The generic result of findChildViewById is cast to the variable's type at this
        // assignment. A view with this id but a different class fails with ClassCastException, not
        // with the NullPointerException below.
        PvPayCountDownView pvCountDown = ViewBindings.findChildViewById(rootView, id);
        if (pvCountDown == null) {
            // getResourceName gives the full "package:type/entry" form, so the message ends in
            // id/pvCountDown.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvClose;
        ImageView pvIvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvIvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRtvPayPrice;
        RollingTextView pvRtvPayPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvRtvPayPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // R ids are shared across the app, and this id also appears in other bindings. The search
        // is confined to rootView, so only this layout's copy is found.
        id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCycle;
        TextView pvTvCycle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCycle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLlPayBtnContainer;
        TextView pvLlPayBtnContainer = ViewBindings.findChildViewById(rootView, id);
        if (pvLlPayBtnContainer == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLlPaymentMethods;
        LinearLayout pvLlPaymentMethods = ViewBindings.findChildViewById(rootView, id);
        if (pvLlPaymentMethods == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPriceDesc;
        TextView pvTvPriceDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPriceDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPaySubPrice;
        TextView pvTvPaySubPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPaySubPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root cast comes only after all nine lookups pass. A root of another class fails here
        // with ClassCastException.
        return new PvLimitedOfferBinding((LinearLayout) rootView, pvCountDown, pvIvClose, pvRtvPayPrice, pvTvTitle, pvTvCycle, pvLlPayBtnContainer, pvLlPaymentMethods, pvTvPriceDesc, pvTvPaySubPrice);
    }

    @NonNull
    public static PvLimitedOfferBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached: there is no parent for LayoutParams, and nothing is added.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvLimitedOfferBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is always false here so the returned view is the layout root that bind
        // expects; parent still provides LayoutParams when given.
        View root = inflater.inflate(R.layout.pv_limited_offer, parent, false);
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
