/*
 * Binds the pv_half_screen_pay layout to seventeen typed child views plus its LinearLayout root.
 * bind looks up each child by id in field order and throws NullPointerException naming the first
 * id it cannot find. Only when all seventeen are present does it build the holder through the
 * private constructor. The inflate overloads create the layout, optionally add it to a parent and
 * hand the root to bind. Every instance, however made, has passed the same checks, and its fields
 * never change afterwards.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_half_screen_pay, whose root is a LinearLayout.
 */
public final class PvHalfScreenPayBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot; the children below are public final fields read
     * directly.
     */
    @NonNull private final LinearLayout root;
    /**
     * A LinearLayout child distinct from the root; bind fails if the view with this id is of
     * another type.
     */
    @NonNull public final LinearLayout pvPaymentMethodsContainer;
    /**
     * pvBlankArea, pvVLine and pvSpaceExtraMargin are typed as plain View, so any view class with
     * those ids passes bind and callers get only the View API.
     */
    @NonNull public final View pvBlankArea;
    @NonNull public final ImageView pvIvClose;
    @NonNull public final FrameLayout pvThirdBottomCheckLayout;
    /**
     * Typed TextView, so any TextView subclass with this id, Button among them, satisfies the
     * lookup.
     */
    @NonNull public final TextView pvBtnPay;
    /**
     * pvRecyclerview and pvRecyclerviewMore are two separate RecyclerViews with their own ids;
     * bind checks pvRecyclerview first.
     */
    @NonNull public final RecyclerView pvRecyclerview;
    /**
     * The view with this id must be a CheckBox or a subclass of it.
     */
    @NonNull public final CheckBox pvThirdBottomCheckbox;
    @NonNull public final TextView pvTvCount;
    @NonNull public final TextView pvTvCount2;
    @NonNull public final RecyclerView pvRecyclerviewMore;
    @NonNull public final TextView pvTvTitleMembersOnly;
    @NonNull public final TextView pvTvPriceTitle;
    @NonNull public final TextView pvTvPrice;
    @NonNull public final View pvVLine;
    @NonNull public final TextView pvTvUnit;
    @NonNull public final View pvSpaceExtraMargin;
    @NonNull public final TextView pvTvUnit2;

    /**
     * Private, so instances come only from bind; it takes the root and the seventeen children in
     * the same order bind finds them.
     */
    private PvHalfScreenPayBinding(@NonNull LinearLayout root,@NonNull LinearLayout pvPaymentMethodsContainer,@NonNull View pvBlankArea,@NonNull ImageView pvIvClose,@NonNull FrameLayout pvThirdBottomCheckLayout,@NonNull TextView pvBtnPay,@NonNull RecyclerView pvRecyclerview,@NonNull CheckBox pvThirdBottomCheckbox,@NonNull TextView pvTvCount,@NonNull TextView pvTvCount2,@NonNull RecyclerView pvRecyclerviewMore,@NonNull TextView pvTvTitleMembersOnly,@NonNull TextView pvTvPriceTitle,@NonNull TextView pvTvPrice,@NonNull View pvVLine,@NonNull TextView pvTvUnit,@NonNull View pvSpaceExtraMargin,@NonNull TextView pvTvUnit2) {
        this.root = root;
        this.pvPaymentMethodsContainer = pvPaymentMethodsContainer;
        this.pvBlankArea = pvBlankArea;
        this.pvIvClose = pvIvClose;
        this.pvThirdBottomCheckLayout = pvThirdBottomCheckLayout;
        this.pvBtnPay = pvBtnPay;
        this.pvRecyclerview = pvRecyclerview;
        this.pvThirdBottomCheckbox = pvThirdBottomCheckbox;
        this.pvTvCount = pvTvCount;
        this.pvTvCount2 = pvTvCount2;
        this.pvRecyclerviewMore = pvRecyclerviewMore;
        this.pvTvTitleMembersOnly = pvTvTitleMembersOnly;
        this.pvTvPriceTitle = pvTvPriceTitle;
        this.pvTvPrice = pvTvPrice;
        this.pvVLine = pvVLine;
        this.pvTvUnit = pvTvUnit;
        this.pvSpaceExtraMargin = pvSpaceExtraMargin;
        this.pvTvUnit2 = pvTvUnit2;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvHalfScreenPayBinding bind(@NonNull View rootView) {
        // Ids are checked in field order, from pvPaymentMethodsContainer to pvTvUnit2, and a
        // failure stops the scan. For example, with pvIvClose and pvTvPrice both missing, the
        // message names only pvIvClose and later ids are not looked up.
        int id = R.id.pvPaymentMethodsContainer;
        // findChildViewById takes its type from the target variable, so a view of another type
        // here throws ClassCastException rather than NullPointerException.
        LinearLayout pvPaymentMethodsContainer = ViewBindings.findChildViewById(rootView, id);
        if (pvPaymentMethodsContainer == null) {
            // getResourceName returns the package:type/entry form, so this message ends in
            // id/pvPaymentMethodsContainer.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // id is reassigned before each lookup, so every failure branch reports the id just
        // searched.
        id = R.id.pvBlankArea;
        View pvBlankArea = ViewBindings.findChildViewById(rootView, id);
        if (pvBlankArea == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvClose;
        ImageView pvIvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvIvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvThirdBottomCheckLayout;
        FrameLayout pvThirdBottomCheckLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdBottomCheckLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBtnPay;
        TextView pvBtnPay = ViewBindings.findChildViewById(rootView, id);
        if (pvBtnPay == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRecyclerview;
        RecyclerView pvRecyclerview = ViewBindings.findChildViewById(rootView, id);
        if (pvRecyclerview == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The seventh lookup, reached only when the six before it succeeded.
        id = R.id.pvThirdBottomCheckbox;
        CheckBox pvThirdBottomCheckbox = ViewBindings.findChildViewById(rootView, id);
        if (pvThirdBottomCheckbox == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCount;
        TextView pvTvCount = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // pvTvCount and pvTvCount2 are separate ids, each checked on its own; finding one says
        // nothing about the other.
        id = R.id.pvTvCount2;
        TextView pvTvCount2 = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCount2 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRecyclerviewMore;
        RecyclerView pvRecyclerviewMore = ViewBindings.findChildViewById(rootView, id);
        if (pvRecyclerviewMore == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTitleMembersOnly;
        TextView pvTvTitleMembersOnly = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitleMembersOnly == null) {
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
        id = R.id.pvSpaceExtraMargin;
        View pvSpaceExtraMargin = ViewBindings.findChildViewById(rootView, id);
        if (pvSpaceExtraMargin == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The last of the seventeen lookups; passing it means every child is present.
        id = R.id.pvTvUnit2;
        TextView pvTvUnit2 = ViewBindings.findChildViewById(rootView, id);
        if (pvTvUnit2 == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast to LinearLayout comes after all lookups, so a root of the wrong type is
        // reported only once every child has been found.
        return new PvHalfScreenPayBinding((LinearLayout) rootView, pvPaymentMethodsContainer, pvBlankArea, pvIvClose, pvThirdBottomCheckLayout, pvBtnPay, pvRecyclerview, pvThirdBottomCheckbox, pvTvCount, pvTvCount2, pvRecyclerviewMore, pvTvTitleMembersOnly, pvTvPriceTitle, pvTvPrice, pvVLine, pvTvUnit, pvSpaceExtraMargin, pvTvUnit2);
    }

    @NonNull
    public static PvHalfScreenPayBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the view gets no parent-derived layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvHalfScreenPayBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // parent only supplies layout params here; the view is attached below, if at all.
        View root = inflater.inflate(R.layout.pv_half_screen_pay, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing child throws with the root already added to
        // parent.
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the LinearLayout given to the constructor; its return type narrows the View that
        // ViewBinding declares.
        return root;
    }
}
