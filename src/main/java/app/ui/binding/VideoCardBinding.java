/*
 * Binds the video_card layout. bind looks up three required children by id, in the order
 * videoView, positionText, coverView, and stores them with the LinearLayout root in final fields.
 * inflate creates the layout from video_card, optionally adds it to a parent and hands the new
 * root to bind, so both paths go through the same checks.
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
 * Typed views of layout video_card, whose root is a LinearLayout.
 */
public final class VideoCardBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Typed only as View, so any view class with this id passes the lookup and callers get just
     * the View API unless they cast.
     */
    @NonNull public final View videoView;
    @NonNull public final TextView positionText;
    @NonNull public final ImageView coverView;

    private VideoCardBinding(@NonNull LinearLayout root,@NonNull View videoView,@NonNull TextView positionText,@NonNull ImageView coverView) {
        this.root = root;
        this.videoView = videoView;
        this.positionText = positionText;
        this.coverView = coverView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static VideoCardBinding bind(@NonNull View rootView) {
        // One id variable is reused for each lookup, so the failure branch reports whichever id
        // was being checked.
        int id = R.id.videoView;
        View videoView = ViewBindings.findChildViewById(rootView, id);
        if (videoView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Reached only when videoView was found; if positionText and coverView are both missing,
        // the message names positionText alone.
        id = R.id.positionText;
        TextView positionText = ViewBindings.findChildViewById(rootView, id);
        if (positionText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.coverView;
        ImageView coverView = ViewBindings.findChildViewById(rootView, id);
        if (coverView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast throws ClassCastException if rootView is not a LinearLayout, and is reached
        // only after all three lookups have passed.
        return new VideoCardBinding((LinearLayout) rootView, videoView, positionText, coverView);
    }

    @NonNull
    public static VideoCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VideoCardBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(R.layout.video_card, parent, false);
        // attachToParent true needs a non-null parent; the one-argument inflate always passes
        // false.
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
