/*
 * Binds the three views of the pv_pay_header layout — a background view, a title text and a back
 * icon — under a FrameLayout root. It is used on its own through the inflate overloads and also by
 * PvNativePayBinding.bind, which passes the view it found under the headerInclude id. In both
 * cases bind searches only beneath the given root and throws on the first absent id.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_pay_header, whose root is a FrameLayout.
 */
public final class PvPayHeaderBinding implements ViewBinding {
    /**
     * Held privately and returned by getRoot. When built from PvNativePayBinding, this is the view
     * found there under the headerInclude id.
     */
    @NonNull private final FrameLayout root;
    @NonNull public final View headerBackground;
    @NonNull public final TextView pvHeaderTitle;
    @NonNull public final ImageView headerBackButton;

    private PvPayHeaderBinding(@NonNull FrameLayout root,@NonNull View headerBackground,@NonNull TextView pvHeaderTitle,@NonNull ImageView headerBackButton) {
        this.root = root;
        this.headerBackground = headerBackground;
        this.pvHeaderTitle = pvHeaderTitle;
        this.headerBackButton = headerBackButton;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvPayHeaderBinding bind(@NonNull View rootView) {
        // Ids are checked in field order, and the first absent one ends the call, so the error
        // names only that one.
        int id = R.id.headerBackground;
        View headerBackground = ViewBindings.findChildViewById(rootView, id);
        if (headerBackground == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvHeaderTitle;
        TextView pvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvHeaderTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.headerBackButton;
        ImageView headerBackButton = ViewBindings.findChildViewById(rootView, id);
        if (headerBackButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast runs after all three lookups. When called from PvNativePayBinding, the included
        // view must therefore be a FrameLayout, or this throws ClassCastException.
        return new PvPayHeaderBinding((FrameLayout) rootView, headerBackground, pvHeaderTitle, headerBackButton);
    }

    @NonNull
    public static PvPayHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent for LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvPayHeaderBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is false so bind receives the layout root itself; any attaching happens in
        // the next step.
        View root = inflater.inflate(R.layout.pv_pay_header, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must be non-null, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
