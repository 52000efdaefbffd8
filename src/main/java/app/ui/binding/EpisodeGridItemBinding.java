/*
 * Wraps layout episode_grid_item, whose LinearLayout root holds a Lottie animation view, an order
 * text and a lock image, in typed fields. inflate creates the tree and forwards its root to bind,
 * which resolves the three ids in order and throws NullPointerException naming the first one not
 * found, so every field of a returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout episode_grid_item, whose root is a LinearLayout.
 */
public final class EpisodeGridItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * A LottieAnimationView from the Lottie library; a view of another class under pvAnim throws
     * ClassCastException during bind instead of the missing-view error.
     */
    @NonNull public final LottieAnimationView pvAnim;
    @NonNull public final TextView pvOrder;
    @NonNull public final ImageView pvLock;

    private EpisodeGridItemBinding(@NonNull LinearLayout root,@NonNull LottieAnimationView pvAnim,@NonNull TextView pvOrder,@NonNull ImageView pvLock) {
        this.root = root;
        this.pvAnim = pvAnim;
        this.pvOrder = pvOrder;
        this.pvLock = pvLock;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static EpisodeGridItemBinding bind(@NonNull View rootView) {
        int id = R.id.pvAnim;
        LottieAnimationView pvAnim = ViewBindings.findChildViewById(rootView, id);
        if (pvAnim == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvOrder;
        TextView pvOrder = ViewBindings.findChildViewById(rootView, id);
        if (pvOrder == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLock;
        ImageView pvLock = ViewBindings.findChildViewById(rootView, id);
        if (pvLock == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // rootView must itself be a LinearLayout; the cast comes after the three lookups, so a
        // missing child is reported before a wrong root type.
        return new EpisodeGridItemBinding((LinearLayout) rootView, pvAnim, pvOrder, pvLock);
    }

    @NonNull
    public static EpisodeGridItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EpisodeGridItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is this layout's root, which bind
        // needs; attachment, if asked for, is done next and needs a non-null parent.
        View root = inflater.inflate(R.layout.episode_grid_item, parent, false);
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
