/*
 * Binds the header layout, a ConstraintLayout holding an icon, a rounded image, three text views,
 * a scrolling tab layout and a ViewPager2, to typed fields. Two inflate overloads build the tree,
 * the shorter one without any parent, and both pass its root to bind. bind looks up the seven
 * children in order and throws naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvScrollTabLayout;

public final class PlayerHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final PvRoundImageView roundImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * Bound from the tabLayout id, the same one PlayerTabsBinding uses; linking it to viewPager is
     * left to callers, since this binding only holds references.
     */
    @NonNull
    public final PvScrollTabLayout tabLayout;

    @NonNull
    public final TextView footerText;

    /**
     * No adapter is set here, so the pager shows no pages until a caller supplies one.
     */
    @NonNull
    public final ViewPager2 viewPager;

    private PlayerHeaderBinding(
            @NonNull ConstraintLayout root, @NonNull AppCompatImageView icon,
            @NonNull PvRoundImageView roundImage, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull PvScrollTabLayout tabLayout,
            @NonNull TextView footerText, @NonNull ViewPager2 viewPager) {
        this.root = root;
        this.icon = icon;
        this.roundImage = roundImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.tabLayout = tabLayout;
        this.footerText = footerText;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Passes a null parent and no attachment, so the inflater has no parent to build the root's
     * layout parameters from; the container that later adds getRoot() supplies them.
     */
    @NonNull
    public static PlayerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlayerHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach in both cases, so it returns the header root itself;
        // with a null parent, as from the one-argument overload, attachToParent must be false
        // because addView is called on parent.
        View root = inflater.inflate(res.LayoutRes.playerHeader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlayerHeaderBinding bind(@NonNull View rootView) {
        int id;
        // The icon, rounded image and three text views use header-specific ids, while tabLayout
        // and viewPager below use the unprefixed ids also found in PlayerTabsBinding.
        id = res.ViewIds.headerIcon;
        AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = res.ViewIds.headerRoundImage;
            PvRoundImageView roundImage = (PvRoundImageView) ViewBindings.findChildViewById(rootView, id);
            if (roundImage != null) {
                id = res.ViewIds.headerTitleText;
                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = res.ViewIds.headerSubtitleText;
                    TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (subtitleText != null) {
                        // A view under this id that is not a PvScrollTabLayout throws
                        // ClassCastException at this cast rather than the missing-view error.
                        id = res.ViewIds.tabLayout;
                        PvScrollTabLayout tabLayout = (PvScrollTabLayout) ViewBindings.findChildViewById(rootView, id);
                        if (tabLayout != null) {
                            id = res.ViewIds.headerFooterText;
                            TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (footerText != null) {
                                id = res.ViewIds.viewPager;
                                ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
                                if (viewPager != null) {
                                    // The root is cast only after all seven children were found,
                                    // so a root of another class fails here with
                                    // ClassCastException.
                                    return new PlayerHeaderBinding((ConstraintLayout) rootView, icon, roundImage,
                titleText, subtitleText, tabLayout, footerText, viewPager);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; id then holds that lookup's id, and getResourceName
        // turns it into the full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
