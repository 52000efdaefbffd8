/*
 * Binds the splash_operation layout: a FrameLayout skip area, a PvUniversalImageView and a
 * countdown TextView under a LinearLayout root. Callers get it in one of two ways: through
 * inflate, which inflates the layout and passes the root to bind, or by calling bind on an
 * existing view of this layout. Either way, all three children are resolved before the object is
 * built.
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
import com.torbedor.read.welriria.business.base.components.PvUniversalImageView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout splash_operation, whose root is a LinearLayout.
 */
public final class SplashOperationBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final FrameLayout pvSplashSkipLayout;
    /**
     * Custom image view type; bind needs this class or a subclass under pvSplashOperationIv.
     */
    @NonNull public final PvUniversalImageView pvSplashOperationIv;
    @NonNull public final TextView pvSplashCountDown;

    private SplashOperationBinding(@NonNull LinearLayout root,@NonNull FrameLayout pvSplashSkipLayout,@NonNull PvUniversalImageView pvSplashOperationIv,@NonNull TextView pvSplashCountDown) {
        this.root = root;
        this.pvSplashSkipLayout = pvSplashSkipLayout;
        this.pvSplashOperationIv = pvSplashOperationIv;
        this.pvSplashCountDown = pvSplashCountDown;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static SplashOperationBinding bind(@NonNull View rootView) {
        // Checks run top to bottom and throw at the first null, so with every view missing only
        // pvSplashSkipLayout is reported.
        int id = R.id.pvSplashSkipLayout;
        FrameLayout pvSplashSkipLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvSplashSkipLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSplashOperationIv;
        PvUniversalImageView pvSplashOperationIv = ViewBindings.findChildViewById(rootView, id);
        if (pvSplashOperationIv == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSplashCountDown;
        TextView pvSplashCountDown = ViewBindings.findChildViewById(rootView, id);
        if (pvSplashCountDown == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // All three checks have passed; the one failure left is the cast of rootView to
        // LinearLayout.
        return new SplashOperationBinding((LinearLayout) rootView, pvSplashSkipLayout, pvSplashOperationIv, pvSplashCountDown);
    }

    @NonNull
    public static SplashOperationBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument overload with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashOperationBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Attach stays false so the inflater returns the LinearLayout root, not parent; addView
        // below handles attaching and needs a non-null parent.
        View root = inflater.inflate(R.layout.splash_operation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // The same view bind received, returned with its LinearLayout type.
        return root;
    }
}
