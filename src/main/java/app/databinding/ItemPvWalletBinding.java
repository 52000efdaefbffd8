/*
 * Gives typed access to the two text views of the item_pv_wallet layout. inflate builds the layout
 * and passes its root to bind, which finds coinText and then bonusText by id, fails on the first
 * absent one, and builds the binding. getRoot returns that root.
 */
package app.databinding;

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
 * Typed views of layout item_pv_wallet, whose root is a LinearLayout.
 */
public final class ItemPvWalletBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView coinText;
    @NonNull public final TextView bonusText;

    private ItemPvWalletBinding(@NonNull LinearLayout root,@NonNull TextView coinText,@NonNull TextView bonusText) {
        this.root = root;
        this.coinText = coinText;
        this.bonusText = bonusText;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ItemPvWalletBinding bind(@NonNull View rootView) {
        // Lookups run in this order, so if both views are absent only coinText is reported.
        int id = R.id.coinText;
        TextView coinText = ViewBindings.findChildViewById(rootView, id);
        if (coinText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.bonusText;
        TextView bonusText = ViewBindings.findChildViewById(rootView, id);
        if (bonusText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root is cast to LinearLayout only after both children are found; another root type
        // throws ClassCastException here.
        return new ItemPvWalletBinding((LinearLayout) rootView, coinText, bonusText);
    }

    @NonNull
    public static ItemPvWalletBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPvWalletBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // false keeps the returned view as the layout root; attaching happens separately below and
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.item_pv_wallet, parent, false);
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
