/*
 * Binds the player overlay layout to thirteen typed fields, one of which is itself a binding for
 * an included sub-layout. inflate creates the tree from LayoutRes.playerOverlay and passes its
 * root to bind. bind walks the children in a fixed order and throws NullPointerException naming
 * the first missing id. Between the group and overlay lookups it hands the header view to
 * IncludeInfoBinding.bind. The constructor then stores everything together with the
 * ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvTagView;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.banner.PvMVPager2;

import res.LayoutRes;
import res.ViewIds;

public final class PlayerOverlayBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the view passed to bind, cast to ConstraintLayout.
     */
    @NonNull private final ConstraintLayout root;
    @NonNull public final AppCompatImageView cover;
    @NonNull public final LinearLayout tagLayout;
    /**
     * A ConstraintLayout helper that draws nothing itself; setting its visibility applies to every
     * view it references, so hiding it can hide several children of this layout at once.
     */
    @NonNull public final Group group;
    /**
     * Holds the binding built from the view found under ViewIds.infoHeader, not that view itself;
     * its children are reached through its own fields.
     */
    @NonNull public final IncludeInfoBinding header;
    /**
     * Typed as plain View, like bottomShadow, so only View methods are available without a cast.
     */
    @NonNull public final View overlay;
    @NonNull public final TextView title;
    @NonNull public final TextView subtitle;
    @NonNull public final PvTagView firstTag;
    @NonNull public final PvTagView secondTag;
    @NonNull public final TextView duration;
    @NonNull public final View bottomShadow;
    @NonNull public final PvMVPager2 pager;
    @NonNull public final TextView watchButton;

    /**
     * Private, so the fourteen references always arrive from bind already checked.
     */
    private PlayerOverlayBinding(@NonNull ConstraintLayout root,@NonNull AppCompatImageView cover,@NonNull LinearLayout tagLayout,@NonNull Group group,@NonNull IncludeInfoBinding header,@NonNull View overlay,@NonNull TextView title,@NonNull TextView subtitle,@NonNull PvTagView firstTag,@NonNull PvTagView secondTag,@NonNull TextView duration,@NonNull View bottomShadow,@NonNull PvMVPager2 pager,@NonNull TextView watchButton) {
        this.root = root;
        this.cover = cover;
        this.tagLayout = tagLayout;
        this.group = group;
        this.header = header;
        this.overlay = overlay;
        this.title = title;
        this.subtitle = subtitle;
        this.firstTag = firstTag;
        this.secondTag = secondTag;
        this.duration = duration;
        this.bottomShadow = bottomShadow;
        this.pager = pager;
        this.watchButton = watchButton;
    }

    /**
     * Every child is required. A layout missing, say, secondTag fails there after nine earlier
     * lookups and after the nested header binding has already been built.
     */
    @NonNull
    public static PlayerOverlayBinding bind(@NonNull View rootView) {
        int id = ViewIds.coverImage;
        AppCompatImageView cover = ViewBindings.findChildViewById(rootView, id);
        if (cover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.tagContainer;
        LinearLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
        if (tagLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.infoGroup;
        Group group = ViewBindings.findChildViewById(rootView, id);
        if (group == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.infoHeader;
        // The header is first found as a plain View so the missing-view check can run before the
        // nested bind. IncludeInfoBinding.bind then works on that subtree, and any exception it
        // throws is not caught here and leaves this bind too.
        View headerView = ViewBindings.findChildViewById(rootView, id);
        if (headerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        IncludeInfoBinding header = IncludeInfoBinding.bind(headerView);
        id = ViewIds.overlayView;
        View overlay = ViewBindings.findChildViewById(rootView, id);
        if (overlay == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.overlayTitle;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.overlaySubtitle;
        TextView subtitle = ViewBindings.findChildViewById(rootView, id);
        if (subtitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.firstTag;
        PvTagView firstTag = ViewBindings.findChildViewById(rootView, id);
        if (firstTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.secondTag;
        PvTagView secondTag = ViewBindings.findChildViewById(rootView, id);
        if (secondTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The duration text is found through ViewIds.labelText, the same id other bindings use for
        // labels and titles in their own layouts.
        id = ViewIds.labelText;
        TextView duration = ViewBindings.findChildViewById(rootView, id);
        if (duration == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.bottomShadow;
        View bottomShadow = ViewBindings.findChildViewById(rootView, id);
        if (bottomShadow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.bannerPager;
        // The declared type must match the class the layout uses for the banner pager, or the
        // assignment throws ClassCastException.
        PvMVPager2 pager = ViewBindings.findChildViewById(rootView, id);
        if (pager == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.watchButton;
        TextView watchButton = ViewBindings.findChildViewById(rootView, id);
        if (watchButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root must be a ConstraintLayout, or this cast throws ClassCastException.
        return new PlayerOverlayBinding((ConstraintLayout) rootView, cover, tagLayout, group, header, overlay, title, subtitle, firstTag, secondTag, duration, bottomShadow, pager, watchButton);
    }

    /**
     * Inflating with false gives bind the layout's own root. A true attachToParent needs a
     * non-null parent, or addView throws NullPointerException.
     */
    @NonNull
    public static PlayerOverlayBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.playerOverlay, parent, false);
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
