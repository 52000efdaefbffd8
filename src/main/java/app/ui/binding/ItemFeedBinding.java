/*
 * Binds the item_feed layout and keeps its LinearLayout root plus one PvBannerView child stored as
 * bannerPager. inflate creates the tree and passes its root to bind. bind looks up
 * R.id.bannerPager and throws if it is absent, then casts the root before building the binding,
 * whose fields are final.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.banner.PvBannerView;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout item_feed, whose root is a LinearLayout.
 */
public final class ItemFeedBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final PvBannerView bannerPager;

    private ItemFeedBinding(@NonNull LinearLayout root,@NonNull PvBannerView bannerPager) {
        this.root = root;
        this.bannerPager = bannerPager;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ItemFeedBinding bind(@NonNull View rootView) {
        int id = R.id.bannerPager;
        // If the id matches a view that is not a PvBannerView, the assignment throws
        // ClassCastException instead of reaching the null check.
        PvBannerView bannerPager = ViewBindings.findChildViewById(rootView, id);
        if (bannerPager == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Throws ClassCastException here if the layout root is not a LinearLayout.
        return new ItemFeedBinding((LinearLayout) rootView, bannerPager);
    }

    @NonNull
    public static ItemFeedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFeedBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // false keeps the layout root as the return value, which is what bind expects.
        View root = inflater.inflate(R.layout.item_feed, parent, false);
        // parent must not be null on this branch.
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
