/*
 * Binds layout vip_status, whose two text views pvTvUserId and pvTvVipStatus are held as public
 * final fields beside the private LinearLayout root. bind checks pvTvUserId and then
 * pvTvVipStatus, throwing for the first one missing. Both inflate overloads go through bind, so an
 * instance never holds a null view.
 */
package app.incentive.binding;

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
 * Typed views of layout vip_status, whose root is a LinearLayout.
 */
public final class VipStatusBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvUserId;
    @NonNull public final TextView pvTvVipStatus;

    /**
     * Private; only bind constructs it, after both lookups have succeeded.
     */
    private VipStatusBinding(@NonNull LinearLayout root,@NonNull TextView pvTvUserId,@NonNull TextView pvTvVipStatus) {
        this.root = root;
        this.pvTvUserId = pvTvUserId;
        this.pvTvVipStatus = pvTvVipStatus;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static VipStatusBinding bind(@NonNull View rootView) {
        // id is reused so the failure branch can name the resource that failed; if both views are
        // missing, only pvTvUserId is reported.
        int id = R.id.pvTvUserId;
        TextView pvTvUserId = ViewBindings.findChildViewById(rootView, id);
        if (pvTvUserId == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvVipStatus;
        TextView pvTvVipStatus = ViewBindings.findChildViewById(rootView, id);
        if (pvTvVipStatus == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Throws ClassCastException if the inflated root is not a LinearLayout.
        return new VipStatusBinding((LinearLayout) rootView, pvTvUserId, pvTvVipStatus);
    }

    @NonNull
    public static VipStatusBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no parent layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VipStatusBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot false keeps inflate from adding the view; addView below adds it on request
        // and needs a non-null parent.
        View root = inflater.inflate(R.layout.vip_status, parent, false);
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
