/*
 * Holds typed references to layout pv_dialog: its LinearLayout root and twenty-five child views of
 * four kinds (FrameLayout, ImageView, TextView and one plain View). Control runs from either
 * inflate overload into bind. bind resolves every id in declaration order and only then constructs
 * the object. The constructor copies its arguments into final fields, so a binding, once built,
 * always points at the same views. Code that already has an inflated pv_dialog tree can call bind
 * itself; the two paths produce identical objects for the same tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_dialog, whose root is a LinearLayout.
 */
public final class PvDialogBinding implements ViewBinding {
    /**
     * Kept private behind getRoot; it is the rootView passed to bind, after the LinearLayout cast.
     */
    @NonNull private final LinearLayout root;
    /**
     * Each public field is final and assigned once in the constructor, so callers may read it
     * freely but can never re-point it at another view.
     */
    @NonNull public final FrameLayout cardContainer;
    @NonNull public final TextView gradientText;
    @NonNull public final ImageView imageHead;
    @NonNull public final ImageView imageFoot;
    /**
     * contentArea, pvContentArea and pvContentLayout are three separate FrameLayout ids, each
     * checked on its own; the layout must contain all three or bind throws.
     */
    @NonNull public final FrameLayout contentArea;
    @NonNull public final TextView pvBtnGetNow;
    @NonNull public final FrameLayout pvDialogContainer;
    /**
     * Typed only as View, so just View methods are available without a cast, and whatever class
     * carries this id in the layout satisfies the lookup.
     */
    @NonNull public final View pvTopBgIv;
    @NonNull public final TextView priceText;
    @NonNull public final TextView pvTvLocalPrice;
    @NonNull public final TextView discountText;
    @NonNull public final TextView pvTvOriginalPrice;
    /**
     * hourText, minuteText and secondText come from different ids than pvTvHour, pvTvMinute and
     * pvTvSecond. These are six distinct TextViews, and writing text into one trio does not change
     * the other.
     */
    @NonNull public final TextView hourText;
    @NonNull public final TextView minuteText;
    @NonNull public final TextView secondText;
    @NonNull public final FrameLayout pvContentLayout;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final ImageView pvIvDecorStart;
    @NonNull public final ImageView pvIvDecorEnd;
    @NonNull public final FrameLayout pvContentArea;
    @NonNull public final TextView pvTvHour;
    @NonNull public final TextView pvTvMinute;
    @NonNull public final TextView pvTvSecond;
    @NonNull public final TextView pvTvOfferPrice;
    @NonNull public final TextView pvTvSaveTip;

