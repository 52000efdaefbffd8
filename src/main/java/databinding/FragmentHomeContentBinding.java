/*
 * Binds the fragment_home_content layout, whose root this code casts to ConstraintLayout, exposing
 * its RecyclerView, PvSmartRefreshLayout, PvErrorEmptyView and pvToolBarShadow view. bind looks
 * the four IDs up in declaration order and throws on the first absent one. Both inflate overloads
 * route through bind, so every instance holds all four views non-null, and getRoot hands back the
 * ConstraintLayout itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView;
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout fragment_home_content, whose root is a LinearLayout.
 */
public final class FragmentHomeContentBinding implements ViewBinding {
    /**
     * Declared as ConstraintLayout, and bind casts the passed view to this type, so a layout whose
     * root is any other class fails there.
     */
    @NonNull private final ConstraintLayout root;
    @NonNull public final RecyclerView pvRecyclerView;
    @NonNull public final PvSmartRefreshLayout pvRefreshLayout;
    @NonNull public final PvErrorEmptyView pvEmptyView;
    /**
     * Held as a plain View, so only View methods such as setVisibility are reachable without a
     * cast.
     */
    @NonNull public final View pvToolBarShadow;

    private FragmentHomeContentBinding(@NonNull ConstraintLayout root,@NonNull RecyclerView pvRecyclerView,@NonNull PvSmartRefreshLayout pvRefreshLayout,@NonNull PvErrorEmptyView pvEmptyView,@NonNull View pvToolBarShadow) {
        this.root = root;
        this.pvRecyclerView = pvRecyclerView;
        this.pvRefreshLayout = pvRefreshLayout;
        this.pvEmptyView = pvEmptyView;
        this.pvToolBarShadow = pvToolBarShadow;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static FragmentHomeContentBinding bind(@NonNull View rootView) {
        // findChildViewById searches the children of rootView and their subtrees rather than
        // rootView itself, so the root's own ID cannot satisfy any of these lookups.
        int id = R.id.pvRecyclerView;
        RecyclerView pvRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (pvRecyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRefreshLayout;
        // The assignment target fixes the expected class: a view with this ID that is not a
        // PvSmartRefreshLayout throws ClassCastException, not the missing-view error.
        PvSmartRefreshLayout pvRefreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvRefreshLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvEmptyView;
        PvErrorEmptyView pvEmptyView = ViewBindings.findChildViewById(rootView, id);
        if (pvEmptyView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvToolBarShadow;
        View pvToolBarShadow = ViewBindings.findChildViewById(rootView, id);
        if (pvToolBarShadow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // All four lookups must succeed before the root is cast, so a wrong root type is reported
        // only once every child has been found.
        return new FragmentHomeContentBinding((ConstraintLayout) rootView, pvRecyclerView, pvRefreshLayout, pvEmptyView, pvToolBarShadow);
    }

    @NonNull
    public static FragmentHomeContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeContentBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The inflater never attaches here; with attachToParent true the root is added by addView,
        // and bind then runs on the attached root, so a missing view throws after the root is
        // already in parent.
        View root = inflater.inflate(R.layout.fragment_home_content, parent, false);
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
