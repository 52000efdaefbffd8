/*
 * Holds typed references to the nine views of layout pv_dialog2 plus its LinearLayout root.
 * Callers either call inflate, which inflates the layout and hands the new root to bind, or call
 * bind directly on an already inflated view. bind looks up each child id in a fixed order and
 * fails fast on the first one absent, so an instance exists only when every field is non-null. The
 * fields are final, so the binding reflects the view tree as it was at bind time and does not see
 * views swapped in later.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.incentive.web.business.base.widget.PvNewNumberTextView;
import com.torbedor.read.welriria.incentive.web.business.PvPayCountDownView;
import com.yy.mobile.rollingtextview.RollingTextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_dialog2, whose root is a LinearLayout.
 */
public final class PvDialogBinding2 implements ViewBinding {
    /**
     * The view passed to bind, returned by getRoot; bind casts it, so the layout's top element
     * must be a LinearLayout or binding fails with ClassCastException.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final ImageView pvIvClose;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final RollingTextView pvTvPrice;
    @NonNull public final TextView pvInappBtnPayContainer;
    @NonNull public final LinearLayout pvLlPayMethods;
    @NonNull public final PvNewNumberTextView pvTvBonusAmount;
    @NonNull public final TextView pvTvPaySubPrice;
    @NonNull public final PvNewNumberTextView pvTvCoinAmount;
    @NonNull public final PvPayCountDownView pvCountDown;

    /**
     * Private so instances come only from bind, which has already checked every view for null
     * before calling it.
     */
    private PvDialogBinding2(@NonNull LinearLayout root,@NonNull ImageView pvIvClose,@NonNull TextView pvTvTitle,@NonNull RollingTextView pvTvPrice,@NonNull TextView pvInappBtnPayContainer,@NonNull LinearLayout pvLlPayMethods,@NonNull PvNewNumberTextView pvTvBonusAmount,@NonNull TextView pvTvPaySubPrice,@NonNull PvNewNumberTextView pvTvCoinAmount,@NonNull PvPayCountDownView pvCountDown) {
        this.root = root;
        this.pvIvClose = pvIvClose;
        this.pvTvTitle = pvTvTitle;
        this.pvTvPrice = pvTvPrice;
        this.pvInappBtnPayContainer = pvInappBtnPayContainer;
        this.pvLlPayMethods = pvLlPayMethods;
        this.pvTvBonusAmount = pvTvBonusAmount;
        this.pvTvPaySubPrice = pvTvPaySubPrice;
        this.pvTvCoinAmount = pvTvCoinAmount;
        this.pvCountDown = pvCountDown;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvDialogBinding2 bind(@NonNull View rootView) {
        // The id variable is reused for every lookup so each failure branch can turn the id that
        // was missing into its resource name; a missing close icon gives a message ending in
        // id/pvIvClose.
        int id = R.id.pvIvClose;
        ImageView pvIvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvIvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPrice;
        // findChildViewById is generic, so a view of another class under pvTvPrice fails with
        // ClassCastException at this assignment rather than reaching the null check; the same
        // holds for every typed lookup here.
        RollingTextView pvTvPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvInappBtnPayContainer;
        TextView pvInappBtnPayContainer = ViewBindings.findChildViewById(rootView, id);
        if (pvInappBtnPayContainer == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLlPayMethods;
        LinearLayout pvLlPayMethods = ViewBindings.findChildViewById(rootView, id);
        if (pvLlPayMethods == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvBonusAmount;
        PvNewNumberTextView pvTvBonusAmount = ViewBindings.findChildViewById(rootView, id);
        if (pvTvBonusAmount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPaySubPrice;
        TextView pvTvPaySubPrice = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPaySubPrice == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCoinAmount;
        PvNewNumberTextView pvTvCoinAmount = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCoinAmount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Checked last, so it is reported only when all eight earlier ids were found; with several
        // ids missing, the message names the earliest in this order.
        id = R.id.pvCountDown;
        PvPayCountDownView pvCountDown = ViewBindings.findChildViewById(rootView, id);
        if (pvCountDown == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // findChildViewById searches only beneath rootView, so the root's own type is checked by
        // this cast alone and must be LinearLayout.
        return new PvDialogBinding2((LinearLayout) rootView, pvIvClose, pvTvTitle, pvTvPrice, pvInappBtnPayContainer, pvLlPayMethods, pvTvBonusAmount, pvTvPaySubPrice, pvTvCoinAmount, pvCountDown);
    }

    @NonNull
    public static PvDialogBinding2 inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout attributes are not turned into LayoutParams and the
        // view is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvDialogBinding2 inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Always inflates with attachToRoot false, using parent only to build the root's
        // LayoutParams; with true, inflate would return parent instead of the layout's root, and
        // bind's cast would apply to the wrong view.
        View root = inflater.inflate(R.layout.pv_dialog2, parent, false);
        // Attaching is done by hand after inflation; attachToParent true with a null parent throws
        // NullPointerException here.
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
