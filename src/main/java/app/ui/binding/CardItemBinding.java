/*
 * Binds the card item layout to typed fields so callers reach its seven child views without
 * looking them up by id. inflate builds the view tree from LayoutRes.cardItem, optionally adds it
 * to a parent, and hands the root to bind. bind finds each child, stops with an exception at the
 * first one it cannot find, and passes them all with the root to the private constructor. The
 * resulting object only holds view references and keeps no other state.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torbedor.read.welriria.business.base.components.PvRoundImageView;

import res.LayoutRes;
import res.ViewIds;

public final class CardItemBinding implements ViewBinding {
    /**
     * The layout's top-level view, returned by getRoot; it is the same object that was passed to
     * bind, cast to ConstraintLayout.
     */
    @NonNull private final ConstraintLayout root;
    @NonNull public final TextView title;
    @NonNull public final LinearLayout contentLayout;
    @NonNull public final TextView subtitle;
    @NonNull public final ConstraintLayout card;
    @NonNull public final ImageView badge;
    @NonNull public final PvRoundImageView avatar;
    @NonNull public final TextView caption;

    /**
     * Private, so instances come only from bind, which has already checked that every argument was
     * found.
     */
    private CardItemBinding(@NonNull ConstraintLayout root,@NonNull TextView title,@NonNull LinearLayout contentLayout,@NonNull TextView subtitle,@NonNull ConstraintLayout card,@NonNull ImageView badge,@NonNull PvRoundImageView avatar,@NonNull TextView caption) {
        this.root = root;
        this.title = title;
        this.contentLayout = contentLayout;
        this.subtitle = subtitle;
        this.card = card;
        this.badge = badge;
        this.avatar = avatar;
        this.caption = caption;
    }

    /**
     * Searches rootView's descendants for each required child in a fixed order, and the first null
     * result ends the method with a NullPointerException naming that view's resource. For example,
     * a tree that has the title, content, subtitle and card views but no badge fails at the badge
     * check, and the avatar and caption lookups never run.
     */
    @NonNull
    public static CardItemBinding bind(@NonNull View rootView) {
        // id is reused for every lookup, so each error branch reports the id that was just
        // searched for.
        int id = ViewIds.cardTitle;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            // getResourceName turns the integer id into a package:type/entry string for the
            // message; it throws Resources.NotFoundException instead if the id is not a known
            // resource.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.contentLayout;
        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
        if (contentLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.cardSubtitle;
        TextView subtitle = ViewBindings.findChildViewById(rootView, id);
        if (subtitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.cardLayout;
        ConstraintLayout card = ViewBindings.findChildViewById(rootView, id);
        if (card == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.badgeImage;
        ImageView badge = ViewBindings.findChildViewById(rootView, id);
        if (badge == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.roundImage;
        // The declared type must match the view class the layout uses for this id; a different
        // class makes the implicit cast on assignment throw ClassCastException rather than yield
        // null.
        PvRoundImageView avatar = ViewBindings.findChildViewById(rootView, id);
        if (avatar == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.cardCaption;
        TextView caption = ViewBindings.findChildViewById(rootView, id);
        if (caption == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
        // ClassCastException, even after every child was found.
        return new CardItemBinding((ConstraintLayout) rootView, title, contentLayout, subtitle, card, badge, avatar, caption);
    }

    /**
     * Inflates with attachToRoot false so the returned view is the layout's own root and not the
     * parent, while a non-null parent still supplies LayoutParams. When attachToParent is true,
     * parent must be non-null, or addView is called on null and throws NullPointerException.
     */
    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.cardItem, parent, false);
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
