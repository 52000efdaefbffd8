/*
 * Exposes the six views of layout feed_item, a PvRoundImageView cover, four TextViews and an
 * ImageView badge, as typed fields over its LinearLayout root. inflate creates the tree and passes
 * its root to bind, and bind may also be called on a view inflated elsewhere. Lookups follow field
 * order, and the first absent id ends binding with a NullPointerException naming it, so a returned
 * binding never holds a null view.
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
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView;

/**
 * Typed views of layout feed_item, whose root is a LinearLayout.
 */
public final class FeedItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * The view under pvIvCover must be a PvRoundImageView; a view of another class makes bind fail
     * with ClassCastException at its assignment.
     */
    @NonNull public final PvRoundImageView pvIvCover;
    @NonNull public final TextView pvTvTitle;
    /**
     * Fields without the pv prefix are still required: bind checks tvIntroduction, tvContentTag,
     * tvViewCount and ivBadge the same way as the others.
     */
    @NonNull public final TextView tvIntroduction;
    @NonNull public final TextView tvContentTag;
    @NonNull public final TextView tvViewCount;
    @NonNull public final ImageView ivBadge;

    private FeedItemBinding(@NonNull LinearLayout root,@NonNull PvRoundImageView pvIvCover,@NonNull TextView pvTvTitle,@NonNull TextView tvIntroduction,@NonNull TextView tvContentTag,@NonNull TextView tvViewCount,@NonNull ImageView ivBadge) {
        this.root = root;
        this.pvIvCover = pvIvCover;
        this.pvTvTitle = pvTvTitle;
        this.tvIntroduction = tvIntroduction;
        this.tvContentTag = tvContentTag;
        this.tvViewCount = tvViewCount;
        this.ivBadge = ivBadge;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static FeedItemBinding bind(@NonNull View rootView) {
        // Lookups run in this order, so with both pvIvCover and ivBadge absent the exception names
        // pvIvCover's id, in the form package:id/pvIvCover.
        int id = R.id.pvIvCover;
        PvRoundImageView pvIvCover = ViewBindings.findChildViewById(rootView, id);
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
        id = R.id.tvIntroduction;
        TextView tvIntroduction = ViewBindings.findChildViewById(rootView, id);
        if (tvIntroduction == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tvContentTag;
        TextView tvContentTag = ViewBindings.findChildViewById(rootView, id);
        if (tvContentTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tvViewCount;
        TextView tvViewCount = ViewBindings.findChildViewById(rootView, id);
        if (tvViewCount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Checked last; reaching it means the five earlier views were all found.
        id = R.id.ivBadge;
        ImageView ivBadge = ViewBindings.findChildViewById(rootView, id);
        if (ivBadge == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // rootView must itself be a LinearLayout; findChildViewById searched only its children, so
        // the root type is checked by this cast alone.
        return new FeedItemBinding((LinearLayout) rootView, pvIvCover, pvTvTitle, tvIntroduction, tvContentTag, tvViewCount, ivBadge);
    }

    @NonNull
    public static FeedItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FeedItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view as the layout root for bind;
        // parent only provides LayoutParams and must be non-null if attachToParent is true.
        View root = inflater.inflate(R.layout.feed_item, parent, false);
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
