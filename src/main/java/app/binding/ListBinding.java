/*
 * Wraps the list layout. bind looks up the RecyclerView under a given root and casts that root to
 * LinearLayout. Both inflate overloads inflate the layout and then hand it to bind. Callers reach
 * the list through the public recyclerView field and the root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout list, whose root is a LinearLayout.
 */
public final class ListBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final RecyclerView recyclerView;

    private ListBinding(@NonNull LinearLayout root,@NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ListBinding bind(@NonNull View rootView) {
        int id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        // A missing child stops here, and the exception message carries the full resource name of
        // R.id.recyclerView.
        if (recyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast throws ClassCastException if rootView is not a LinearLayout.
        return new ListBinding((LinearLayout) rootView, recyclerView);
    }

    @NonNull
    public static ListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, nothing is attached and the inflated root gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The layout is always inflated with attachToRoot false, so parent only supplies layout
        // params and the view is added by hand below; when attachToParent is true, parent must not
        // be null.
        View root = inflater.inflate(R.layout.list, parent, false);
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
