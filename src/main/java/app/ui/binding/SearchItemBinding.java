/*
 * Holds typed references to the eleven views of the search_item layout: TextViews and ImageViews
 * under a LinearLayout root. The inflate overloads create the tree and delegate to bind, which
 * resolves each ID beneath the given root and fails on the first absent view. Several IDs, such as
 * pvTvTitle and pvIvCover, are also used by other layouts. Because each lookup searches only below
 * this binding's own root, those shared IDs resolve to this layout's views alone. Callers read the
 * final fields directly and get the top-level view from getRoot.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout search_item, whose root is a LinearLayout.
 */
public final class SearchItemBinding implements ViewBinding {
    /**
     * Exposed through getRoot; every other field refers to a view inside this one.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvTag;
    /**
     * This layout has two cover ImageViews, coverImage and pvIvCover. Both must be present, and
     * each field refers to its own view.
     */
    @NonNull public final ImageView coverImage;
    @NonNull public final TextView titleText;
    @NonNull public final TextView aliasText;
    @NonNull public final TextView tagText;
    @NonNull public final TextView descText;
    @NonNull public final ImageView pvIvCover;
    /**
     * R.id.pvTvTitle is the same resource ID that the pv_home_tab and series_section bindings use.
     * It finds the right view here only because the search is limited to this root.
     */
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvIntroduction;
    @NonNull public final ImageView pvIvViewCount;
    @NonNull public final TextView pvTvViewCount;

    /**
     * Private, so bind is the only way to get an instance, and the constructor trusts that every
     * argument is non-null.
     */
    private SearchItemBinding(@NonNull LinearLayout root,@NonNull TextView pvTvTag,@NonNull ImageView coverImage,@NonNull TextView titleText,@NonNull TextView aliasText,@NonNull TextView tagText,@NonNull TextView descText,@NonNull ImageView pvIvCover,@NonNull TextView pvTvTitle,@NonNull TextView pvTvIntroduction,@NonNull ImageView pvIvViewCount,@NonNull TextView pvTvViewCount) {
        this.root = root;
        this.pvTvTag = pvTvTag;
        this.coverImage = coverImage;
        this.titleText = titleText;
        this.aliasText = aliasText;
        this.tagText = tagText;
        this.descText = descText;
        this.pvIvCover = pvIvCover;
        this.pvTvTitle = pvTvTitle;
        this.pvTvIntroduction = pvTvIntroduction;
        this.pvIvViewCount = pvIvViewCount;
        this.pvTvViewCount = pvTvViewCount;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static SearchItemBinding bind(@NonNull View rootView) {
        int id = R.id.pvTvTag;
        // When a layout holds two views with the same ID, findChildViewById returns the first
        // match it reaches while walking the root's children. The field then refers to that view
        // only.
        TextView pvTvTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.coverImage;
        ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
        if (coverImage == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.aliasText;
        TextView aliasText = ViewBindings.findChildViewById(rootView, id);
        if (aliasText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tagText;
        TextView tagText = ViewBindings.findChildViewById(rootView, id);
        if (tagText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.descText;
        TextView descText = ViewBindings.findChildViewById(rootView, id);
        if (descText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The checks run in field order, so an error about pvIvCover also means the six earlier
        // views were found.
        id = R.id.pvIvCover;
        ImageView pvIvCover = ViewBindings.findChildViewById(rootView, id);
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
        id = R.id.pvTvIntroduction;
        TextView pvTvIntroduction = ViewBindings.findChildViewById(rootView, id);
        if (pvTvIntroduction == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvViewCount;
        ImageView pvIvViewCount = ViewBindings.findChildViewById(rootView, id);
        if (pvIvViewCount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvViewCount;
        TextView pvTvViewCount = ViewBindings.findChildViewById(rootView, id);
        if (pvTvViewCount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // A root that is not a LinearLayout throws ClassCastException here, after all eleven
        // lookups have passed.
        return new SearchItemBinding((LinearLayout) rootView, pvTvTag, coverImage, titleText, aliasText, tagText, descText, pvIvCover, pvTvTitle, pvTvIntroduction, pvIvViewCount, pvTvViewCount);
    }

    @NonNull
    public static SearchItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates the tree without a parent, so the root's layout_ attributes are not resolved
        // until a container adds the view with its own params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The parent is used only to build layout params; attachment happens solely through the
        // addView call, and only when attachToParent is true.
        View root = inflater.inflate(R.layout.search_item, parent, false);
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
