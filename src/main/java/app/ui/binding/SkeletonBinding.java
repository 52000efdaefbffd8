/*
 * Binds the skeleton layout. bind needs one PvDramaShimmerLayout child with id shimmerLayout under
 * the root, and stores it and the root in final fields. The two inflate overloads inflate skeleton
 * and then call bind, so every path runs the same check. The root must be a LinearLayout, or the
 * cast in bind throws ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.incentive.web.business.adapter.PvDramaShimmerLayout;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout skeleton, whose root is a LinearLayout.
 */
public final class SkeletonBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Public and final, so callers read the shimmer view directly; bind guarantees it is non-null.
     */
    @NonNull public final PvDramaShimmerLayout shimmerLayout;

    private SkeletonBinding(@NonNull LinearLayout root,@NonNull PvDramaShimmerLayout shimmerLayout) {
        this.root = root;
        this.shimmerLayout = shimmerLayout;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static SkeletonBinding bind(@NonNull View rootView) {
        int id = R.id.shimmerLayout;
        PvDramaShimmerLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
        if (shimmerLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            // getResourceName gives the package:type/entry form, so the message ends in
            // id/shimmerLayout and a layout lacking that id fails at bind time.
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return new SkeletonBinding((LinearLayout) rootView, shimmerLayout);
    }

    @NonNull
    public static SkeletonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SkeletonBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // parent, when given, only supplies layout params here. attachToParent true needs a
        // non-null parent, since addView is called on it directly.
        View root = inflater.inflate(R.layout.skeleton, parent, false);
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
