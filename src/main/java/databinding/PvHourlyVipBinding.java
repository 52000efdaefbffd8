/*
 * Typed access to layout pv_hourly_vip: a LinearLayout root holding three TextViews, one
 * FrameLayout and one ImageView. inflate creates the view tree, then bind checks each of the five
 * ids in declaration order and builds the binding only when all are present. The views are stored
 * in final fields, so a binding keeps the same references for its whole life.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_hourly_vip, whose root is a LinearLayout.
 */
public final class PvHourlyVipBinding implements ViewBinding {
    /**
     * The root stays private behind getRoot and is the rootView bind received.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView titleText;
    @NonNull public final TextView durationText;
    @NonNull public final TextView payButton;
    @NonNull public final FrameLayout pvContentLayout;
    @NonNull public final ImageView pvIvClose;

    /**
     * bind is the only caller. titleText, durationText and payButton all share the TextView type,
     * so their argument order here and in bind must match, or the compiler will not catch a swap.
     */
    private PvHourlyVipBinding(@NonNull LinearLayout root,@NonNull TextView titleText,@NonNull TextView durationText,@NonNull TextView payButton,@NonNull FrameLayout pvContentLayout,@NonNull ImageView pvIvClose) {
        this.root = root;
        this.titleText = titleText;
        this.durationText = durationText;
        this.payButton = payButton;
        this.pvContentLayout = pvContentLayout;
        this.pvIvClose = pvIvClose;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvHourlyVipBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that a failing check reports the id it was
        // testing. For example, with titleText and durationText present but payButton absent, the
        // third check throws and names payButton.
        int id = R.id.titleText;
        // The result is cast to TextView at this assignment. An incompatible view class throws
        // ClassCastException, while absence gives null and reaches the check below.
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.durationText;
        TextView durationText = ViewBindings.findChildViewById(rootView, id);
        if (durationText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.payButton;
        TextView payButton = ViewBindings.findChildViewById(rootView, id);
        if (payButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvContentLayout;
        FrameLayout pvContentLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvContentLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvClose;
        ImageView pvIvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvIvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Needs rootView itself to be a LinearLayout, or ClassCastException is thrown after all
        // five lookups have passed.
        return new PvHourlyVipBinding((LinearLayout) rootView, titleText, durationText, payButton, pvContentLayout, pvIvClose);
    }

    /**
     * No parent and no attach. The root comes back detached, with no layout params from a parent.
     */
    @NonNull
    public static PvHourlyVipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvHourlyVipBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The inflater never attaches, so it returns the new root rather than parent; parent only
        // supplies layout params.
        View root = inflater.inflate(R.layout.pv_hourly_vip, parent, false);
        // attachToParent true demands a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the stored root typed as LinearLayout rather than View.
        return root;
    }
}
