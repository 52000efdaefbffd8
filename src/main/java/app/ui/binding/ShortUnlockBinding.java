/*
 * Holds typed references to the seven views of the short_unlock layout under a LinearLayout root:
 * a CheckBox, two TextViews and four views typed only as View. inflate builds the tree and calls
 * bind, which resolves each ID in field order and throws on the first one that is missing. Every
 * field is final and non-null after bind returns, so callers can attach listeners to any of them
 * without null checks. The root is reachable through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout short_unlock, whose root is a LinearLayout.
 */
public final class ShortUnlockBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * A CheckBox, so callers can read or set its checked state and listen for changes.
     */
    @NonNull public final CheckBox pvAutoUnlock;
    @NonNull public final TextView pvReturnToLatest;
    @NonNull public final TextView pvUnlockRangeOrders;
    /**
     * This field and the three after it are declared as plain View. The lookup accepts any view
     * class, and callers must cast before using anything beyond View methods.
     */
    @NonNull public final View pvWatchAd;
    @NonNull public final View pvLoadingView;
    @NonNull public final View pvClose;
    @NonNull public final View pvUnlockNow;

    /**
     * Private; it stores the already verified views without checking them again.
     */
    private ShortUnlockBinding(@NonNull LinearLayout root,@NonNull CheckBox pvAutoUnlock,@NonNull TextView pvReturnToLatest,@NonNull TextView pvUnlockRangeOrders,@NonNull View pvWatchAd,@NonNull View pvLoadingView,@NonNull View pvClose,@NonNull View pvUnlockNow) {
        this.root = root;
        this.pvAutoUnlock = pvAutoUnlock;
        this.pvReturnToLatest = pvReturnToLatest;
        this.pvUnlockRangeOrders = pvUnlockRangeOrders;
        this.pvWatchAd = pvWatchAd;
        this.pvLoadingView = pvLoadingView;
        this.pvClose = pvClose;
        this.pvUnlockNow = pvUnlockNow;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ShortUnlockBinding bind(@NonNull View rootView) {
        // The CheckBox type is enforced on assignment, so a view of another class under this ID
        // throws ClassCastException here.
        int id = R.id.pvAutoUnlock;
        CheckBox pvAutoUnlock = ViewBindings.findChildViewById(rootView, id);
        if (pvAutoUnlock == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvReturnToLatest;
        TextView pvReturnToLatest = ViewBindings.findChildViewById(rootView, id);
        if (pvReturnToLatest == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvUnlockRangeOrders;
        TextView pvUnlockRangeOrders = ViewBindings.findChildViewById(rootView, id);
        if (pvUnlockRangeOrders == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvWatchAd;
        // Because the declared type is View, this lookup can fail only by returning null, never
        // with a wrong-class error.
        View pvWatchAd = ViewBindings.findChildViewById(rootView, id);
        if (pvWatchAd == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoadingView;
        View pvLoadingView = ViewBindings.findChildViewById(rootView, id);
        if (pvLoadingView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvClose;
        View pvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The last check. Reaching the constructor call means all seven views were found.
        id = R.id.pvUnlockNow;
        View pvUnlockNow = ViewBindings.findChildViewById(rootView, id);
        if (pvUnlockNow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Casts the root; a root that is not a LinearLayout fails here after all seven lookups
        // have passed.
        return new ShortUnlockBinding((LinearLayout) rootView, pvAutoUnlock, pvReturnToLatest, pvUnlockRangeOrders, pvWatchAd, pvLoadingView, pvClose, pvUnlockNow);
    }

    @NonNull
    public static ShortUnlockBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, so the caller decides where the root
        // goes and which layout params it receives.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShortUnlockBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The parent supplies layout params for the root. Attachment happens only through the
        // addView below, which requires a non-null parent.
        View root = inflater.inflate(R.layout.short_unlock, parent, false);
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
