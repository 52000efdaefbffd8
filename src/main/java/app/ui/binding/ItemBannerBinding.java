/*
 * Binds the item_banner layout and holds its LinearLayout root and one PvBannerView child. inflate
 * builds the tree and calls bind. bind finds the child by R.id.pvBanner and throws if it is
 * absent, then casts the root and stores both in final fields.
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
 * Typed views of layout item_banner, whose root is a LinearLayout.
 */
public final class ItemBannerBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final PvBannerView pvBanner;

    private ItemBannerBinding(@NonNull LinearLayout root,@NonNull PvBannerView pvBanner) {
        this.root = root;
        this.pvBanner = pvBanner;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ItemBannerBinding bind(@NonNull View rootView) {
        int id = R.id.pvBanner;
        // A view with this id of another type makes the assignment throw ClassCastException before
        // the null check is reached.
        PvBannerView pvBanner = ViewBindings.findChildViewById(rootView, id);
        if (pvBanner == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast to LinearLayout runs after the child is found, and any other root type throws
        // ClassCastException.
        return new ItemBannerBinding((LinearLayout) rootView, pvBanner);
    }

    @NonNull
    public static ItemBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBannerBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // inflate gets false so the layout root is returned for bind; a given parent only supplies
        // layout params.
        View root = inflater.inflate(R.layout.item_banner, parent, false);
        // This branch needs a non-null parent.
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
