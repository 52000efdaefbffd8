/*
 * Binds a layout whose root is a RelativeLayout, unlike the ConstraintLayout roots of the other
 * bindings here, to a rounded image, a second image, a LinearLayout, a nested ConstraintLayout and
 * three text views. inflate builds the tree and passes the root to bind. bind finds the seven
 * children in order, throws naming the first id it cannot find, and casts the root to
 * RelativeLayout only after all are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView;

public final class PlayerRoundImageBinding implements ViewBinding {
    /**
     * getRoot returns this as a RelativeLayout, so code reading the root through this binding gets
     * that type without a cast.
     */
    @NonNull
    private final RelativeLayout root;

    /**
     * Bound from the coverImage id, which PlayerCoverBinding stores as coverImage; the field name
     * differs but the lookup is the same.
     */
    @NonNull
    public final PvRoundImageView roundImage;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout layout;

    /**
     * A ConstraintLayout found inside the RelativeLayout root; it is a child, not the root, so
     * bind looks it up like any other view.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * titleText, subtitleText and footerText use the same three ids as PlayerCoverBinding's text
     * fields, searched only under this binding's root.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView footerText;

    /**
     * Three TextView parameters sit next to each other, so their order must match bind's call or
     * the fields bind to each other's views without a compile error.
     */
    private PlayerRoundImageBinding(
            @NonNull RelativeLayout root, @NonNull PvRoundImageView roundImage,
            @NonNull ImageView image, @NonNull LinearLayout layout,
            @NonNull ConstraintLayout contentLayout, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull TextView footerText) {
        this.root = root;
        this.roundImage = roundImage;
        this.image = image;
        this.layout = layout;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static PlayerRoundImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the returned view as this layout's RelativeLayout root; with a true
        // attachToParent, parent must be non-null for the addView below.
        View root = inflater.inflate(res.LayoutRes.playerRoundImage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlayerRoundImageBinding bind(@NonNull View rootView) {
        int id;
        id = res.ViewIds.coverImage;
        PvRoundImageView roundImage = (PvRoundImageView) ViewBindings.findChildViewById(rootView, id);
        if (roundImage != null) {
            id = res.ViewIds.itemImage;
            ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (image != null) {
                id = res.ViewIds.itemLayout;
                LinearLayout layout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (layout != null) {
                    id = res.ViewIds.contentLayout;
                    ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                    if (contentLayout != null) {
                        id = res.ViewIds.titleText;
                        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (titleText != null) {
                            id = res.ViewIds.subtitleText;
                            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (subtitleText != null) {
                                id = res.ViewIds.footerText;
                                TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (footerText != null) {
                                    // A root that is not a RelativeLayout throws
                                    // ClassCastException here, only after all seven children were
                                    // found.
                                    return new PlayerRoundImageBinding((RelativeLayout) rootView, roundImage,
                image, layout, contentLayout, titleText, subtitleText, footerText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; the resource name of the id left in id becomes part of
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
