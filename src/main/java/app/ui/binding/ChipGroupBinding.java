/*
 * Gives typed access to the four children of the chip group layout: a chip group, an icon image, a
 * container and a label. inflate creates the tree from LayoutRes.chipGroup and forwards its root
 * to bind. bind collects the children in order and throws NullPointerException, naming the id, for
 * the first one it cannot find.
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

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvMaxLinesChipGroup;

import res.LayoutRes;
import res.ViewIds;

public final class ChipGroupBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind casts the view it receives to LinearLayout to fill it.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final PvMaxLinesChipGroup pvChipGroup;
    @NonNull public final ImageView pvIvDelete;
    @NonNull public final LinearLayout container;
    @NonNull public final TextView label;

    /**
     * The parameters chipGroup and icon are stored as pvChipGroup and pvIvDelete, so callers must
     * use the field names, not the parameter names.
     */
    private ChipGroupBinding(@NonNull LinearLayout root,@NonNull PvMaxLinesChipGroup chipGroup,@NonNull ImageView icon,@NonNull LinearLayout container,@NonNull TextView label) {
        this.root = root;
        this.pvChipGroup = chipGroup;
        this.pvIvDelete = icon;
        this.container = container;
        this.label = label;
    }

    /**
     * ViewIds.labelText is also looked up by other bindings. Each search covers only this
     * rootView's tree, so reuse across layouts does not clash, but the id must occur once within
     * this layout for the label to be predictable.
     */
    @NonNull
    public static ChipGroupBinding bind(@NonNull View rootView) {
        int id = ViewIds.chipGroup;
        PvMaxLinesChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
        if (chipGroup == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.chipIcon;
        ImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.chipContainer;
        LinearLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = ViewIds.labelText;
        TextView label = ViewBindings.findChildViewById(rootView, id);
        if (label == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // A root that is not a LinearLayout throws ClassCastException here, after all four
        // children were found.
        return new ChipGroupBinding((LinearLayout) rootView, chipGroup, icon, container, label);
    }

    @NonNull
    public static ChipGroupBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.chipGroup, parent, false);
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
