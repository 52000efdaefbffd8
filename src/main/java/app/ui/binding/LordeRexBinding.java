/*
 * Inflates or wraps the lorde_rex layout and returns an object with typed references to its
 * LinearLayout root, one CheckBox, two ImageViews and four TextViews. Both inflate overloads end
 * in bind, which resolves the seven children in field order and only then calls the private
 * constructor, so a built instance holds no null fields. The binding keeps references to the views
 * found, so changes made through its fields show up in the displayed layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout lorde_rex, whose root is a LinearLayout.
 */
public final class LordeRexBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the same object that bind received, cast to LinearLayout.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final CheckBox checkBox;
    @NonNull public final ImageView collectIcon;
    @NonNull public final ImageView pvIvCover;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView countText;
    @NonNull public final TextView timeText;
    @NonNull public final TextView progressText;

    private LordeRexBinding(@NonNull LinearLayout root,@NonNull CheckBox checkBox,@NonNull ImageView collectIcon,@NonNull ImageView pvIvCover,@NonNull TextView pvTvTitle,@NonNull TextView countText,@NonNull TextView timeText,@NonNull TextView progressText) {
        this.root = root;
        this.checkBox = checkBox;
        this.collectIcon = collectIcon;
        this.pvIvCover = pvIvCover;
        this.pvTvTitle = pvTvTitle;
        this.countText = countText;
        this.timeText = timeText;
        this.progressText = progressText;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static LordeRexBinding bind(@NonNull View rootView) {
        // Lookups run in the order checkBox, collectIcon, pvIvCover, pvTvTitle, countText,
        // timeText, progressText, and the first null stops the method; with both collectIcon and
        // timeText missing, only collectIcon is reported.
        int id = R.id.checkBox;
        CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
        // id still holds the value just searched, so the message names the view that was not found
        // rather than an earlier one.
        if (checkBox == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.collectIcon;
        ImageView collectIcon = ViewBindings.findChildViewById(rootView, id);
        if (collectIcon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvCover;
        ImageView pvIvCover = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.countText;
        TextView countText = ViewBindings.findChildViewById(rootView, id);
        if (countText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.timeText;
        TextView timeText = ViewBindings.findChildViewById(rootView, id);
        if (timeText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.progressText;
        TextView progressText = ViewBindings.findChildViewById(rootView, id);
        if (progressText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Arguments follow the constructor's parameter order; swapping two same-typed ones such as
        // countText and timeText would compile but bind the wrong views.
        return new LordeRexBinding((LinearLayout) rootView, checkBox, collectIcon, pvIvCover, pvTvTitle, countText, timeText, progressText);
    }

    @NonNull
    public static LordeRexBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): no parent means no layout params from a
        // container and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LordeRexBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The inflater is told not to attach even when attachToParent is true; the explicit
        // addView below does it, and requires parent to be non-null in that case.
        View root = inflater.inflate(R.layout.lorde_rex, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Narrows the ViewBinding return type to LinearLayout, so callers get the root without
     * casting.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
