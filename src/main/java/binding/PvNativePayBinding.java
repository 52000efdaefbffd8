/*
 * Collects the views of the pv_native_pay layout, which is 24 typed references plus its
 * LinearLayout root. One of them, headerInclude, is itself a PvPayHeaderBinding built from an
 * included sub-tree. The inflate overloads create the tree and pass it to bind. bind resolves each
 * id in order and, on reaching the header id, immediately binds that sub-tree with
 * PvPayHeaderBinding.bind. A successful call therefore performs 27 lookups: 24 here and 3 inside
 * the header binding. Any absent view aborts the whole call, so a returned binding never holds a
 * null field.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_native_pay, whose root is a LinearLayout.
 */
public final class PvNativePayBinding implements ViewBinding {
    /**
     * Held privately and returned by getRoot; it is the same view bind received, cast to
     * LinearLayout.
     */
    @NonNull private final LinearLayout root;
    /**
     * This is one of two separate RecyclerView fields. The other is pvRecyclerview, and each is
     * resolved from its own id.
     */
    @NonNull public final RecyclerView pvPaymentMethodRecyclerView;
    /**
     * The target type is View, so this lookup accepts any view class and can fail only when the id
     * is absent.
     */
    @NonNull public final View pvIcPayProfileFg;
    /**
     * Holds a nested binding rather than a view. Its getRoot is the view found under the
     * headerInclude id, and its own fields are resolved inside that sub-tree only.
     */
    @NonNull public final PvPayHeaderBinding headerInclude;
    @NonNull public final TextView contentView;
    @NonNull public final View pvSubscribeNow;
    @NonNull public final RecyclerView pvRecyclerview;
    @NonNull public final FrameLayout pvThirdBottomCheckLayout;
    @NonNull public final CheckBox pvThirdCheckbox;
    /**
     * Declared with its fully qualified class name. The lookup in bind casts to that class, so a
     * view of another class under this id fails with ClassCastException.
     */
    @NonNull public final com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView errorView;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvPriceTitle;
    @NonNull public final TextView pvTvPrice;
    @NonNull public final View pvVLine;
    @NonNull public final TextView pvTvUnit;
    @NonNull public final TextView pvTvCount;
    @NonNull public final TextView pvAdButton;
    @NonNull public final CheckBox pvThirdBottomCheckBox;
    @NonNull public final TextView pvTvCount2;
    @NonNull public final TextView pvTvAdTitle;
    @NonNull public final TextView pvTvAdSubtitle;
    @NonNull public final TextView pvTvUnit2;
    @NonNull public final View pvGuideline;
    @NonNull public final View pvBlankArea;
    @NonNull public final View pvClose;

