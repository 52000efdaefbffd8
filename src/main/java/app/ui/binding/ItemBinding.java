/*
 * Binds the item layout: a LinearLayout root with three TextViews and one ImageView. inflate
 * builds the view tree from R.layout.item and hands the root to bind. bind resolves pvTvTag,
 * pvIvCover, pvTvTitle and pvTvAlias in that order and stops at the first one missing. Only then
 * does it cast the root and construct the binding, which holds nothing but these fixed references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout item, whose root is a LinearLayout.
 */
public final class ItemBinding implements ViewBinding {
    /**
     * Returned by getRoot, typed as LinearLayout.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvTag;
    @NonNull public final ImageView pvIvCover;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvAlias;

    /**
     * Reached only through bind, so every argument has already passed its null check.
     */
    private ItemBinding(@NonNull LinearLayout root,@NonNull TextView pvTvTag,@NonNull ImageView pvIvCover,@NonNull TextView pvTvTitle,@NonNull TextView pvTvAlias) {
        this.root = root;
        this.pvTvTag = pvTvTag;
        this.pvIvCover = pvIvCover;
        this.pvTvTitle = pvTvTitle;
        this.pvTvAlias = pvTvAlias;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ItemBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so the thrown message names the view that failed.
        int id = R.id.pvTvTag;
        TextView pvTvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Example: if pvTvTag is found but pvIvCover is missing, bind throws here and pvTvTitle
        // and pvTvAlias are never looked up.
        id = R.id.pvIvCover;
        ImageView pvIvCover = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvAlias;
        TextView pvTvAlias = ViewBindings.findChildViewById(rootView, id);
        if (pvTvAlias == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root type is checked last, so a non-LinearLayout root throws ClassCastException even
        // though all children were found.
        return new ItemBinding((LinearLayout) rootView, pvTvTag, pvIvCover, pvTvTitle, pvTvAlias);
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing false returns the layout root instead of parent; attaching happens below.
        View root = inflater.inflate(R.layout.item, parent, false);
        if (attachToParent) {
            // A non-null parent is required when attachToParent is true.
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
