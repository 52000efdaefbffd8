/*
 * Binds the shimmer_item layout, which holds a single PvShimmerLayout under a LinearLayout root.
 * bind performs one lookup and wraps the result, and the inflate overloads create the tree before
 * calling it.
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
import com.torbedor.read.welriria.ixdatra.feed.impl.skeleton.PvShimmerLayout;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout shimmer_item, whose root is a LinearLayout.
 */
public final class ShimmerItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * The only child this binding resolves; it must be a PvShimmerLayout, and any other class
     * fails with ClassCastException at the lookup.
     */
    @NonNull public final PvShimmerLayout shimmerLayout;

    private ShimmerItemBinding(@NonNull LinearLayout root,@NonNull PvShimmerLayout shimmerLayout) {
        this.root = root;
        this.shimmerLayout = shimmerLayout;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ShimmerItemBinding bind(@NonNull View rootView) {
        // With a single lookup, an absent view always produces an error naming shimmerLayout.
        int id = R.id.shimmerLayout;
        PvShimmerLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
        if (shimmerLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root must be a LinearLayout for the cast to succeed.
        return new ShimmerItemBinding((LinearLayout) rootView, shimmerLayout);
    }

    @NonNull
    public static ShimmerItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes are not applied until a container adds
        // the view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShimmerItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing attachToParent true with a null parent fails with NullPointerException at
        // addView.
        View root = inflater.inflate(R.layout.shimmer_item, parent, false);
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
