package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout item, whose root is a LinearLayout.
 */
public final class ItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvTag;

    private ItemBinding(@NonNull LinearLayout root,@NonNull TextView pvTvTag) {
        this.root = root;
        this.pvTvTag = pvTvTag;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ItemBinding bind(@NonNull View rootView) {
        int id = R.id.pvTvTag;
        TextView pvTvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return new ItemBinding((LinearLayout) rootView, pvTvTag);
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(R.layout.item, parent, false);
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
