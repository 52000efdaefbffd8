/*
 * Wraps the inflated pv_item layout and exposes its views as final typed fields. bind looks up
 * seven children by id under the root, and the constructor fills the extra itemLayout field with
 * the root itself, so itemLayout and getRoot return the same LinearLayout. Both inflate overloads
 * end in bind, and the object holds nothing but these view references.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.incentive.web.business.PvGearSelectView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_item, whose root is a LinearLayout.
 */
public final class PvItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Not looked up by id but set from the constructor's root, so changes made through itemLayout
     * and through getRoot act on one and the same view.
     */
    @NonNull public final LinearLayout itemLayout;
    @NonNull public final TextView pvTvPrice;
    @NonNull public final TextView pvTvCoin;
    @NonNull public final TextView pvTvBonus;
    @NonNull public final TextView pvTvThirdPrice;
    @NonNull public final FrameLayout pvItemContainer;
    /**
     * Both PvGearSelectView fields come from separate ids, so they are distinct views; bind throws
     * ClassCastException if either id resolves to a view of another class.
     */
    @NonNull public final PvGearSelectView pvSelectEffect;
    @NonNull public final PvGearSelectView selectedAnimView;

    private PvItemBinding(@NonNull LinearLayout root,@NonNull TextView pvTvPrice,@NonNull TextView pvTvCoin,@NonNull TextView pvTvBonus,@NonNull TextView pvTvThirdPrice,@NonNull FrameLayout pvItemContainer,@NonNull PvGearSelectView pvSelectEffect,@NonNull PvGearSelectView selectedAnimView) {
        this.root = root;
        this.itemLayout = root;
        this.pvTvPrice = pvTvPrice;
        this.pvTvCoin = pvTvCoin;
        this.pvTvBonus = pvTvBonus;
        this.pvTvThirdPrice = pvTvThirdPrice;
        this.pvItemContainer = pvItemContainer;
        this.pvSelectEffect = pvSelectEffect;
        this.selectedAnimView = selectedAnimView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvItemBinding bind(@NonNull View rootView) {
        // Lookups follow the constructor's parameter order and reuse id, so a failure message
        // always names the view that was just searched, starting with pvTvPrice.
        int id = R.id.pvTvPrice;
        TextView pvTvPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCoin;
        TextView pvTvCoin = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCoin == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvBonus;
        TextView pvTvBonus = ViewBindings.findChildViewById(rootView, id);
        if (pvTvBonus == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvThirdPrice;
        TextView pvTvThirdPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvThirdPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvItemContainer;
        FrameLayout pvItemContainer = ViewBindings.findChildViewById(rootView, id);
        if (pvItemContainer == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSelectEffect;
        PvGearSelectView pvSelectEffect = ViewBindings.findChildViewById(rootView, id);
        if (pvSelectEffect == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.selectedAnimView;
        PvGearSelectView selectedAnimView = ViewBindings.findChildViewById(rootView, id);
        if (selectedAnimView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Reaching this line means all seven children were found; the cast then requires the root
        // to be a LinearLayout, and that one cast object becomes both root and itemLayout.
        return new PvItemBinding((LinearLayout) rootView, pvTvPrice, pvTvCoin, pvTvBonus, pvTvThirdPrice, pvItemContainer, pvSelectEffect, selectedAnimView);
    }

    @NonNull
    public static PvItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with a null parent and no attachment; the caller places
        // the returned root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The inflater gets parent only to derive layout parameters and is told not to attach, so
        // it returns the item's own root, which bind needs.
        View root = inflater.inflate(R.layout.pv_item, parent, false);
        if (attachToParent) {
            // Only reached when attachToParent is true, and parent must then be non-null.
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
