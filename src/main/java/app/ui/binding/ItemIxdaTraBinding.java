/*
 * Binds item_ixda_tra: a LinearLayout root holding six TextViews and one PvRoundImageView. inflate
 * builds the view tree and passes its root to bind. bind looks up the seven children in
 * declaration order and throws on the first that is missing, then casts the root and hands
 * everything to the private constructor. Fields are final and set once, so a binding always refers
 * to the tree it was built from, and rebinding means calling bind or inflate again.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout item_ixda_tra, whose root is a LinearLayout.
 */
public final class ItemIxdaTraBinding implements ViewBinding {
    /**
     * The same object bind received, returned by getRoot.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvTag;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final PvRoundImageView pvIvCover;
    @NonNull public final TextView pvTvHot;
    @NonNull public final TextView nameText;
    @NonNull public final TextView tagsText;
    @NonNull public final TextView viewCountText;

    /**
     * Only bind calls this, with arguments in field order.
     */
    private ItemIxdaTraBinding(@NonNull LinearLayout root,@NonNull TextView pvTvTag,@NonNull TextView pvTvTitle,@NonNull PvRoundImageView pvIvCover,@NonNull TextView pvTvHot,@NonNull TextView nameText,@NonNull TextView tagsText,@NonNull TextView viewCountText) {
        this.root = root;
        this.pvTvTag = pvTvTag;
        this.pvTvTitle = pvTvTitle;
        this.pvIvCover = pvIvCover;
        this.pvTvHot = pvTvHot;
        this.nameText = nameText;
        this.tagsText = tagsText;
        this.viewCountText = viewCountText;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ItemIxdaTraBinding bind(@NonNull View rootView) {
        // id is reused across the seven lookups so each failure message names its own view.
        int id = R.id.pvTvTag;
        TextView pvTvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // This cover must be a PvRoundImageView; a view of another type carrying this id throws
        // ClassCastException at the assignment.
        id = R.id.pvIvCover;
        PvRoundImageView pvIvCover = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvHot;
        TextView pvTvHot = ViewBindings.findChildViewById(rootView, id);
        if (pvTvHot == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Example: with the four pv views present and nameText missing, bind throws here and
        // tagsText and viewCountText are never searched for.
        id = R.id.nameText;
        TextView nameText = ViewBindings.findChildViewById(rootView, id);
        if (nameText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tagsText;
        TextView tagsText = ViewBindings.findChildViewById(rootView, id);
        if (tagsText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Last lookup; once it passes, all seven references are non-null.
        id = R.id.viewCountText;
        TextView viewCountText = ViewBindings.findChildViewById(rootView, id);
        if (viewCountText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // A non-LinearLayout root throws ClassCastException here, after all lookups have
        // succeeded.
        return new ItemIxdaTraBinding((LinearLayout) rootView, pvTvTag, pvTvTitle, pvIvCover, pvTvHot, nameText, tagsText, viewCountText);
    }

    @NonNull
    public static ItemIxdaTraBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root stays detached and gets no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemIxdaTraBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing false makes inflate return the layout root, which bind needs.
        View root = inflater.inflate(R.layout.item_ixda_tra, parent, false);
        // parent must be non-null when attaching.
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
