/*
 * Collects the seven TextViews of the pv_charge_label layout into final fields under a
 * LinearLayout root. Both inflate overloads inflate the layout unattached, optionally add it to
 * parent, and pass its root to bind. bind looks up hourText, minuteText, secondText, pvLabelDes,
 * pvLabelTime, titleText and suffixText in that order, and throws NullPointerException at the
 * first ID not found. Only after all seven succeed does the private constructor receive them.
 */
package databinding;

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
 * Typed views of layout pv_charge_label, whose root is a LinearLayout.
 */
public final class PvChargeLabelBinding implements ViewBinding {
    /**
     * The LinearLayout that bind received, handed back by getRoot.
     */
    @NonNull private final LinearLayout root;
    /**
     * All seven view fields are TextView, so a view of any other class under one of these IDs
     * makes bind fail with ClassCastException.
     */
    @NonNull public final TextView hourText;
    @NonNull public final TextView minuteText;
    @NonNull public final TextView secondText;
    @NonNull public final TextView pvLabelDes;
    @NonNull public final TextView pvLabelTime;
    @NonNull public final TextView titleText;
    @NonNull public final TextView suffixText;

    /**
     * Private, so bind's null checks run before any instance exists. The parameter order matches
     * the single constructor call in bind.
     */
    private PvChargeLabelBinding(@NonNull LinearLayout root,@NonNull TextView hourText,@NonNull TextView minuteText,@NonNull TextView secondText,@NonNull TextView pvLabelDes,@NonNull TextView pvLabelTime,@NonNull TextView titleText,@NonNull TextView suffixText) {
        this.root = root;
        this.hourText = hourText;
        this.minuteText = minuteText;
        this.secondText = secondText;
        this.pvLabelDes = pvLabelDes;
        this.pvLabelTime = pvLabelTime;
        this.titleText = titleText;
        this.suffixText = suffixText;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvChargeLabelBinding bind(@NonNull View rootView) {
        // The shared id variable makes the failure message name the ID that was checked last.
        int id = R.id.hourText;
        TextView hourText = ViewBindings.findChildViewById(rootView, id);
        // For example, if secondText is missing, the message names secondText, and pvLabelDes,
        // pvLabelTime, titleText and suffixText are never looked up.
        if (hourText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            // getResourceName is called only on this path, so a successful bind does not touch
            // resource names.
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
        id = R.id.pvLabelDes;
        TextView pvLabelDes = ViewBindings.findChildViewById(rootView, id);
        if (pvLabelDes == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLabelTime;
        TextView pvLabelTime = ViewBindings.findChildViewById(rootView, id);
        if (pvLabelTime == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.suffixText;
        TextView suffixText = ViewBindings.findChildViewById(rootView, id);
        if (suffixText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Throws ClassCastException if the layout's top view is not a LinearLayout, even when all
        // seven children were found.
        return new PvChargeLabelBinding((LinearLayout) rootView, hourText, minuteText, secondText, pvLabelDes, pvLabelTime, titleText, suffixText);
    }

    @NonNull
    public static PvChargeLabelBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to calling the three-argument overload with no parent and no attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvChargeLabelBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot stays false, so inflate returns the layout root for bind rather than
        // parent.
        View root = inflater.inflate(R.layout.pv_charge_label, parent, false);
        // Needs a non-null parent when true. The view is attached before bind runs and remains
        // attached if bind throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the stored root without repeating any lookup.
        return root;
    }
}
