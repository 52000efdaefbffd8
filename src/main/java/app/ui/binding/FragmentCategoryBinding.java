/*
 * Binds layout fragment_category, whose root is a ConstraintLayout, to seven typed fields: a
 * PvSmartRefreshLayout, a RecyclerView, a retry view, a nested EmptyBinding, a PvErrorEmptyView
 * and two TextViews. bind resolves ids in field order and stops at the first missing one with a
 * NullPointerException naming it. The view found under pvEmptyView goes to EmptyBinding.bind
 * before the later ids are checked, so that nested binding runs in the middle of this sequence.
 * inflate creates the tree and hands its root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import app.incentive.binding.EmptyBinding;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView;
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout fragment_category, whose root is a LinearLayout.
 */
public final class FragmentCategoryBinding implements ViewBinding {
    /**
     * Typed ConstraintLayout, and getRoot returns that type; bind casts rootView to it, so the
     * layout's top element must be a ConstraintLayout.
     */
    @NonNull private final ConstraintLayout root;
    @NonNull public final PvSmartRefreshLayout pvRefreshLayout;
    @NonNull public final RecyclerView pvRecyclerView;
    @NonNull public final View pvRetryView;
    /**
     * Not a view but a nested binding over the view under pvEmptyView; the views inside it are
     * reached through EmptyBinding's own members.
     */
    @NonNull public final EmptyBinding pvEmptyView;
    @NonNull public final PvErrorEmptyView pvErrorView;
    @NonNull public final TextView pvFilterView;
    @NonNull public final TextView pvSortView;

    private FragmentCategoryBinding(@NonNull ConstraintLayout root,@NonNull PvSmartRefreshLayout pvRefreshLayout,@NonNull RecyclerView pvRecyclerView,@NonNull View pvRetryView,@NonNull EmptyBinding pvEmptyView,@NonNull PvErrorEmptyView pvErrorView,@NonNull TextView pvFilterView,@NonNull TextView pvSortView) {
        this.root = root;
        this.pvRefreshLayout = pvRefreshLayout;
        this.pvRecyclerView = pvRecyclerView;
        this.pvRetryView = pvRetryView;
        this.pvEmptyView = pvEmptyView;
        this.pvErrorView = pvErrorView;
        this.pvFilterView = pvFilterView;
        this.pvSortView = pvSortView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static FragmentCategoryBinding bind(@NonNull View rootView) {
        int id = R.id.pvRefreshLayout;
        PvSmartRefreshLayout pvRefreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvRefreshLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRecyclerView;
        RecyclerView pvRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (pvRecyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRetryView;
        View pvRetryView = ViewBindings.findChildViewById(rootView, id);
        if (pvRetryView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Found as a plain View, so a view of any class passes this check; the next line hands it
        // to EmptyBinding.bind.
        id = R.id.pvEmptyView;
        View pvEmptyView = ViewBindings.findChildViewById(rootView, id);
        if (pvEmptyView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Runs before pvErrorView is looked up, so anything EmptyBinding.bind throws ends binding
        // here, ahead of any missing-view error for the remaining ids.
        EmptyBinding binding_pvEmptyView = EmptyBinding.bind(pvEmptyView);
        id = R.id.pvErrorView;
        PvErrorEmptyView pvErrorView = ViewBindings.findChildViewById(rootView, id);
        if (pvErrorView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvFilterView;
        TextView pvFilterView = ViewBindings.findChildViewById(rootView, id);
        if (pvFilterView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSortView;
        TextView pvSortView = ViewBindings.findChildViewById(rootView, id);
        if (pvSortView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The nested binding, not the raw empty view, is stored; the cast requires rootView itself
        // to be a ConstraintLayout.
        return new FragmentCategoryBinding((ConstraintLayout) rootView, pvRefreshLayout, pvRecyclerView, pvRetryView, binding_pvEmptyView, pvErrorView, pvFilterView, pvSortView);
    }

    @NonNull
    public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCategoryBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root that bind casts; parent
        // only supplies LayoutParams.
        View root = inflater.inflate(R.layout.fragment_category, parent, false);
        // attachToParent true needs a non-null parent, otherwise addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
