/*
 * Binds the single placeholderView of a layout with a LinearLayout root. inflate() builds the
 * layout and passes its root to bind(). bind() throws NullPointerException naming the id when the
 * view is missing, and otherwise wraps root and view together.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout base_web_view_client, whose root is a LinearLayout.
 */
public final class BaseWebViewClient implements ViewBinding {
    /**
     * The inflated root, cast from the view given to bind() and returned by getRoot().
     */
    @NonNull private final LinearLayout root;
    @NonNull public final View placeholderView;

    private BaseWebViewClient(@NonNull LinearLayout root,@NonNull View placeholderView) {
        this.root = root;
        this.placeholderView = placeholderView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static BaseWebViewClient bind(@NonNull View rootView) {
        int id = R.id.placeholderView;
        // rootView must be this layout's root, since the lookup searches the views below it.
        View placeholderView = ViewBindings.findChildViewById(rootView, id);
        if (placeholderView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return new BaseWebViewClient((LinearLayout) rootView, placeholderView);
    }

    @NonNull
    public static BaseWebViewClient inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BaseWebViewClient inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // With attachToParent false the root stays detached, as in the one-argument inflate();
        // when true, parent must be non-null.
        View root = inflater.inflate(R.layout.base_web_view_client, parent, false);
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
