/*
 * Holds direct references to the views of the pv_home_tab layout: a title TextView, two ImageViews
 * and a RecyclerView under a LinearLayout root. Either inflate overload builds the view tree and
 * hands its root to bind. bind looks up each child by ID and stops at the first one that is
 * absent, so every instance it returns holds all four views. Callers read the public final fields
 * directly and use getRoot for the top-level view.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_home_tab, whose root is a LinearLayout.
 */
public final class PvHomeTabBinding implements ViewBinding {
    /**
     * Private and reachable only through getRoot, which is how the ViewBinding interface exposes
     * the top-level view.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final ImageView pvTopDivider;
    @NonNull public final RecyclerView pvRecyclerView;
    @NonNull public final ImageView pvIvMore;

    private PvHomeTabBinding(@NonNull LinearLayout root,@NonNull TextView pvTvTitle,@NonNull ImageView pvTopDivider,@NonNull RecyclerView pvRecyclerView,@NonNull ImageView pvIvMore) {
        this.root = root;
        this.pvTvTitle = pvTvTitle;
        this.pvTopDivider = pvTopDivider;
        this.pvRecyclerView = pvRecyclerView;
        this.pvIvMore = pvIvMore;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvHomeTabBinding bind(@NonNull View rootView) {
        // One id variable is reused for every lookup so the failure branch can turn the current ID
        // into a readable name, such as "<package>:id/pvIvMore" when that view is absent.
        int id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTopDivider;
        ImageView pvTopDivider = ViewBindings.findChildViewById(rootView, id);
        if (pvTopDivider == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRecyclerView;
        RecyclerView pvRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (pvRecyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvMore;
        ImageView pvIvMore = ViewBindings.findChildViewById(rootView, id);
        if (pvIvMore == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast requires the layout root to be a LinearLayout; any other View type throws
        // ClassCastException here, even after every child was found.
        return new PvHomeTabBinding((LinearLayout) rootView, pvTvTitle, pvTopDivider, pvRecyclerView, pvIvMore);
    }

    @NonNull
    public static PvHomeTabBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to resolve the root's layout_
        // attributes against, so those attributes are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvHomeTabBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflating against the parent with attach set to false gives the root layout params that
        // suit the parent while returning the root itself; the root is then added by hand. Passing
        // attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.pv_home_tab, parent, false);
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
