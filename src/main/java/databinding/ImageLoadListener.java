/*
 * Binds the image_load_listener layout, exposing its titleText, messageText and pvBtnOk views as
 * TextView fields. It implements only ViewBinding and registers no listener. inflate creates the
 * tree and calls bind, which checks the three IDs in order before constructing the instance.
 */
package databinding;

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
 * Typed views of layout image_load_listener, whose root is a LinearLayout.
 */
public final class ImageLoadListener implements ViewBinding {
    /**
     * Set once from bind's argument; getRoot returns it as a LinearLayout.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView titleText;
    @NonNull public final TextView messageText;
    @NonNull public final TextView pvBtnOk;

    private ImageLoadListener(@NonNull LinearLayout root,@NonNull TextView titleText,@NonNull TextView messageText,@NonNull TextView pvBtnOk) {
        this.root = root;
        this.titleText = titleText;
        this.messageText = messageText;
        this.pvBtnOk = pvBtnOk;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ImageLoadListener bind(@NonNull View rootView) {
        // titleText, messageText and pvBtnOk are resolved in that order, and the first null result
        // stops bind, so later IDs are not checked.
        int id = R.id.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.messageText;
        TextView messageText = ViewBindings.findChildViewById(rootView, id);
        if (messageText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBtnOk;
        TextView pvBtnOk = ViewBindings.findChildViewById(rootView, id);
        if (pvBtnOk == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast to LinearLayout follows the three lookups, so a root of another class with all
        // IDs present throws ClassCastException here.
        return new ImageLoadListener((LinearLayout) rootView, titleText, messageText, pvBtnOk);
    }

    @NonNull
    public static ImageLoadListener inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageLoadListener inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The inflater is told not to attach; when attachToParent is true, parent must be non-null
        // or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.image_load_listener, parent, false);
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
