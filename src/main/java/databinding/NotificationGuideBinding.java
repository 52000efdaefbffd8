/*
 * Holds typed references to one ImageView and two TextViews from the notification_guide layout.
 * Either inflate overload inflates the layout and hands its root to bind. bind finds the three
 * children by ID in field order and constructs the binding only when all of them exist. getRoot
 * then returns the root, which bind has cast to LinearLayout.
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
 * Typed views of layout notification_guide, whose root is a LinearLayout.
 */
public final class NotificationGuideBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final ImageView pvIvClose;
    @NonNull public final TextView pvBtnAllow;
    @NonNull public final TextView pvTvDesc;

    /**
     * Reachable only from bind, so every argument has already passed a null check.
     */
    private NotificationGuideBinding(@NonNull LinearLayout root,@NonNull ImageView pvIvClose,@NonNull TextView pvBtnAllow,@NonNull TextView pvTvDesc) {
        this.root = root;
        this.pvIvClose = pvIvClose;
        this.pvBtnAllow = pvBtnAllow;
        this.pvTvDesc = pvTvDesc;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static NotificationGuideBinding bind(@NonNull View rootView) {
        // The id variable is reassigned before each lookup, so the failure message names the ID
        // that was not found.
        int id = R.id.pvIvClose;
        // The generic result is cast to ImageView at this assignment. A view of another class
        // under this ID throws ClassCastException rather than the NullPointerException below.
        ImageView pvIvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvIvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBtnAllow;
        TextView pvBtnAllow = ViewBindings.findChildViewById(rootView, id);
        if (pvBtnAllow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvDesc;
        TextView pvTvDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Fails with ClassCastException if the root view is not a LinearLayout.
        return new NotificationGuideBinding((LinearLayout) rootView, pvIvClose, pvBtnAllow, pvTvDesc);
    }

    @NonNull
    public static NotificationGuideBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationGuideBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing false keeps the returned view as the layout root rather than parent, which is
        // the view bind must receive.
        View root = inflater.inflate(R.layout.notification_guide, parent, false);
        // Requires a non-null parent when true. The root is attached before bind, so it stays
        // attached even if bind throws.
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
