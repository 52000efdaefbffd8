/*
 * Finds the three child views of layout horizontal, a list and two images, and holds them with the
 * root in public final fields. bind checks each id in turn and stops at the first missing one.
 * Both inflate overloads end in bind, so any instance they return has every view present.
 */
package app.incentive.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout horizontal, whose root is a LinearLayout.
 */
public final class HorizontalBinding implements ViewBinding {
    /**
     * root stays private behind getRoot; the list and images are public and never reassigned.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final RecyclerView pvRvSeries;
    @NonNull public final ImageView pvIvMore;
    @NonNull public final ImageView pvIvArrow;

    private HorizontalBinding(@NonNull LinearLayout root,@NonNull RecyclerView pvRvSeries,@NonNull ImageView pvIvMore,@NonNull ImageView pvIvArrow) {
        this.root = root;
        this.pvRvSeries = pvRvSeries;
        this.pvIvMore = pvIvMore;
        this.pvIvArrow = pvIvArrow;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static HorizontalBinding bind(@NonNull View rootView) {
        // id is reused so each failure branch reports the resource name of the lookup that just
        // failed.
        int id = R.id.pvRvSeries;
        // The result type is taken from the variable, so a view of another class under pvRvSeries
        // throws ClassCastException instead of reaching the null check.
        RecyclerView pvRvSeries = ViewBindings.findChildViewById(rootView, id);
        if (pvRvSeries == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvMore;
        ImageView pvIvMore = ViewBindings.findChildViewById(rootView, id);
        if (pvIvMore == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvArrow;
        ImageView pvIvArrow = ViewBindings.findChildViewById(rootView, id);
        if (pvIvArrow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root must be a LinearLayout, or this cast throws ClassCastException even though all
        // three lookups succeeded.
        return new HorizontalBinding((LinearLayout) rootView, pvRvSeries, pvIvMore, pvIvArrow);
    }

    @NonNull
    public static HorizontalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HorizontalBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflating against parent without attaching gives the root parent's layout params; with
        // attachToParent true, a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.horizontal, parent, false);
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
