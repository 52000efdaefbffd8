/*
 * Binds the loading item layout to typed fields: a ConstraintLayout root holding a cover image, a
 * bold title, a progress bar, a caption, an avatar, a tag row, a subtitle and a RelativeLayout.
 * inflate, inflateDefault and the one-argument inflate all reach the three-argument inflate, which
 * inflates LayoutRes.loadingItem and calls bind. bind resolves the eight children in order and
 * throws NullPointerException for the first one missing, so callers never get a partly filled
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torbedor.read.welriria.PvMediumBoldTextView;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView;

import res.LayoutRes;
import res.ViewIds;

public final class LoadingItemBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    @NonNull public final ImageView cover;
    @NonNull public final PvMediumBoldTextView titleText;
    @NonNull public final ProgressBar progress;
    @NonNull public final TextView caption;
    /**
     * This PvRoundImageView is imported from a different package than the one in CardItemBinding,
     * so the two avatar fields have different declared types even though both are found through
     * ViewIds.roundImage.
     */
    @NonNull public final PvRoundImageView avatar;
    @NonNull public final LinearLayout tagLayout;
    @NonNull public final TextView subtitle;
    @NonNull public final RelativeLayout loadingLayout;

    /**
     * Private, so every instance comes from bind with all eight children already found.
     */
    private LoadingItemBinding(@NonNull ConstraintLayout root,@NonNull ImageView cover,@NonNull PvMediumBoldTextView titleText,@NonNull ProgressBar progress,@NonNull TextView caption,@NonNull PvRoundImageView avatar,@NonNull LinearLayout tagLayout,@NonNull TextView subtitle,@NonNull RelativeLayout loadingLayout) {
        this.root = root;
        this.cover = cover;
        this.titleText = titleText;
        this.progress = progress;
        this.caption = caption;
        this.avatar = avatar;
        this.tagLayout = tagLayout;
        this.subtitle = subtitle;
        this.loadingLayout = loadingLayout;
    }

    /**
     * The lookups run top to bottom, and the error names the first missing id. For example, a
     * layout missing only the RelativeLayout gets through seven lookups and fails at the last
     * check.
     */
    @NonNull
    public static LoadingItemBinding bind(@NonNull View rootView) {
        int id = ViewIds.itemCover;
        ImageView cover = ViewBindings.findChildViewById(rootView, id);
        if (cover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.boldTitle;
        PvMediumBoldTextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.progressBar;
        ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
        if (progress == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The caption field is filled from ViewIds.progressText; the field name and the id differ,
        // so searches by either name will find only one of them.
        id = ViewIds.progressText;
        TextView caption = ViewBindings.findChildViewById(rootView, id);
        if (caption == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.roundImage;
        PvRoundImageView avatar = ViewBindings.findChildViewById(rootView, id);
        if (avatar == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // ViewIds.middleView resolves to the LinearLayout tagLayout here, while RefreshListBinding
        // binds the same id as a plain View; each lookup is limited to its own root.
        id = ViewIds.middleView;
        LinearLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
        if (tagLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.itemSubtitle;
        TextView subtitle = ViewBindings.findChildViewById(rootView, id);
        if (subtitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.loadingLayout;
        RelativeLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
        if (loadingLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root must be a ConstraintLayout, or this cast throws ClassCastException.
        return new LoadingItemBinding((ConstraintLayout) rootView, cover, titleText, progress, caption, avatar, tagLayout, subtitle, loadingLayout);
    }

    /**
     * A null parent and false create the view detached, and without a parent no LayoutParams are
     * built from the root's layout_ attributes.
     */
    @NonNull
    public static LoadingItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /** The same as inflate(inflater), the name some callers use. */
    @NonNull
    public static LoadingItemBinding inflateDefault(@NonNull LayoutInflater inflater) {
        return inflate(inflater);
    }

    /**
     * Inflating with false returns the layout's own root for bind. When attachToParent is true,
     * parent must be non-null, or addView throws NullPointerException.
     */
    @NonNull
    public static LoadingItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.loadingItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
