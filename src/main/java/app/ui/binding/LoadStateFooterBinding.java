/*
 * Inflates or wraps the load_state_footer layout and returns an object holding its LinearLayout
 * root, a ProgressBar and a TextView. Both inflate overloads hand the new root to bind, which
 * finds both children before calling the private constructor, so a returned instance has no null
 * field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout load_state_footer, whose root is a LinearLayout.
 */
public final class LoadStateFooterBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView refreshFooterTip;

    private LoadStateFooterBinding(@NonNull LinearLayout root,@NonNull ProgressBar progressBar,@NonNull TextView refreshFooterTip) {
        this.root = root;
        this.progressBar = progressBar;
        this.refreshFooterTip = refreshFooterTip;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static LoadStateFooterBinding bind(@NonNull View rootView) {
        // The id local is reused so the failure branch names the id just searched; if only
        // refreshFooterTip is absent, progressBar passes and the message names refreshFooterTip.
        int id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.refreshFooterTip;
        TextView refreshFooterTip = ViewBindings.findChildViewById(rootView, id);
        if (refreshFooterTip == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast throws ClassCastException when rootView is not a LinearLayout, even after both
        // children were found.
        return new LoadStateFooterBinding((LinearLayout) rootView, progressBar, refreshFooterTip);
    }

    @NonNull
    public static LoadStateFooterBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root gets no container layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadStateFooterBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The inflater never attaches; parent only supplies layout params and addView below does
        // the attaching, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.load_state_footer, parent, false);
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
