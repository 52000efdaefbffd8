/*
 * Wraps the inflated pv_in_app_pay layout and exposes its nine child views as final typed fields,
 * so callers reach them without their own findViewById calls or casts. Both inflate overloads end
 * in bind, which looks up every child by its generated id under the root and hands them, with the
 * root cast to LinearLayout, to the private constructor. Once built, the object holds no other
 * state, and its fields keep pointing at the same views for as long as the binding is kept.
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
import com.torbedor.read.welriria.incentive.web.business.PvPayCountDownView;
import com.torbedor.read.welriria.incentive.web.business.base.widget.PvNumberTextView;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_in_app_pay, whose root is a LinearLayout.
 */
public final class PvInAppPayBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final ImageView pvIvClose;
    @NonNull public final TextView title;
    @NonNull public final TextView pvInappBtnPay;
    @NonNull public final PvNumberTextView coinsNum;
    @NonNull public final PvNumberTextView bonusNum;
    /**
     * Typed as the custom PvPayCountDownView so its own methods need no cast; the assignment in
     * bind checks the class, so a view of another class under this id fails there with
     * ClassCastException.
     */
    @NonNull public final PvPayCountDownView countDownView;
    @NonNull public final FrameLayout ratioContainer;
    @NonNull public final TextView ratioText;
    @NonNull public final TextView sourceBonus;

    /**
     * Private, so instances only come from bind or inflate, which make sure every argument was
     * found before construction.
     */
    private PvInAppPayBinding(@NonNull LinearLayout root,@NonNull ImageView pvIvClose,@NonNull TextView title,@NonNull TextView pvInappBtnPay,@NonNull PvNumberTextView coinsNum,@NonNull PvNumberTextView bonusNum,@NonNull PvPayCountDownView countDownView,@NonNull FrameLayout ratioContainer,@NonNull TextView ratioText,@NonNull TextView sourceBonus) {
        this.root = root;
        this.pvIvClose = pvIvClose;
        this.title = title;
        this.pvInappBtnPay = pvInappBtnPay;
        this.coinsNum = coinsNum;
        this.bonusNum = bonusNum;
        this.countDownView = countDownView;
        this.ratioContainer = ratioContainer;
        this.ratioText = ratioText;
        this.sourceBonus = sourceBonus;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvInAppPayBinding bind(@NonNull View rootView) {
        // One id variable is reused for every lookup so that a failed check formats the id it just
        // searched; lookups run in field order, so with both pvIvClose and title absent the
        // message names pvIvClose.
        int id = R.id.pvIvClose;
        ImageView pvIvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvIvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            // getResourceName turns the numeric id into its full resource name for the message,
            // and the throw ends bind before any binding object exists.
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvInappBtnPay;
        TextView pvInappBtnPay = ViewBindings.findChildViewById(rootView, id);
        if (pvInappBtnPay == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.coinsNum;
        PvNumberTextView coinsNum = ViewBindings.findChildViewById(rootView, id);
        if (coinsNum == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.bonusNum;
        PvNumberTextView bonusNum = ViewBindings.findChildViewById(rootView, id);
        if (bonusNum == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.countDownView;
        PvPayCountDownView countDownView = ViewBindings.findChildViewById(rootView, id);
        if (countDownView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.ratioContainer;
        FrameLayout ratioContainer = ViewBindings.findChildViewById(rootView, id);
        if (ratioContainer == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.ratioText;
        TextView ratioText = ViewBindings.findChildViewById(rootView, id);
        if (ratioText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.sourceBonus;
        TextView sourceBonus = ViewBindings.findChildViewById(rootView, id);
        if (sourceBonus == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root is cast only after all nine children were found, so a root that is not a
        // LinearLayout surfaces here as ClassCastException.
        return new PvInAppPayBinding((LinearLayout) rootView, pvIvClose, title, pvInappBtnPay, coinsNum, bonusNum, countDownView, ratioContainer, ratioText, sourceBonus);
    }

    @NonNull
    public static PvInAppPayBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root's layout parameters come from no
        // container and the caller must place the returned root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvInAppPayBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The parent is passed only so the inflater can build the root's layout parameters from
        // it; attachToRoot stays false so inflate returns the layout root itself rather than the
        // parent, which is what bind must receive.
        View root = inflater.inflate(R.layout.pv_in_app_pay, parent, false);
        if (attachToParent) {
            // Attaching by hand after inflation keeps the returned view correct; when
            // attachToParent is true, parent must be non-null because addView is called on it
            // directly.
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
