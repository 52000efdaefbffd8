/*
 * Inflates or wraps the pv_feed_item layout and returns an object with typed references to its
 * LinearLayout root and six children: a plain View, a ComposeView, a PvRoundImageView and three
 * TextViews. Both inflate overloads feed bind, which resolves the children in field order and
 * builds the binding only after all are found, so its fields are never null. The ComposeView is
 * returned as found; no composition content is set here.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_feed_item, whose root is a LinearLayout.
 */
public final class PvFeedItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Typed only as View, giving callers the base View API.
     */
    @NonNull public final View pvNormalCard;
    @NonNull public final ComposeView pvComposeView;
    @NonNull public final PvRoundImageView pvIvCover;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvViewCount;
    @NonNull public final TextView pvTvTag;

    private PvFeedItemBinding(@NonNull LinearLayout root,@NonNull View pvNormalCard,@NonNull ComposeView pvComposeView,@NonNull PvRoundImageView pvIvCover,@NonNull TextView pvTvTitle,@NonNull TextView pvTvViewCount,@NonNull TextView pvTvTag) {
        this.root = root;
        this.pvNormalCard = pvNormalCard;
        this.pvComposeView = pvComposeView;
        this.pvIvCover = pvIvCover;
        this.pvTvTitle = pvTvTitle;
        this.pvTvViewCount = pvTvViewCount;
        this.pvTvTag = pvTvTag;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvFeedItemBinding bind(@NonNull View rootView) {
        // Checks run pvNormalCard, pvComposeView, pvIvCover, pvTvTitle, pvTvViewCount, pvTvTag and
        // stop at the first null; if pvIvCover and pvTvTag are both missing, the message names
        // pvIvCover.
        int id = R.id.pvNormalCard;
        View pvNormalCard = ViewBindings.findChildViewById(rootView, id);
        // The id local was just set to the searched value, so the message carries that view's
        // resource name.
        if (pvNormalCard == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvComposeView;
        // The generic lookup result is cast on assignment, so a view of another class under this
        // id throws ClassCastException here rather than the missing-view error; the same holds for
        // the other typed lookups.
        ComposeView pvComposeView = ViewBindings.findChildViewById(rootView, id);
        if (pvComposeView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvCover;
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
        id = R.id.pvTvViewCount;
        TextView pvTvViewCount = ViewBindings.findChildViewById(rootView, id);
        if (pvTvViewCount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTag;
        TextView pvTvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // pvTvTitle, pvTvViewCount and pvTvTag share a type, so their order here must match the
        // constructor or the fields would point at the wrong views without any error.
        return new PvFeedItemBinding((LinearLayout) rootView, pvNormalCard, pvComposeView, pvIvCover, pvTvTitle, pvTvViewCount, pvTvTag);
    }

    @NonNull
    public static PvFeedItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): no container layout params and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvFeedItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Attachment is kept out of the inflater call and done by addView below, which needs
        // parent non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.pv_feed_item, parent, false);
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
