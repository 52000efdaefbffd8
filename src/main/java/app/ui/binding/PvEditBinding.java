/*
 * Inflates or wraps the pv_edit layout and returns an object with typed references to its
 * LinearLayout root, one CheckBox and four TextViews. Both inflate overloads pass the new root to
 * bind, which resolves the five children in field order and only then calls the private
 * constructor, so no field of a returned instance is null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_edit, whose root is a LinearLayout.
 */
public final class PvEditBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView countText;
    @NonNull public final CheckBox selectAllCheck;
    @NonNull public final TextView deleteButton;
    @NonNull public final TextView selectAllText;
    @NonNull public final TextView cancelButton;

    private PvEditBinding(@NonNull LinearLayout root,@NonNull TextView countText,@NonNull CheckBox selectAllCheck,@NonNull TextView deleteButton,@NonNull TextView selectAllText,@NonNull TextView cancelButton) {
        this.root = root;
        this.countText = countText;
        this.selectAllCheck = selectAllCheck;
        this.deleteButton = deleteButton;
        this.selectAllText = selectAllText;
        this.cancelButton = cancelButton;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvEditBinding bind(@NonNull View rootView) {
        // Lookups run countText, selectAllCheck, deleteButton, selectAllText, cancelButton; the
        // first null throws, so with deleteButton and cancelButton both gone only deleteButton is
        // reported.
        int id = R.id.countText;
        TextView countText = ViewBindings.findChildViewById(rootView, id);
        // id still holds the id just searched, so getResourceName returns the name of the view
        // that was not found.
        if (countText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.selectAllCheck;
        CheckBox selectAllCheck = ViewBindings.findChildViewById(rootView, id);
        if (selectAllCheck == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.deleteButton;
        TextView deleteButton = ViewBindings.findChildViewById(rootView, id);
        if (deleteButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.selectAllText;
        TextView selectAllText = ViewBindings.findChildViewById(rootView, id);
        if (selectAllText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.cancelButton;
        TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
        if (cancelButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Four parameters are TextViews, so reordering countText, deleteButton, selectAllText or
        // cancelButton here would compile but wire the wrong views; the cast of rootView throws
        // ClassCastException if the root is not a LinearLayout.
        return new PvEditBinding((LinearLayout) rootView, countText, selectAllCheck, deleteButton, selectAllText, cancelButton);
    }

    @NonNull
    public static PvEditBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root gets no container layout params and stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvEditBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The inflater is told not to attach; the explicit addView does it, so attachToParent true
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.pv_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the stored root typed as LinearLayout, narrowing ViewBinding's View return type.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
