/*
 * Wraps the icon-and-label layout. inflate creates it from LayoutRes.iconLabel; bind finds its
 * ImageView and TextView, throwing NullPointerException that names the first one missing; the
 * result exposes both plus the LinearLayout root.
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

import res.LayoutRes;
import res.ViewIds;

public final class IconLabelBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final ImageView icon;
    @NonNull public final TextView label;

    private IconLabelBinding(@NonNull LinearLayout root,@NonNull ImageView icon,@NonNull TextView label) {
        this.root = root;
        this.icon = icon;
        this.label = label;
    }

    /**
     * The icon is checked first, so a layout missing both views reports the icon's id.
     */
    @NonNull
    public static IconLabelBinding bind(@NonNull View rootView) {
        int id = ViewIds.labelIcon;
        ImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.iconLabelText;
        TextView label = ViewBindings.findChildViewById(rootView, id);
        if (label == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Requires a LinearLayout root; any other type throws ClassCastException.
        return new IconLabelBinding((LinearLayout) rootView, icon, label);
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView throws
     * NullPointerException.
     */
    @NonNull
    public static IconLabelBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.iconLabel, parent, false);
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
