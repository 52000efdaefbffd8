/*
 * Gives typed access to the title text and pvIvClose image inside the inflated dialog_pv_normal
 * layout. The inflate overloads create the tree and pass it to bind, which verifies both IDs exist
 * before the binding is built.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout dialog_pv_normal, whose root is a LinearLayout.
 */
public final class DialogPvNormalBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final ImageView pvIvClose;

    /**
     * Private, so instances come only from bind, which has already checked every argument against
     * null.
     */
    private DialogPvNormalBinding(@NonNull LinearLayout root,@NonNull TextView pvTvTitle,@NonNull ImageView pvIvClose) {
        this.root = root;
        this.pvTvTitle = pvTvTitle;
        this.pvIvClose = pvIvClose;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static DialogPvNormalBinding bind(@NonNull View rootView) {
        // pvTvTitle is checked before pvIvClose; if both are absent the exception names pvTvTitle
        // only.
        int id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvClose;
        // The generic lookup result is assigned to ImageView, so an ID attached to a widget of
        // another class surfaces as ClassCastException here rather than as the missing-view error.
        ImageView pvIvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvIvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return new DialogPvNormalBinding((LinearLayout) rootView, pvTvTitle, pvIvClose);
    }

    @NonNull
    public static DialogPvNormalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPvNormalBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // When given, the parent only lets the inflater build layout params for the root. Adding
        // happens below and only when attachToParent is true, which then requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.dialog_pv_normal, parent, false);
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
