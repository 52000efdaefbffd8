/*
 * Gives typed access to four views of the pv_preview_play_list layout: a RecyclerView, a
 * PvSmartRefreshLayout, a plain empty view and a PvErrorEmptyView. inflate builds the tree and
 * delegates to bind, which resolves the IDs in field order. bind returns a binding only when all
 * four are present, so every public field stays non-null for the object's life.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView;
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_preview_play_list, whose root is a LinearLayout.
 */
public final class PvPreviewPlayListBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final PvSmartRefreshLayout refreshLayout;
    /**
     * Typed as View, so bind requires no particular widget class under emptyView.
     */
    @NonNull public final View emptyView;
    @NonNull public final PvErrorEmptyView errorEmptyView;

    private PvPreviewPlayListBinding(@NonNull LinearLayout root,@NonNull RecyclerView recyclerView,@NonNull PvSmartRefreshLayout refreshLayout,@NonNull View emptyView,@NonNull PvErrorEmptyView errorEmptyView) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.emptyView = emptyView;
        this.errorEmptyView = errorEmptyView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvPreviewPlayListBinding bind(@NonNull View rootView) {
        // Order decides only which error is reported: with several views missing, the message
        // names the earliest in this sequence.
        int id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.refreshLayout;
        PvSmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (refreshLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.emptyView;
        View emptyView = ViewBindings.findChildViewById(rootView, id);
        if (emptyView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.errorEmptyView;
        // The generic return of findChildViewById is checked against PvErrorEmptyView on
        // assignment, so a view of another class here throws ClassCastException rather than the
        // missing-view message.
        PvErrorEmptyView errorEmptyView = ViewBindings.findChildViewById(rootView, id);
        if (errorEmptyView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Every argument was null-checked above, meeting the constructor's @NonNull parameters.
        return new PvPreviewPlayListBinding((LinearLayout) rootView, recyclerView, refreshLayout, emptyView, errorEmptyView);
    }

    @NonNull
    public static PvPreviewPlayListBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for the three-argument overload with no parent, leaving the root detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvPreviewPlayListBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToParent is not forwarded to the inflater so that the inflated root, not parent,
        // comes back for bind; attaching is done by hand below.
        View root = inflater.inflate(R.layout.pv_preview_play_list, parent, false);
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
