/*
 * Binds a ConstraintLayout-rooted layout holding only a scrolling tab layout and a ViewPager2, the
 * same two ids PlayerHeaderBinding also binds. The one-argument inflate delegates with no parent;
 * the three-argument one inflates, optionally attaches, and calls bind, which throws naming the
 * first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvScrollTabLayout;

public final class PlayerTabsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final PvScrollTabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    private PlayerTabsBinding(
            @NonNull ConstraintLayout root, @NonNull PvScrollTabLayout tabLayout,
            @NonNull ViewPager2 viewPager) {
        this.root = root;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * With a null parent the root gets no layout parameters from inflation; the container that
     * adds getRoot() must supply them.
     */
    @NonNull
    public static PlayerTabsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlayerTabsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(res.LayoutRes.playerTabs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlayerTabsBinding bind(@NonNull View rootView) {
        int id;
        // tabLayout is looked up first, so when both ids are missing the message names tabLayout,
        // not viewPager.
        id = res.ViewIds.tabLayout;
        PvScrollTabLayout tabLayout = (PvScrollTabLayout) ViewBindings.findChildViewById(rootView, id);
        if (tabLayout != null) {
            id = res.ViewIds.viewPager;
            ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(rootView, id);
            if (viewPager != null) {
                // The root is cast only after both children were found, so a root of another class
                // throws ClassCastException here.
                return new PlayerTabsBinding((ConstraintLayout) rootView, tabLayout, viewPager);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
