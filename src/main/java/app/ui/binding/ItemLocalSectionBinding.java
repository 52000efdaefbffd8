/*
 * Binds item_local_section, whose LinearLayout root holds a PvRoundImageView cover and two
 * TextViews. inflate builds the tree and calls bind. bind finds pvIvCover, pvTvTitle and pvTvTag
 * in that order and throws on the first one absent, then casts the root before constructing the
 * binding. All references are final and set once.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout item_local_section, whose root is a LinearLayout.
 */
public final class ItemLocalSectionBinding implements ViewBinding {
    /**
     * The root returned by getRoot, typed as LinearLayout.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final PvRoundImageView pvIvCover;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvTag;

    /**
     * Private; bind passes only references it has checked non-null.
     */
    private ItemLocalSectionBinding(@NonNull LinearLayout root,@NonNull PvRoundImageView pvIvCover,@NonNull TextView pvTvTitle,@NonNull TextView pvTvTag) {
        this.root = root;
        this.pvIvCover = pvIvCover;
        this.pvTvTitle = pvTvTitle;
        this.pvTvTag = pvTvTag;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ItemLocalSectionBinding bind(@NonNull View rootView) {
        // The lookup order decides which view is reported when more than one is missing: with both
        // pvTvTitle and pvTvTag absent, the message names pvTvTitle.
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
        id = R.id.pvTvTag;
        TextView pvTvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Throws ClassCastException if the root is not a LinearLayout.
        return new ItemLocalSectionBinding((LinearLayout) rootView, pvIvCover, pvTvTitle, pvTvTag);
    }

    @NonNull
    public static ItemLocalSectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemLocalSectionBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // false returns the layout root rather than parent.
        View root = inflater.inflate(R.layout.item_local_section, parent, false);
        // A non-null parent is required here.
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
