/*
 * Holds typed references to the views of the upgrade_dialog layout. Both inflate overloads end in
 * bind, which looks up every required child by id and only then casts the root and builds the
 * binding through the private constructor. All fields are final, so a returned binding always
 * points at the same view objects.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout upgrade_dialog, whose root is a LinearLayout.
 */
public final class UpgradeDialogBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView tvTitle;
    @NonNull public final TextView tvMessage;
    @NonNull public final TextView pvBtnConfirm;
    @NonNull public final ImageView pvIvClose;
    /**
     * Typed as plain View, so the lookup accepts whatever kind of view carries the emptyView id.
     */
    @NonNull public final View emptyView;

    private UpgradeDialogBinding(@NonNull LinearLayout root,@NonNull TextView tvTitle,@NonNull TextView tvMessage,@NonNull TextView pvBtnConfirm,@NonNull ImageView pvIvClose,@NonNull View emptyView) {
        this.root = root;
        this.tvTitle = tvTitle;
        this.tvMessage = tvMessage;
        this.pvBtnConfirm = pvBtnConfirm;
        this.pvIvClose = pvIvClose;
        this.emptyView = emptyView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static UpgradeDialogBinding bind(@NonNull View rootView) {
        // One id variable is reused for each lookup so the shared failure branch reports the id
        // just tried; lookups run in field order, so with tvTitle present but tvMessage absent the
        // message names tvMessage and the later views are not checked.
        int id = R.id.tvTitle;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.tvMessage;
        TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
        if (tvMessage == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBtnConfirm;
        TextView pvBtnConfirm = ViewBindings.findChildViewById(rootView, id);
        if (pvBtnConfirm == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvClose;
        ImageView pvIvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvIvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.emptyView;
        View emptyView = ViewBindings.findChildViewById(rootView, id);
        if (emptyView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast comes after every child lookup, so a root that is not a LinearLayout fails with
        // ClassCastException only once all five views were found.
        return new UpgradeDialogBinding((LinearLayout) rootView, tvTitle, tvMessage, pvBtnConfirm, pvIvClose, emptyView);
    }

    @NonNull
    public static UpgradeDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UpgradeDialogBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing parent while not attaching lets the inflater build layout params suited to that
        // parent, and leaves adding the view to the step below.
        View root = inflater.inflate(R.layout.upgrade_dialog, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null or this line throws
            // NullPointerException.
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
