/*
 * Wraps the inflated fragment_pv_collect layout and keeps direct references to four of its child
 * views, so callers avoid repeated findViewById lookups. Either inflate overload builds the view
 * tree from the layout resource and hands its root to bind. bind looks up each required child by
 * its R.id and stops as soon as one is absent, and it can also be called on its own for a view
 * inflated elsewhere. The binding holds no state beyond final view references, which the private
 * constructor sets once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView;
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout fragment_pv_collect, whose root is a LinearLayout.
 */
public final class FragmentPvCollectBinding implements ViewBinding {
    /**
     * The same object that was passed to bind and is returned by getRoot; it is typed as
     * LinearLayout because bind casts it.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final PvErrorEmptyView pvErrorEmptyView;
    @NonNull public final RecyclerView pvRecyclerView;
    @NonNull public final PvSmartRefreshLayout pvRefreshLayout;
    @NonNull public final ProgressBar pvProgressBar;

    /**
     * Only bind calls this, after every lookup has returned non-null, which is what lets the
     * NonNull fields hold.
     */
    private FragmentPvCollectBinding(@NonNull LinearLayout root,@NonNull PvErrorEmptyView pvErrorEmptyView,@NonNull RecyclerView pvRecyclerView,@NonNull PvSmartRefreshLayout pvRefreshLayout,@NonNull ProgressBar pvProgressBar) {
        this.root = root;
        this.pvErrorEmptyView = pvErrorEmptyView;
        this.pvRecyclerView = pvRecyclerView;
        this.pvRefreshLayout = pvRefreshLayout;
        this.pvProgressBar = pvProgressBar;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static FragmentPvCollectBinding bind(@NonNull View rootView) {
        // One id variable is reused for each lookup so that the failure branch reports the
        // resource name of the view that was just not found.
        int id = R.id.pvErrorEmptyView;
        PvErrorEmptyView pvErrorEmptyView = ViewBindings.findChildViewById(rootView, id);
        // Example: if pvRecyclerView is absent, pvErrorEmptyView is still found first and the
        // second check throws naming pvRecyclerView; pvRefreshLayout and pvProgressBar are then
        // never looked up.
        if (pvErrorEmptyView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRecyclerView;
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
        id = R.id.pvProgressBar;
        ProgressBar pvProgressBar = ViewBindings.findChildViewById(rootView, id);
        if (pvProgressBar == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast runs only after all four lookups succeed, so a root of any other type throws
        // ClassCastException here.
        return new FragmentPvCollectBinding((LinearLayout) rootView, pvErrorEmptyView, pvRecyclerView, pvRefreshLayout, pvProgressBar);
    }

    @NonNull
    public static FragmentPvCollectBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflated root gets no layout params from a parent and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPvCollectBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflating with attachToParent false makes inflate return the layout's own root instead
        // of parent, while a given parent still supplies its layout params; attaching is done
        // separately below.
        View root = inflater.inflate(R.layout.fragment_pv_collect, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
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
