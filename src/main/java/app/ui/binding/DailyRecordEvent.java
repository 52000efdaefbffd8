/*
 * Binds the five child views of layout daily_record_event to typed fields under its LinearLayout
 * root. inflate builds the view tree and passes its root to bind, and bind can also be called on a
 * tree inflated elsewhere. Lookups run in field order and the first absent id aborts with a
 * NullPointerException naming that id, so a returned instance never has a null field.
 */
package app.ui.binding;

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
 * Typed views of layout daily_record_event, whose root is a LinearLayout.
 */
public final class DailyRecordEvent implements ViewBinding {
    /**
     * Returned by getRoot; bind casts rootView to LinearLayout, so a different root type fails
     * with ClassCastException after all lookups succeed.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final ImageView pvCover;
    @NonNull public final TextView pvTitle;
    /**
     * pvClose and pvHover are typed as plain View, so a view of any class under these ids binds,
     * but callers get only View methods without a cast.
     */
    @NonNull public final View pvClose;
    @NonNull public final View pvHover;
    @NonNull public final TextView pvCountDown;

    private DailyRecordEvent(@NonNull LinearLayout root,@NonNull ImageView pvCover,@NonNull TextView pvTitle,@NonNull View pvClose,@NonNull View pvHover,@NonNull TextView pvCountDown) {
        this.root = root;
        this.pvCover = pvCover;
        this.pvTitle = pvTitle;
        this.pvClose = pvClose;
        this.pvHover = pvHover;
        this.pvCountDown = pvCountDown;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static DailyRecordEvent bind(@NonNull View rootView) {
        // Each lookup searches the children of rootView, not rootView itself, so an id placed on
        // the root element would be reported as missing.
        int id = R.id.pvCover;
        ImageView pvCover = ViewBindings.findChildViewById(rootView, id);
        if (pvCover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTitle;
        TextView pvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvClose;
        View pvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvHover;
        View pvHover = ViewBindings.findChildViewById(rootView, id);
        if (pvHover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvCountDown;
        TextView pvCountDown = ViewBindings.findChildViewById(rootView, id);
        if (pvCountDown == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Reached only when all five views were found; the root cast is the last check.
        return new DailyRecordEvent((LinearLayout) rootView, pvCover, pvTitle, pvClose, pvHover, pvCountDown);
    }

    @NonNull
    public static DailyRecordEvent inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DailyRecordEvent inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // parent only supplies LayoutParams here; attaching happens below so bind always receives
        // the layout's own root.
        View root = inflater.inflate(R.layout.daily_record_event, parent, false);
        // attachToParent true requires a non-null parent, otherwise addView throws
        // NullPointerException.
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
