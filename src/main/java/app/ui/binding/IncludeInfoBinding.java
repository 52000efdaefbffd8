/*
 * Binds the include_info layout, which exposes no child views, so the binding holds only the root
 * View created by inflate or passed to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout include_info, whose root is a View.
 */
public final class IncludeInfoBinding implements ViewBinding {
    @NonNull private final View root;

    private IncludeInfoBinding(@NonNull View root) {
        this.root = root;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static IncludeInfoBinding bind(@NonNull View rootView) {
        // This is the only check bind makes, since there are no children to resolve; a null root
        // fails here with the message "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new IncludeInfoBinding(rootView);
    }

    @NonNull
    public static IncludeInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludeInfoBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Returns the layout root itself, not parent, because attaching is left to the branch
        // below.
        View root = inflater.inflate(R.layout.include_info, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
