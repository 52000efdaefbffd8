/*
 * Wraps the pv_pay_toolbar layout's FrameLayout root with its background, title and back children.
 * bind is the only route to an instance. The inflate overloads call it on a freshly inflated tree,
 * and another binding may call it on a toolbar view inside its own layout, in which case that view
 * must be a FrameLayout holding all three children.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_pay_toolbar, whose root is a FrameLayout.
 */
public final class PvPayToolbarBinding implements ViewBinding {
    @NonNull private final FrameLayout root;
    /**
     * Plain View type, so bind accepts any widget under this ID.
     */
    @NonNull public final View background;
    @NonNull public final TextView title;
    @NonNull public final ImageView back;

    private PvPayToolbarBinding(@NonNull FrameLayout root,@NonNull View background,@NonNull TextView title,@NonNull ImageView back) {
        this.root = root;
        this.background = background;
        this.title = title;
        this.back = back;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvPayToolbarBinding bind(@NonNull View rootView) {
        // Lookups search below rootView, not rootView itself, so a root whose own ID is background
        // does not satisfy this check.
        int id = R.id.background;
        View background = ViewBindings.findChildViewById(rootView, id);
        if (background == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.back;
        ImageView back = ViewBindings.findChildViewById(rootView, id);
        if (back == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast runs last; when this binds an included view, the including layout must place a
        // FrameLayout at that spot or ClassCastException follows.
        return new PvPayToolbarBinding((FrameLayout) rootView, background, title, back);
    }

    @NonNull
    public static PvPayToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, layout_ attributes on the root are not turned into layout params; the
        // caller adds the root elsewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvPayToolbarBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(R.layout.pv_pay_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
