/*
 * Binds the series_section layout: a title TextView, a RecyclerView and an ImageView under a
 * LinearLayout root. inflate creates the tree, and bind resolves the three children by ID and
 * wraps them together with the root. Its IDs match three of the four used by the pv_home_tab
 * binding; this layout has no pvTopDivider.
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
 * Typed views of layout series_section, whose root is a LinearLayout.
 */
public final class SeriesSectionBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Uses the same resource ID as the pv_home_tab title, so code written against either binding
     * sees the same field name.
     */
    @NonNull public final TextView pvTvTitle;
    /**
     * Only the view is stored here. Setting a layout manager and an adapter is left to the caller,
     * and a RecyclerView without a layout manager does not lay out its items.
     */
    @NonNull public final RecyclerView pvRecyclerView;
    @NonNull public final ImageView pvIvMore;

    private SeriesSectionBinding(@NonNull LinearLayout root,@NonNull TextView pvTvTitle,@NonNull RecyclerView pvRecyclerView,@NonNull ImageView pvIvMore) {
        this.root = root;
        this.pvTvTitle = pvTvTitle;
        this.pvRecyclerView = pvRecyclerView;
        this.pvIvMore = pvIvMore;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static SeriesSectionBinding bind(@NonNull View rootView) {
        // A missing title stops binding before the RecyclerView and pvIvMore are even looked up.
        int id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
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
        // The root must be a LinearLayout, or the cast throws after all three lookups have
        // succeeded.
        return new SeriesSectionBinding((LinearLayout) rootView, pvTvTitle, pvRecyclerView, pvIvMore);
    }

    @NonNull
    public static SeriesSectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SeriesSectionBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // A non-null parent is required whenever attachToParent is true, because addView is called
        // on it.
        View root = inflater.inflate(R.layout.series_section, parent, false);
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
