/*
 * Binds the detail info layout, a LinearLayout root holding a name text, two ConstraintLayouts, an
 * icon and four labels, to final fields. The three inflate entry points all end in the
 * three-argument inflate, which inflates LayoutRes.detailInfo and calls bind. bind resolves the
 * eight children in declaration order and throws for the first one missing, so a returned binding
 * has every field set.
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

import res.LayoutRes;
import res.ViewIds;

public final class DetailInfoBinding implements ViewBinding {
    /**
     * Returned by getRoot; it is the view given to bind, cast to LinearLayout.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView name;
    @NonNull public final ConstraintLayout infoLayout;
    @NonNull public final ImageView icon;
    @NonNull public final ConstraintLayout container;
    @NonNull public final TextView label1;
    @NonNull public final TextView label2;
    @NonNull public final TextView label3;
    @NonNull public final TextView label4;

    /**
     * Private, so each instance comes through bind and none of the nine references can be null.
     */
    private DetailInfoBinding(@NonNull LinearLayout root,@NonNull TextView name,@NonNull ConstraintLayout infoLayout,@NonNull ImageView icon,@NonNull ConstraintLayout container,@NonNull TextView label1,@NonNull TextView label2,@NonNull TextView label3,@NonNull TextView label4) {
        this.root = root;
        this.name = name;
        this.infoLayout = infoLayout;
        this.icon = icon;
        this.container = container;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
    }

    /**
     * Each lookup is followed by its own null check. The NullPointerException carries the resource
     * name of the first missing id, so a layout missing both the icon and the third label reports
     * only the icon.
     */
    @NonNull
    public static DetailInfoBinding bind(@NonNull View rootView) {
        int id = ViewIds.nameText;
        TextView name = ViewBindings.findChildViewById(rootView, id);
        if (name == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.infoLayout;
        ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
        if (infoLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.infoIcon;
        ImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.infoContainer;
        ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The first three labels use their own ids, and the fourth is found through the shared
        // ViewIds.labelText below.
        id = ViewIds.firstLabel;
        TextView label1 = ViewBindings.findChildViewById(rootView, id);
        if (label1 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.secondLabel;
        TextView label2 = ViewBindings.findChildViewById(rootView, id);
        if (label2 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.thirdLabel;
        TextView label3 = ViewBindings.findChildViewById(rootView, id);
        if (label3 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The label4 field is tied to ViewIds.labelText, the same id other bindings use for
        // differently named fields; renaming the id in this layout must keep this pairing.
        id = ViewIds.labelText;
        TextView label4 = ViewBindings.findChildViewById(rootView, id);
        if (label4 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // A root that is not a LinearLayout makes this cast throw ClassCastException.
        return new DetailInfoBinding((LinearLayout) rootView, name, infoLayout, icon, container, label1, label2, label3, label4);
    }

    /**
     * Passes a null parent and false, so the view is created detached. With no parent to build
     * LayoutParams from, the root's layout_ attributes are not applied until a caller adds the
     * view with params of its own.
     */
    @NonNull
    public static DetailInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /** The same as inflate(inflater), the name some callers use. */
    @NonNull
    public static DetailInfoBinding inflateDefault(@NonNull LayoutInflater inflater) {
        return inflate(inflater);
    }

    /**
     * Inflating with attachToRoot false makes inflate return the layout's own root, which bind
     * needs. When attachToParent is true, parent must be non-null, or addView throws
     * NullPointerException.
     */
    @NonNull
    public static DetailInfoBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.detailInfo, parent, false);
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
