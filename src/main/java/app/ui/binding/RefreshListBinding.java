/*
 * Binds the refreshable list layout: a ConstraintLayout root with an error/empty view, an icon, a
 * frame, a divider view, a RecyclerView, a refresh layout and a title text. The one-argument
 * inflate delegates with no parent. The three-argument form inflates LayoutRes.refreshList and
 * calls bind, which resolves the seven children in order and throws NullPointerException for the
 * first missing one before any binding exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView;
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout;

import res.LayoutRes;
import res.ViewIds;

public final class RefreshListBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the view passed to bind, cast to ConstraintLayout.
     */
    @NonNull private final ConstraintLayout root;
    @NonNull public final PvErrorEmptyView errorView;
    @NonNull public final ImageView icon;
    @NonNull public final FrameLayout frame;
    /**
     * Only a plain View, found through ViewIds.middleView, which LoadingItemBinding binds as a
     * LinearLayout in its own layout.
     */
    @NonNull public final View divider;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final PvSmartRefreshLayout refreshLayout;
    @NonNull public final TextView titleText;

    /**
     * Private, so every instance comes from bind with all seven children present.
     */
    private RefreshListBinding(@NonNull ConstraintLayout root,@NonNull PvErrorEmptyView errorView,@NonNull ImageView icon,@NonNull FrameLayout frame,@NonNull View divider,@NonNull RecyclerView recyclerView,@NonNull PvSmartRefreshLayout refreshLayout,@NonNull TextView titleText) {
        this.root = root;
        this.errorView = errorView;
        this.icon = icon;
        this.frame = frame;
        this.divider = divider;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.titleText = titleText;
    }

    /**
     * Checks run in field order and stop at the first missing view. For example, a layout lacking
     * the refresh layout reports that id even if the title text is missing too.
     */
    @NonNull
    public static RefreshListBinding bind(@NonNull View rootView) {
        int id = ViewIds.errorEmptyView;
        PvErrorEmptyView errorView = ViewBindings.findChildViewById(rootView, id);
        if (errorView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.listIcon;
        ImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.frameContainer;
        FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
        if (frame == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.middleView;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The RecyclerView and the refresh layout are each looked up directly from rootView; the
        // binding does not check how they are nested.
        id = ViewIds.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.refreshLayout;
        PvSmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (refreshLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // titleText comes from ViewIds.labelText, the id shared with several other bindings.
        id = ViewIds.labelText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // A root that is not a ConstraintLayout throws ClassCastException here.
        return new RefreshListBinding((ConstraintLayout) rootView, errorView, icon, frame, divider, recyclerView, refreshLayout, titleText);
    }

    /**
     * A null parent and false leave the view detached, and no LayoutParams are generated from its
     * root attributes.
     */
    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with false returns the layout's own root for bind. When attachToParent is true,
     * parent must be non-null, or addView throws NullPointerException.
     */
    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.refreshList, parent, false);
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
