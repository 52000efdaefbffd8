/*
 * Exposes five TextViews of the pv_timer_view layout under a LinearLayout root; they are named for
 * hours, minutes, seconds and the two colons between them. inflate creates the tree and bind
 * resolves all five IDs, so a caller gets either a complete set of non-null views or an exception.
 * Nothing here writes text; filling these views is left to whoever holds the binding.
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
 * Typed views of layout pv_timer_view, whose root is a LinearLayout.
 */
public final class PvTimerViewBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * All five fields are TextView, so bind also accepts TextView subclasses at these IDs.
     */
    @NonNull public final TextView tvHour;
    @NonNull public final TextView tvHourColon;
    @NonNull public final TextView tvMinute;
    @NonNull public final TextView tvMinuteColon;
    @NonNull public final TextView tvSecond;

    private PvTimerViewBinding(@NonNull LinearLayout root,@NonNull TextView tvHour,@NonNull TextView tvHourColon,@NonNull TextView tvMinute,@NonNull TextView tvMinuteColon,@NonNull TextView tvSecond) {
        this.root = root;
        this.tvHour = tvHour;
        this.tvHourColon = tvHourColon;
        this.tvMinute = tvMinute;
        this.tvMinuteColon = tvMinuteColon;
        this.tvSecond = tvSecond;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvTimerViewBinding bind(@NonNull View rootView) {
        // Lookups start from rootView's children; if rootView is not a ViewGroup, every lookup
        // yields null and this first one, tvHour, throws.
        int id = R.id.tvHour;
        TextView tvHour = ViewBindings.findChildViewById(rootView, id);
        if (tvHour == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The colon views are required just like the number views; dropping one from the layout
        // makes bind throw even if no caller uses it.
        id = R.id.tvHourColon;
        TextView tvHourColon = ViewBindings.findChildViewById(rootView, id);
        if (tvHourColon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tvMinute;
        TextView tvMinute = ViewBindings.findChildViewById(rootView, id);
        if (tvMinute == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tvMinuteColon;
        TextView tvMinuteColon = ViewBindings.findChildViewById(rootView, id);
        if (tvMinuteColon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tvSecond;
        TextView tvSecond = ViewBindings.findChildViewById(rootView, id);
        if (tvSecond == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Reached only after all five checks pass; a root that is not a LinearLayout then fails
        // the cast with ClassCastException.
        return new PvTimerViewBinding((LinearLayout) rootView, tvHour, tvHourColon, tvMinute, tvMinuteColon, tvSecond);
    }

    @NonNull
    public static PvTimerViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvTimerViewBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attach is false so the inflater returns the inflated root, which bind expects; with true
        // it would return parent instead.
        View root = inflater.inflate(R.layout.pv_timer_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the view given to bind, typed as LinearLayout through a covariant override of
        // ViewBinding's View-returning method.
        return root;
    }
}
