/*
 * Binds the views of a layout with a LinearLayout root to typed fields for a title text and a
 * close image. inflate() builds the layout and passes its root to bind(), which rejects a null
 * root first. bind() then finds each view by id and throws at the first one missing.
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
 * Typed views of layout banner_bar, whose root is a LinearLayout.
 */
public final class BannerBarBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView tvTitle;
    @NonNull public final ImageView ivClose;

    private BannerBarBinding(@NonNull LinearLayout root,@NonNull TextView tvTitle,@NonNull ImageView ivClose) {
        this.root = root;
        this.tvTitle = tvTitle;
        this.ivClose = ivClose;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static BannerBarBinding bind(@NonNull View rootView) {
        // A null root fails here with the message "rootView" rather than later inside the first
        // lookup.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        int id = R.id.tvTitle;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Runs only once tvTitle was found; the reused id carries this resource's name into the
        // error.
        id = R.id.ivClose;
        ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
        if (ivClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new BannerBarBinding((LinearLayout) rootView, tvTitle, ivClose);
    }

    @NonNull
    public static BannerBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BannerBarBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflated unattached and added to parent afterwards, so bind() gets the layout's root;
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.banner_bar, parent, false);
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
