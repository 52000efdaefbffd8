/*
 * Binds the shimmer layout, which holds a PvShimmerLayout and a FrameLayout named contentView
 * under a LinearLayout root. Inflation and binding happen in that order: inflate builds the tree,
 * and bind finds both children by ID or throws. The binding only references the two containers;
 * anything placed in them is managed by the caller.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.ixdatra.feed.impl.skeleton.PvShimmerLayout;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout shimmer, whose root is a LinearLayout.
 */
public final class ShimmerBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * The view with this ID must be a PvShimmerLayout; it uses the same resource ID that the
     * random_height_item and shimmer_item bindings use.
     */
    @NonNull public final PvShimmerLayout shimmerLayout;
    /**
     * A FrameLayout container, so the caller can add children to it through the ViewGroup methods.
     */
    @NonNull public final FrameLayout contentView;

    private ShimmerBinding(@NonNull LinearLayout root,@NonNull PvShimmerLayout shimmerLayout,@NonNull FrameLayout contentView) {
        this.root = root;
        this.shimmerLayout = shimmerLayout;
        this.contentView = contentView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ShimmerBinding bind(@NonNull View rootView) {
        // shimmerLayout is checked first, so when both children are missing, the error names
        // shimmerLayout.
        int id = R.id.shimmerLayout;
        PvShimmerLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
        if (shimmerLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.contentView;
        FrameLayout contentView = ViewBindings.findChildViewById(rootView, id);
        if (contentView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Throws ClassCastException if the root is not a LinearLayout.
        return new ShimmerBinding((LinearLayout) rootView, shimmerLayout, contentView);
    }

    @NonNull
    public static ShimmerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShimmerBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The root receives layout params from a non-null parent, but it is added only when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.shimmer, parent, false);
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
