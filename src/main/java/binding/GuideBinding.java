/*
 * Binds the guide layout. bind requires one child with id guideView under the LinearLayout root
 * and throws NullPointerException naming it when absent. Both inflate overloads inflate guide and
 * then call bind.
 */
package binding;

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
 * Typed views of layout guide, whose root is a LinearLayout.
 */
public final class GuideBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Typed as plain View, so any view class with this id passes the lookup.
     */
    @NonNull public final View guideView;

    private GuideBinding(@NonNull LinearLayout root,@NonNull View guideView) {
        this.root = root;
        this.guideView = guideView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static GuideBinding bind(@NonNull View rootView) {
        int id = R.id.guideView;
        View guideView = ViewBindings.findChildViewById(rootView, id);
        if (guideView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root cast fails with ClassCastException if the layout root is not a LinearLayout.
        return new GuideBinding((LinearLayout) rootView, guideView);
    }

    @NonNull
    public static GuideBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuideBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToParent true requires a non-null parent, since addView is called on it directly.
        View root = inflater.inflate(R.layout.guide, parent, false);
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
