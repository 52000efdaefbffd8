/*
 * Gives typed access to the pv_delete_account_dialog layout: four TextViews and one EditText under
 * a LinearLayout root. An inflate overload inflates the layout, optionally adds it to parent, and
 * passes the root to bind. bind checks the five IDs in field order and throws on the first missing
 * one. Only after every lookup succeeds does bind construct the binding, whose fields never change
 * afterwards.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_delete_account_dialog, whose root is a LinearLayout.
 */
public final class PvDeleteAccountDialogBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView titleText;
    @NonNull public final TextView descText;
    @NonNull public final TextView noteText;
    @NonNull public final TextView confirmButton;
    /**
     * Declared as EditText, so the view under confirmInput must be an EditText or a subclass. A
     * plain TextView there fails the cast in bind.
     */
    @NonNull public final EditText confirmInput;

    /**
     * Private so that instances exist only after bind has verified every argument.
     */
    private PvDeleteAccountDialogBinding(@NonNull LinearLayout root,@NonNull TextView titleText,@NonNull TextView descText,@NonNull TextView noteText,@NonNull TextView confirmButton,@NonNull EditText confirmInput) {
        this.root = root;
        this.titleText = titleText;
        this.descText = descText;
        this.noteText = noteText;
        this.confirmButton = confirmButton;
        this.confirmInput = confirmInput;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvDeleteAccountDialogBinding bind(@NonNull View rootView) {
        // Lookups run titleText, descText, noteText, confirmButton, confirmInput. A missing
        // titleText stops bind before the other four are searched.
        int id = R.id.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.descText;
        TextView descText = ViewBindings.findChildViewById(rootView, id);
        if (descText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.noteText;
        TextView noteText = ViewBindings.findChildViewById(rootView, id);
        if (noteText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.confirmButton;
        TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
        if (confirmButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.confirmInput;
        // This assignment casts the lookup result to EditText. This is the narrowest type among
        // the five lookups.
        EditText confirmInput = ViewBindings.findChildViewById(rootView, id);
        if (confirmInput == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root passed in must be a LinearLayout, or the cast throws after the five child
        // lookups.
        return new PvDeleteAccountDialogBinding((LinearLayout) rootView, titleText, descText, noteText, confirmButton, confirmInput);
    }

    @NonNull
    public static PvDeleteAccountDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvDeleteAccountDialogBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflates unattached, so the value returned is the layout root that bind expects, not
        // parent.
        View root = inflater.inflate(R.layout.pv_delete_account_dialog, parent, false);
        // When true, parent must be non-null. It receives the root before bind runs, so a failing
        // bind leaves the root attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the root that bind received, without any further lookup.
        return root;
    }
}
