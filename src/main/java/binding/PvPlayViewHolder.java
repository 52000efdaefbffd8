/*
 * Wraps an inflated pv_play_view_holder tree in an object holding its root LinearLayout, five
 * cover ImageViews and two TextViews. inflate builds the tree and passes it to bind, and bind can
 * also be called directly on a tree that already exists. bind resolves each child id in a fixed
 * order and calls the constructor only after every lookup succeeds, so no public field is null.
 * All fields are final and set once.
 */
package binding;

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
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_play_view_holder, whose root is a LinearLayout.
 */
public final class PvPlayViewHolder implements ViewBinding {
    /**
     * Returned by getRoot. bind fills it by casting rootView, so a root that is not a LinearLayout
     * throws ClassCastException before the constructor runs.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final ImageView cover1;
    @NonNull public final ImageView cover2;
    @NonNull public final ImageView cover3;
    @NonNull public final ImageView cover4;
    @NonNull public final ImageView cover5;
    @NonNull public final TextView closeButton;
    @NonNull public final TextView subscribeButton;

    /**
     * Private, so instances come only from bind after all seven lookups have succeeded.
     */
    private PvPlayViewHolder(@NonNull LinearLayout root,@NonNull ImageView cover1,@NonNull ImageView cover2,@NonNull ImageView cover3,@NonNull ImageView cover4,@NonNull ImageView cover5,@NonNull TextView closeButton,@NonNull TextView subscribeButton) {
        this.root = root;
        this.cover1 = cover1;
        this.cover2 = cover2;
        this.cover3 = cover3;
        this.cover4 = cover4;
        this.cover5 = cover5;
        this.closeButton = closeButton;
        this.subscribeButton = subscribeButton;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvPlayViewHolder bind(@NonNull View rootView) {
        // One id variable is reused for every lookup, so each failure branch reports the id that
        // was just tried. Lookups run in field order: if cover2 and closeButton are both absent,
        // the message names cover2.
        int id = R.id.cover1;
        // findChildViewById searches the views below rootView, not rootView itself. The result is
        // cast to ImageView on assignment, so a view with this id but another class throws
        // ClassCastException rather than reaching the null check.
        ImageView cover1 = ViewBindings.findChildViewById(rootView, id);
        if (cover1 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.cover2;
        ImageView cover2 = ViewBindings.findChildViewById(rootView, id);
        if (cover2 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.cover3;
        ImageView cover3 = ViewBindings.findChildViewById(rootView, id);
        if (cover3 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.cover4;
        ImageView cover4 = ViewBindings.findChildViewById(rootView, id);
        if (cover4 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.cover5;
        ImageView cover5 = ViewBindings.findChildViewById(rootView, id);
        if (cover5 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.closeButton;
        TextView closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.subscribeButton;
        TextView subscribeButton = ViewBindings.findChildViewById(rootView, id);
        if (subscribeButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return new PvPlayViewHolder((LinearLayout) rootView, cover1, cover2, cover3, cover4, cover5, closeButton, subscribeButton);
    }

    @NonNull
    public static PvPlayViewHolder inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflated root gets no LayoutParams from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvPlayViewHolder inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is always false here, and a non-null parent only supplies LayoutParams for
        // root. Attaching happens separately below, so bind receives the layout's own root either
        // way.
        View root = inflater.inflate(R.layout.pv_play_view_holder, parent, false);
        if (attachToParent) {
            // If attachToParent is true and parent is null, this throws NullPointerException after
            // the layout has already been inflated.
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
