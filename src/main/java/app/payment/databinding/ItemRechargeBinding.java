/*
 * Binds the item_recharge layout's root LinearLayout, badge TextView and icon ImageView to typed
 * fields. inflate creates the layout and hands the root to bind, which looks up each child by id
 * and stops at the first one that is absent. The constructor is private, so every instance comes
 * from bind and has passed those checks.
 */
package app.payment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout item_recharge, whose root is a LinearLayout.
 */
public final class ItemRechargeBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvBadge;
    @NonNull public final ImageView pvIcon;

    private ItemRechargeBinding(@NonNull LinearLayout root,@NonNull TextView pvBadge,@NonNull ImageView pvIcon) {
        this.root = root;
        this.pvBadge = pvBadge;
        this.pvIcon = pvIcon;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ItemRechargeBinding bind(@NonNull View rootView) {
        // id is reused for each lookup so the error branch can name whichever view is missing.
        int id = R.id.pvBadge;
        TextView pvBadge = ViewBindings.findChildViewById(rootView, id);
        if (pvBadge == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIcon;
        ImageView pvIcon = ViewBindings.findChildViewById(rootView, id);
        if (pvIcon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast assumes rootView is the layout's LinearLayout root; any other view type throws
        // ClassCastException.
        return new ItemRechargeBinding((LinearLayout) rootView, pvBadge, pvIcon);
    }

    @NonNull
    public static ItemRechargeBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout params written on the root in XML are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRechargeBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing false still lets parent supply layout params. The view is attached by hand
        // afterwards, so bind gets the inflated root rather than parent.
        View root = inflater.inflate(R.layout.item_recharge, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws
        // NullPointerException.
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
