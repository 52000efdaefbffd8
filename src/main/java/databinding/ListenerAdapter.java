/*
 * Binds the listener_adapter layout, giving typed TextView access to confirmButton, expiryTitle,
 * expiryDate and expiryLabel. It implements only ViewBinding and holds no logic beyond view
 * lookup. bind requires all four IDs under the root, and the inflate overloads create the tree and
 * delegate to bind.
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
 * Typed views of layout listener_adapter, whose root is a LinearLayout.
 */
public final class ListenerAdapter implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * A TextView, so click handling goes through View.setOnClickListener as on any view.
     */
    @NonNull public final TextView confirmButton;
    @NonNull public final TextView expiryTitle;
    /**
     * A plain TextView; this class sets no text on it or on any other field.
     */
    @NonNull public final TextView expiryDate;
    @NonNull public final TextView expiryLabel;

    /**
     * Private, so bind is the only place instances are created, after each argument has been
     * checked against null.
     */
    private ListenerAdapter(@NonNull LinearLayout root,@NonNull TextView confirmButton,@NonNull TextView expiryTitle,@NonNull TextView expiryDate,@NonNull TextView expiryLabel) {
        this.root = root;
        this.confirmButton = confirmButton;
        this.expiryTitle = expiryTitle;
        this.expiryDate = expiryDate;
        this.expiryLabel = expiryLabel;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ListenerAdapter bind(@NonNull View rootView) {
        // Lookup order is confirmButton, expiryTitle, expiryDate, expiryLabel; with expiryTitle
        // and expiryLabel both missing, the exception names expiryTitle.
        int id = R.id.confirmButton;
        TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
        if (confirmButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.expiryTitle;
        TextView expiryTitle = ViewBindings.findChildViewById(rootView, id);
        if (expiryTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.expiryDate;
        TextView expiryDate = ViewBindings.findChildViewById(rootView, id);
        if (expiryDate == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.expiryLabel;
        TextView expiryLabel = ViewBindings.findChildViewById(rootView, id);
        if (expiryLabel == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return new ListenerAdapter((LinearLayout) rootView, confirmButton, expiryTitle, expiryDate, expiryLabel);
    }

    @NonNull
    public static ListenerAdapter inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root comes back unattached and without
        // parent-based layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListenerAdapter inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        View root = inflater.inflate(R.layout.listener_adapter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the root whether or not it was added to parent, so getRoot on the result is
        // that same root in both cases.
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the same instance on every call; wrapping a newly inflated tree needs a new
        // binding.
        return root;
    }
}
