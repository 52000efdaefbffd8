/*
 * Exposes the five children of the guidebar layout as typed fields: a cover image plus title,
 * episode count, close button and countdown texts. bind finds each ID below the root and throws on
 * the first missing one. inflate creates the tree and delegates to bind, and getRoot returns the
 * root that bind received.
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
 * Typed views of layout guidebar, whose root is a LinearLayout.
 */
public final class GuidebarBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final ImageView pvFloatCover;
    /**
     * title and the other TextView fields accept only a TextView or subclass; a view of another
     * class under that ID fails the assignment in bind with ClassCastException.
     */
    @NonNull public final TextView title;
    @NonNull public final TextView episodeCount;
    @NonNull public final TextView closeButton;
    @NonNull public final TextView countdownText;

    private GuidebarBinding(@NonNull LinearLayout root,@NonNull ImageView pvFloatCover,@NonNull TextView title,@NonNull TextView episodeCount,@NonNull TextView closeButton,@NonNull TextView countdownText) {
        this.root = root;
        this.pvFloatCover = pvFloatCover;
        this.title = title;
        this.episodeCount = episodeCount;
        this.closeButton = closeButton;
        this.countdownText = countdownText;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static GuidebarBinding bind(@NonNull View rootView) {
        // pvFloatCover is found first. The thrown message carries the name from getResourceName in
        // package:type/entry form, so a missing pvFloatCover yields a message ending in
        // id/pvFloatCover.
        int id = R.id.pvFloatCover;
        ImageView pvFloatCover = ViewBindings.findChildViewById(rootView, id);
        if (pvFloatCover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.episodeCount;
        TextView episodeCount = ViewBindings.findChildViewById(rootView, id);
        if (episodeCount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.closeButton;
        TextView closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // countdownText is the last lookup, so its absence is reported only when the four views
        // before it all exist.
        id = R.id.countdownText;
        TextView countdownText = ViewBindings.findChildViewById(rootView, id);
        if (countdownText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Casting rootView here ties bind to layouts whose root is a LinearLayout; any other root
        // throws ClassCastException after the lookups.
        return new GuidebarBinding((LinearLayout) rootView, pvFloatCover, title, episodeCount, closeButton, countdownText);
    }

    @NonNull
    public static GuidebarBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): the root is returned detached and has no
        // parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuidebarBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(R.layout.guidebar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if a view is missing the exception is thrown with the
        // root already added to parent.
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
