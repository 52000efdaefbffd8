/*
 * Collects the views of the pv_vip_benefits_pay layout behind a LinearLayout root; they include
 * two RecyclerViews, a CheckBox, a PvErrorEmptyView and several TextViews and FrameLayouts. Unlike
 * a flat binding, its toolbar field is a nested PvPayToolbarBinding. bind finds the view with ID
 * toolbar and hands it to PvPayToolbarBinding.bind, so that included layout is checked and wrapped
 * as part of this one. Lookups run in field order and stop at the first failure, whether here or
 * in the nested bind, so a returned object has every view and sub-view in place.
 */
package databinding;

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
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_vip_benefits_pay, whose root is a LinearLayout.
 */
public final class PvVipBenefitsPayBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Note the lowercase v in pvRecyclerview; the ID must match the layout exactly, and
     * paymentMethodRecyclerView below is a separate RecyclerView under its own ID.
     */
    @NonNull public final RecyclerView pvRecyclerview;
    @NonNull public final FrameLayout pvPaymentMethodToggleLayout;
    @NonNull public final TextView toggleText;
    /**
     * Plain View; bind accepts any widget under pvSubscribeNow.
     */
    @NonNull public final View pvSubscribeNow;
    @NonNull public final TextView pvPayAccountDesc;
    @NonNull public final FrameLayout pvThirdBottomCheckLayout;
    /**
     * The CheckBox type is checked on assignment in bind; a different widget class at this ID
     * throws ClassCastException.
     */
    @NonNull public final CheckBox thirdBottomCheckBox;
    @NonNull public final RecyclerView paymentMethodRecyclerView;
    /**
     * Holds a binding, not a View: reach the toolbar's root through toolbar.getRoot() and its
     * children through toolbar.background, toolbar.title and toolbar.back.
     */
    @NonNull public final PvPayToolbarBinding toolbar;
    @NonNull public final PvErrorEmptyView errorView;
    @NonNull public final TextView contentView;

    /**
     * Receives the nested toolbar binding already built, so no lookups happen here.
     */
    private PvVipBenefitsPayBinding(@NonNull LinearLayout root,@NonNull RecyclerView pvRecyclerview,@NonNull FrameLayout pvPaymentMethodToggleLayout,@NonNull TextView toggleText,@NonNull View pvSubscribeNow,@NonNull TextView pvPayAccountDesc,@NonNull FrameLayout pvThirdBottomCheckLayout,@NonNull CheckBox thirdBottomCheckBox,@NonNull RecyclerView paymentMethodRecyclerView,@NonNull PvPayToolbarBinding toolbar,@NonNull PvErrorEmptyView errorView,@NonNull TextView contentView) {
        this.root = root;
        this.pvRecyclerview = pvRecyclerview;
        this.pvPaymentMethodToggleLayout = pvPaymentMethodToggleLayout;
        this.toggleText = toggleText;
        this.pvSubscribeNow = pvSubscribeNow;
        this.pvPayAccountDesc = pvPayAccountDesc;
        this.pvThirdBottomCheckLayout = pvThirdBottomCheckLayout;
        this.thirdBottomCheckBox = thirdBottomCheckBox;
        this.paymentMethodRecyclerView = paymentMethodRecyclerView;
        this.toolbar = toolbar;
        this.errorView = errorView;
        this.contentView = contentView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvVipBenefitsPayBinding bind(@NonNull View rootView) {
        int id = R.id.pvRecyclerview;
        RecyclerView pvRecyclerview = ViewBindings.findChildViewById(rootView, id);
        if (pvRecyclerview == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvPaymentMethodToggleLayout;
        FrameLayout pvPaymentMethodToggleLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvPaymentMethodToggleLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.toggleText;
        TextView toggleText = ViewBindings.findChildViewById(rootView, id);
        if (toggleText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSubscribeNow;
        View pvSubscribeNow = ViewBindings.findChildViewById(rootView, id);
        if (pvSubscribeNow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvPayAccountDesc;
        TextView pvPayAccountDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvPayAccountDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvThirdBottomCheckLayout;
        FrameLayout pvThirdBottomCheckLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdBottomCheckLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.thirdBottomCheckBox;
        CheckBox thirdBottomCheckBox = ViewBindings.findChildViewById(rootView, id);
        if (thirdBottomCheckBox == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.paymentMethodRecyclerView;
        RecyclerView paymentMethodRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (paymentMethodRecyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.toolbar;
        // Fetched as a plain View because only its presence is checked here; its type and children
        // are checked by the nested bind below.
        View toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Runs before errorView and contentView are looked up. A toolbar that is not a
        // FrameLayout, or lacks background, title or back, therefore fails first, and the message
        // names a toolbar child rather than a view of this layout. Example: a toolbar present but
        // without title gives a message ending in id/title.
        PvPayToolbarBinding binding_toolbar = PvPayToolbarBinding.bind(toolbar);
        id = R.id.errorView;
        PvErrorEmptyView errorView = ViewBindings.findChildViewById(rootView, id);
        if (errorView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.contentView;
        TextView contentView = ViewBindings.findChildViewById(rootView, id);
        if (contentView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Passes binding_toolbar, not the raw toolbar View, matching the PvPayToolbarBinding
        // parameter.
        return new PvVipBenefitsPayBinding((LinearLayout) rootView, pvRecyclerview, pvPaymentMethodToggleLayout, toggleText, pvSubscribeNow, pvPayAccountDesc, pvThirdBottomCheckLayout, thirdBottomCheckBox, paymentMethodRecyclerView, binding_toolbar, errorView, contentView);
    }

    @NonNull
    public static PvVipBenefitsPayBinding inflate(@NonNull LayoutInflater inflater) {
        // Unattached inflate with no parent, so the root gets no parent-built layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvVipBenefitsPayBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // bind below also builds the inner PvPayToolbarBinding from this freshly inflated tree, so
        // pv_pay_toolbar needs no separate inflate.
        View root = inflater.inflate(R.layout.pv_vip_benefits_pay, parent, false);
        if (attachToParent) {
            // parent must be non-null here; the root joins it before bind checks the tree.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the outer LinearLayout; the toolbar's own root is toolbar.getRoot().
        return root;
    }
}