    /**
     * Private; bind is its only caller and passes the views in the order it resolved them. Most
     * parameters share the type TextView, so two swapped arguments would still compile and would
     * silently bind the wrong views. When editing, the argument list in bind must follow this
     * parameter list exactly.
     */
    private PvDialogBinding(@NonNull LinearLayout root,@NonNull FrameLayout cardContainer,@NonNull TextView gradientText,@NonNull ImageView imageHead,@NonNull ImageView imageFoot,@NonNull FrameLayout contentArea,@NonNull TextView pvBtnGetNow,@NonNull FrameLayout pvDialogContainer,@NonNull View pvTopBgIv,@NonNull TextView priceText,@NonNull TextView pvTvLocalPrice,@NonNull TextView discountText,@NonNull TextView pvTvOriginalPrice,@NonNull TextView hourText,@NonNull TextView minuteText,@NonNull TextView secondText,@NonNull FrameLayout pvContentLayout,@NonNull TextView pvTvTitle,@NonNull ImageView pvIvDecorStart,@NonNull ImageView pvIvDecorEnd,@NonNull FrameLayout pvContentArea,@NonNull TextView pvTvHour,@NonNull TextView pvTvMinute,@NonNull TextView pvTvSecond,@NonNull TextView pvTvOfferPrice,@NonNull TextView pvTvSaveTip) {
        this.root = root;
        this.cardContainer = cardContainer;
        this.gradientText = gradientText;
        this.imageHead = imageHead;
        this.imageFoot = imageFoot;
        this.contentArea = contentArea;
        this.pvBtnGetNow = pvBtnGetNow;
        this.pvDialogContainer = pvDialogContainer;
        this.pvTopBgIv = pvTopBgIv;
        this.priceText = priceText;
        this.pvTvLocalPrice = pvTvLocalPrice;
        this.discountText = discountText;
        this.pvTvOriginalPrice = pvTvOriginalPrice;
        this.hourText = hourText;
        this.minuteText = minuteText;
        this.secondText = secondText;
        this.pvContentLayout = pvContentLayout;
        this.pvTvTitle = pvTvTitle;
        this.pvIvDecorStart = pvIvDecorStart;
        this.pvIvDecorEnd = pvIvDecorEnd;
        this.pvContentArea = pvContentArea;
        this.pvTvHour = pvTvHour;
        this.pvTvMinute = pvTvMinute;
        this.pvTvSecond = pvTvSecond;
        this.pvTvOfferPrice = pvTvOfferPrice;
        this.pvTvSaveTip = pvTvSaveTip;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvDialogBinding bind(@NonNull View rootView) {
        // Lookups run in field order, and the first failure ends the method without building
        // anything. For example, if the layout lacked both imageHead and pvTvSaveTip, only
        // imageHead would be reported: its check is the fourth one and throws before the later
        // checks run.
        int id = R.id.cardContainer;
        // The generic result is cast to FrameLayout at this assignment. A view with this id that
        // is not a FrameLayout throws ClassCastException here; absence yields null and is caught
        // by the check below.
        FrameLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
        if (cardContainer == null) {
            // getResourceName returns the fully qualified name in package:type/entry form, so the
            // message identifies the exact id even across several packages. It is called only on
            // failure, so a successful bind never pays for the lookup.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.gradientText;
        TextView gradientText = ViewBindings.findChildViewById(rootView, id);
        if (gradientText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.imageHead;
        // From here the expected type is ImageView. A view with this id must be an ImageView or
        // one of its subclasses, or the assignment throws.
        ImageView imageHead = ViewBindings.findChildViewById(rootView, id);
        if (imageHead == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.imageFoot;
        ImageView imageFoot = ViewBindings.findChildViewById(rootView, id);
        if (imageFoot == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.contentArea;
        FrameLayout contentArea = ViewBindings.findChildViewById(rootView, id);
        if (contentArea == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBtnGetNow;
        TextView pvBtnGetNow = ViewBindings.findChildViewById(rootView, id);
        if (pvBtnGetNow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvDialogContainer;
        FrameLayout pvDialogContainer = ViewBindings.findChildViewById(rootView, id);
        if (pvDialogContainer == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTopBgIv;
        // Because the target type is View, the cast cannot fail; the only way this step can fail
        // is a missing view.
        View pvTopBgIv = ViewBindings.findChildViewById(rootView, id);
        if (pvTopBgIv == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.priceText;
        TextView priceText = ViewBindings.findChildViewById(rootView, id);
        if (priceText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvLocalPrice;
        TextView pvTvLocalPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvLocalPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.discountText;
        TextView discountText = ViewBindings.findChildViewById(rootView, id);
        if (discountText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvOriginalPrice;
        TextView pvTvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvOriginalPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.hourText;
        // This begins the first group of three TextViews resolved back to back; the second group
        // of three is looked up later under its own ids.
        TextView hourText = ViewBindings.findChildViewById(rootView, id);
        if (hourText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.minuteText;
        TextView minuteText = ViewBindings.findChildViewById(rootView, id);
        if (minuteText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.secondText;
        TextView secondText = ViewBindings.findChildViewById(rootView, id);
        if (secondText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvContentLayout;
        FrameLayout pvContentLayout = ViewBindings.findChildViewById(rootView, id);
        if (pvContentLayout == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvDecorStart;
        // The two ImageView lookups for pvIvDecorStart and pvIvDecorEnd are independent; a layout
        // holding only one of them fails at the absent one.
        ImageView pvIvDecorStart = ViewBindings.findChildViewById(rootView, id);
        if (pvIvDecorStart == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvDecorEnd;
        ImageView pvIvDecorEnd = ViewBindings.findChildViewById(rootView, id);
        if (pvIvDecorEnd == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvContentArea;
        FrameLayout pvContentArea = ViewBindings.findChildViewById(rootView, id);
        if (pvContentArea == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvHour;
        TextView pvTvHour = ViewBindings.findChildViewById(rootView, id);
        if (pvTvHour == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvMinute;
        TextView pvTvMinute = ViewBindings.findChildViewById(rootView, id);
        if (pvTvMinute == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSecond;
        TextView pvTvSecond = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSecond == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvOfferPrice;
        TextView pvTvOfferPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvOfferPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSaveTip;
        TextView pvTvSaveTip = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSaveTip == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // rootView must itself be a LinearLayout. A layout whose root is another ViewGroup throws
        // ClassCastException here, after all twenty-five child lookups have succeeded.
        return new PvDialogBinding((LinearLayout) rootView, cardContainer, gradientText, imageHead, imageFoot, contentArea, pvBtnGetNow, pvDialogContainer, pvTopBgIv, priceText, pvTvLocalPrice, discountText, pvTvOriginalPrice, hourText, minuteText, secondText, pvContentLayout, pvTvTitle, pvIvDecorStart, pvIvDecorEnd, pvContentArea, pvTvHour, pvTvMinute, pvTvSecond, pvTvOfferPrice, pvTvSaveTip);
    }

    /**
     * Shortcut with no parent and no attach. The root's layout_ attributes are not turned into
     * layout params until a parent adds the view.
     */
    @NonNull
    public static PvDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvDialogBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the new root rather than
        // parent. parent, when present, only supplies layout params here.
        View root = inflater.inflate(R.layout.pv_dialog, parent, false);
        // When attachToParent is true, parent must be non-null; with true and null, addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind receives the inflated root in both branches, so attaching has no effect on which
        // views get bound.
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the same LinearLayout on every call, typed narrower than the interface declares.
        return root;
    }
}