    /**
     * Private, so bind is the only way to create an instance. Each argument is stored unchanged,
     * including the already-built header binding.
     */
    private PvNativePayBinding(@NonNull LinearLayout root,@NonNull RecyclerView pvPaymentMethodRecyclerView,@NonNull View pvIcPayProfileFg,@NonNull PvPayHeaderBinding headerInclude,@NonNull TextView contentView,@NonNull View pvSubscribeNow,@NonNull RecyclerView pvRecyclerview,@NonNull FrameLayout pvThirdBottomCheckLayout,@NonNull CheckBox pvThirdCheckbox,@NonNull com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView errorView,@NonNull TextView pvTvTitle,@NonNull TextView pvTvPriceTitle,@NonNull TextView pvTvPrice,@NonNull View pvVLine,@NonNull TextView pvTvUnit,@NonNull TextView pvTvCount,@NonNull TextView pvAdButton,@NonNull CheckBox pvThirdBottomCheckBox,@NonNull TextView pvTvCount2,@NonNull TextView pvTvAdTitle,@NonNull TextView pvTvAdSubtitle,@NonNull TextView pvTvUnit2,@NonNull View pvGuideline,@NonNull View pvBlankArea,@NonNull View pvClose) {
        this.root = root;
        this.pvPaymentMethodRecyclerView = pvPaymentMethodRecyclerView;
        this.pvIcPayProfileFg = pvIcPayProfileFg;
        this.headerInclude = headerInclude;
        this.contentView = contentView;
        this.pvSubscribeNow = pvSubscribeNow;
        this.pvRecyclerview = pvRecyclerview;
        this.pvThirdBottomCheckLayout = pvThirdBottomCheckLayout;
        this.pvThirdCheckbox = pvThirdCheckbox;
        this.errorView = errorView;
        this.pvTvTitle = pvTvTitle;
        this.pvTvPriceTitle = pvTvPriceTitle;
        this.pvTvPrice = pvTvPrice;
        this.pvVLine = pvVLine;
        this.pvTvUnit = pvTvUnit;
        this.pvTvCount = pvTvCount;
        this.pvAdButton = pvAdButton;
        this.pvThirdBottomCheckBox = pvThirdBottomCheckBox;
        this.pvTvCount2 = pvTvCount2;
        this.pvTvAdTitle = pvTvAdTitle;
        this.pvTvAdSubtitle = pvTvAdSubtitle;
        this.pvTvUnit2 = pvTvUnit2;
        this.pvGuideline = pvGuideline;
        this.pvBlankArea = pvBlankArea;
        this.pvClose = pvClose;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvNativePayBinding bind(@NonNull View rootView) {
        // Lookups follow field order, and the first absent id ends the call. For example, if
        // pvTvPrice is the only one missing, the first 11 lookups and the header binding succeed,
        // and the 12th throws with a message ending in id/pvTvPrice.
        int id = R.id.pvPaymentMethodRecyclerView;
        RecyclerView pvPaymentMethodRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (pvPaymentMethodRecyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIcPayProfileFg;
        View pvIcPayProfileFg = ViewBindings.findChildViewById(rootView, id);
        if (pvIcPayProfileFg == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.headerInclude;
        // The header root is fetched as a plain View. Its real type is checked later by the
        // FrameLayout cast inside PvPayHeaderBinding.bind.
        View headerInclude = ViewBindings.findChildViewById(rootView, id);
        if (headerInclude == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The header is bound immediately, before the remaining 21 lookups. If one of the header's
        // three ids is absent under it, the exception comes from PvPayHeaderBinding.bind and names
        // that header id, and no later lookup here runs.
        PvPayHeaderBinding binding_headerInclude = PvPayHeaderBinding.bind(headerInclude);
        id = R.id.contentView;
        // Typed as TextView, so a view under this id must be a TextView or the assignment throws
        // ClassCastException.
        TextView contentView = ViewBindings.findChildViewById(rootView, id);
        if (contentView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscribeNow;
        View pvSubscribeNow = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscribeNow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRecyclerview;
        RecyclerView pvRecyclerview = ViewBindings.findChildViewById(rootView, id);
        if (pvRecyclerview == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvThirdBottomCheckLayout;
        // Here a container is required to be a FrameLayout. Another layout class under this id
        // fails with ClassCastException rather than NullPointerException.
        FrameLayout pvThirdBottomCheckLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdBottomCheckLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvThirdCheckbox;
        // This id is separate from pvThirdBottomCheckBox, looked up further down. Both must be
        // present, and each must be a CheckBox.
        CheckBox pvThirdCheckbox = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdCheckbox == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.errorView;
        com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView errorView = ViewBindings.findChildViewById(rootView, id);
        if (errorView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTitle;
        // This id is shared with PvLimitedOfferBinding and PvPayPalConfirmBinding. The search is
        // limited to this rootView, so only this layout's copy is returned.
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPriceTitle;
        TextView pvTvPriceTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPriceTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPrice;
        // This id is also used by PvPayPalConfirmBinding. Each binding resolves it only within its
        // own root.
        TextView pvTvPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvVLine;
        View pvVLine = ViewBindings.findChildViewById(rootView, id);
        if (pvVLine == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvUnit;
        TextView pvTvUnit = ViewBindings.findChildViewById(rootView, id);
        if (pvTvUnit == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCount;
        TextView pvTvCount = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvAdButton;
        // Requires a TextView under this id; anything else fails the cast at assignment.
        TextView pvAdButton = ViewBindings.findChildViewById(rootView, id);
        if (pvAdButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvThirdBottomCheckBox;
        CheckBox pvThirdBottomCheckBox = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdBottomCheckBox == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCount2;
        TextView pvTvCount2 = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCount2 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvAdTitle;
        TextView pvTvAdTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvAdTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvAdSubtitle;
        TextView pvTvAdSubtitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvAdSubtitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvUnit2;
        TextView pvTvUnit2 = ViewBindings.findChildViewById(rootView, id);
        if (pvTvUnit2 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvGuideline;
        View pvGuideline = ViewBindings.findChildViewById(rootView, id);
        if (pvGuideline == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBlankArea;
        View pvBlankArea = ViewBindings.findChildViewById(rootView, id);
        if (pvBlankArea == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvClose;
        // This is the last lookup. Getting past it means all 24 ids, and the header's 3, were
        // found.
        View pvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root is cast only after every lookup has succeeded. The header is passed as its
        // binding object, not as the raw view found under its id.
        return new PvNativePayBinding((LinearLayout) rootView, pvPaymentMethodRecyclerView, pvIcPayProfileFg, binding_headerInclude, contentView, pvSubscribeNow, pvRecyclerview, pvThirdBottomCheckLayout, pvThirdCheckbox, errorView, pvTvTitle, pvTvPriceTitle, pvTvPrice, pvVLine, pvTvUnit, pvTvCount, pvAdButton, pvThirdBottomCheckBox, pvTvCount2, pvTvAdTitle, pvTvAdSubtitle, pvTvUnit2, pvGuideline, pvBlankArea, pvClose);
    }

    @NonNull
    public static PvNativePayBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root has no parent LayoutParams and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvNativePayBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root, which bind must receive;
        // parent still supplies LayoutParams when present.
        View root = inflater.inflate(R.layout.pv_native_pay, parent, false);
        if (attachToParent) {
            // This call needs a non-null parent whenever attachToParent is true; with a null
            // parent it throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the view given to bind, typed as LinearLayout.
        return root;
    }
}
