/*
 * Binds the device_info layout to eight typed child views plus its LinearLayout root. bind
 * searches under the root for each required child, from backButton through errorView, and throws
 * on the first one missing. Once all are found it stores them in final fields. The inflate
 * overloads create device_info, optionally add it to a parent and pass the root to bind, so every
 * instance has passed the same checks. Each binding stays tied to the view tree it was built from.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView;
import com.torbedor.read.welriria.smrefresh.PvSmartRefreshLayout;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout device_info, whose root is a LinearLayout.
 */
public final class DeviceInfo implements ViewBinding {
    /**
     * Private and exposed only through getRoot, whose LinearLayout return type narrows the View
     * that ViewBinding declares.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final ImageView backButton;
    @NonNull public final ImageView editButton;
    @NonNull public final FrameLayout editBar;
    @NonNull public final FrameLayout contentLayout;
    @NonNull public final PvSmartRefreshLayout refreshLayout;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final ProgressBar loadingView;
    @NonNull public final PvErrorEmptyView errorView;

    /**
     * Private, so instances come only from bind, directly or through inflate.
     */
    private DeviceInfo(@NonNull LinearLayout root,@NonNull ImageView backButton,@NonNull ImageView editButton,@NonNull FrameLayout editBar,@NonNull FrameLayout contentLayout,@NonNull PvSmartRefreshLayout refreshLayout,@NonNull RecyclerView recyclerView,@NonNull ProgressBar loadingView,@NonNull PvErrorEmptyView errorView) {
        this.root = root;
        this.backButton = backButton;
        this.editButton = editButton;
        this.editBar = editBar;
        this.contentLayout = contentLayout;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.loadingView = loadingView;
        this.errorView = errorView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static DeviceInfo bind(@NonNull View rootView) {
        // Lookups run in field order and stop at the first absent id. For example, with editBar
        // and errorView both missing, the message names only editBar, and loadingView is never
        // searched.
        int id = R.id.backButton;
        // The result type is inferred from the variable, so a view with this id that is not an
        // ImageView throws ClassCastException here instead of NullPointerException.
        ImageView backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) {
            // getResourceName gives the package:type/entry form, so the message ends in
            // id/backButton.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.editButton;
        ImageView editButton = ViewBindings.findChildViewById(rootView, id);
        if (editButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.editBar;
        FrameLayout editBar = ViewBindings.findChildViewById(rootView, id);
        if (editBar == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.contentLayout;
        FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.refreshLayout;
        // PvSmartRefreshLayout, like PvErrorEmptyView below, must be the exact class or a subclass
        // of the view with this id, or the assignment throws ClassCastException.
        PvSmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (refreshLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.loadingView;
        ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
        if (loadingView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.errorView;
        PvErrorEmptyView errorView = ViewBindings.findChildViewById(rootView, id);
        if (errorView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast requires the root to be a LinearLayout, and runs only after all eight children
        // were found.
        return new DeviceInfo((LinearLayout) rootView, backButton, editButton, editBar, contentLayout, refreshLayout, recyclerView, loadingView, errorView);
    }

    @NonNull
    public static DeviceInfo inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root gets no parent-derived layout params and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeviceInfo inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // parent supplies layout params without attaching. attachToParent true then adds the root
        // to parent, which must be non-null.
        View root = inflater.inflate(R.layout.device_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing child throws with the root already added to
        // parent.
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
