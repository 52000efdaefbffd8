/*
 * Gives typed access to an inflated unsubscribe_card_view tree: its root LinearLayout and five
 * TextViews. inflate builds the tree and passes it to bind, which resolves each id in field order
 * and constructs the holder only when all five are found. No public field is ever null.
 */
package com.torbedor.read.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout unsubscribe_card_view, whose root is a LinearLayout.
 */
public final class UnsubscribeCardViewBinding implements ViewBinding {
    /**
     * Set from the rootView given to bind through a cast, so the layout's root must be a
     * LinearLayout.
     */
    @NonNull private final LinearLayout root;
    /**
     * The five TextView fields each require their view to be a TextView or a subclass. A view with
     * the right id but another class fails the cast in bind.
     */
    @NonNull public final TextView nameText;
    @NonNull public final TextView tipText1;
    @NonNull public final TextView tipText2;
    @NonNull public final TextView tipText3;
    @NonNull public final TextView priceButton;

    private UnsubscribeCardViewBinding(@NonNull LinearLayout root,@NonNull TextView nameText,@NonNull TextView tipText1,@NonNull TextView tipText2,@NonNull TextView tipText3,@NonNull TextView priceButton) {
        this.root = root;
        this.nameText = nameText;
        this.tipText1 = tipText1;
        this.tipText2 = tipText2;
        this.tipText3 = tipText3;
        this.priceButton = priceButton;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static UnsubscribeCardViewBinding bind(@NonNull View rootView) {
        // id is reused across lookups so each failure branch reports the id just tried. With
        // tipText2 and priceButton both absent, the message names tipText2.
        int id = R.id.nameText;
        // Searches only the descendants of rootView, not rootView itself.
        TextView nameText = ViewBindings.findChildViewById(rootView, id);
        if (nameText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tipText1;
        TextView tipText1 = ViewBindings.findChildViewById(rootView, id);
        if (tipText1 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tipText2;
        TextView tipText2 = ViewBindings.findChildViewById(rootView, id);
        if (tipText2 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tipText3;
        TextView tipText3 = ViewBindings.findChildViewById(rootView, id);
        if (tipText3 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.priceButton;
        TextView priceButton = ViewBindings.findChildViewById(rootView, id);
        if (priceButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root cast happens after the child lookups, so a missing child is reported before a
        // wrong root type would be.
        return new UnsubscribeCardViewBinding((LinearLayout) rootView, nameText, tipText1, tipText2, tipText3, priceButton);
    }

    @NonNull
    public static UnsubscribeCardViewBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the inflated root gets no container LayoutParams and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UnsubscribeCardViewBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is false, so a non-null parent only supplies LayoutParams and the value
        // returned is the layout root that bind expects.
        View root = inflater.inflate(R.layout.unsubscribe_card_view, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // The same LinearLayout that bind cast from rootView.
        return root;
    }
}
