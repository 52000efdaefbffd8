/*
 * Wraps an inflated pv_home_rankings_child layout in typed, non-null references to its recycler
 * list, refresh container and empty-state view. Callers either inflate a new tree through an
 * inflate overload or pass an existing root to bind. Both routes end in bind, which resolves every
 * view before the private constructor stores them, so a returned binding never holds a null field.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_home_rankings_child, whose root is a LinearLayout.
 */
public final class PvHomeRankingsChildBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, whose LinearLayout return type matches the
     * cast made in bind.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final RecyclerView pvRecyclerView;
    @NonNull public final PvSmartRefreshLayout pvRefreshLayout;
    @NonNull public final View pvEmptyView;

    private PvHomeRankingsChildBinding(@NonNull LinearLayout root,@NonNull RecyclerView pvRecyclerView,@NonNull PvSmartRefreshLayout pvRefreshLayout,@NonNull View pvEmptyView) {
        this.root = root;
        this.pvRecyclerView = pvRecyclerView;
        this.pvRefreshLayout = pvRefreshLayout;
        this.pvEmptyView = pvEmptyView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvHomeRankingsChildBinding bind(@NonNull View rootView) {
        // One id variable is reused for every lookup, so each failure branch reports the id that
        // just missed.
        int id = R.id.pvRecyclerView;
        // findChildViewById searches the views below rootView, not rootView itself, so the root's
        // own id is never matched here.
        RecyclerView pvRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (pvRecyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRefreshLayout;
        PvSmartRefreshLayout pvRefreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvRefreshLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvEmptyView;
        View pvEmptyView = ViewBindings.findChildViewById(rootView, id);
        if (pvEmptyView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast runs only after all three lookups succeed, so a root that is not a LinearLayout
        // fails here with ClassCastException instead of NullPointerException.
        return new PvHomeRankingsChildBinding((LinearLayout) rootView, pvRecyclerView, pvRefreshLayout, pvEmptyView);
    }

    @NonNull
    public static PvHomeRankingsChildBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no LayoutParams from a parent and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvHomeRankingsChildBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing parent with false lets parent supply LayoutParams while the call still returns
        // the layout's own root, which bind needs; attaching is done separately below.
        View root = inflater.inflate(R.layout.pv_home_rankings_child, parent, false);
        if (attachToParent) {
            // If attachToParent is true, parent must be non-null, or this call throws
            // NullPointerException.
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
