/*
 * Binds the pv_bind_email_dialog layout to six typed views: three TextViews, one EditText and two
 * views of unspecified class. Each inflate overload inflates the layout without attaching it,
 * optionally adds it to parent, and passes the root to bind. bind resolves the six IDs in order
 * and throws on the first that is missing. The private constructor then stores them with the
 * LinearLayout root that getRoot returns.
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
 * Typed views of layout pv_bind_email_dialog, whose root is a LinearLayout.
 */
public final class PvBindEmailDialogBinding implements ViewBinding {
    /**
     * Private root, returned as-is by getRoot.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView content;
    /**
     * pvBindDialogClose and pvBindDialogClear are typed as View, so any view class under these IDs
     * passes bind. Callers can use only View methods without casting.
     */
    @NonNull public final View pvBindDialogClose;
    @NonNull public final View pvBindDialogClear;
    /**
     * The only EditText field. Because of this declared type, the view under this ID must be an
     * EditText or one of its subclasses.
     */
    @NonNull public final EditText emailInput;
    @NonNull public final TextView pvBindDialogBtn;
    @NonNull public final TextView title;

    /**
     * Only bind calls this constructor, so every argument is non-null. The arguments must stay in
     * the same order as the final call in bind.
     */
    private PvBindEmailDialogBinding(@NonNull LinearLayout root,@NonNull TextView content,@NonNull View pvBindDialogClose,@NonNull View pvBindDialogClear,@NonNull EditText emailInput,@NonNull TextView pvBindDialogBtn,@NonNull TextView title) {
        this.root = root;
        this.content = content;
        this.pvBindDialogClose = pvBindDialogClose;
        this.pvBindDialogClear = pvBindDialogClear;
        this.emailInput = emailInput;
        this.pvBindDialogBtn = pvBindDialogBtn;
        this.title = title;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvBindEmailDialogBinding bind(@NonNull View rootView) {
        // The lookup for content runs first. If it is absent, bind throws before any other ID is
        // examined.
        int id = R.id.content;
        TextView content = ViewBindings.findChildViewById(rootView, id);
        if (content == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBindDialogClose;
        View pvBindDialogClose = ViewBindings.findChildViewById(rootView, id);
        if (pvBindDialogClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBindDialogClear;
        View pvBindDialogClear = ViewBindings.findChildViewById(rootView, id);
        if (pvBindDialogClear == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.emailInput;
        // EditText extends TextView, not the other way around. A plain TextView under this ID
        // passes the null check's lookup but fails this assignment with ClassCastException.
        EditText emailInput = ViewBindings.findChildViewById(rootView, id);
        if (emailInput == null) {
            // The message is built from the ID just assigned to id, so it names emailInput rather
            // than an earlier lookup.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBindDialogBtn;
        TextView pvBindDialogBtn = ViewBindings.findChildViewById(rootView, id);
        if (pvBindDialogBtn == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The casted root must be a LinearLayout, or this throws ClassCastException after all six
        // lookups have succeeded.
        return new PvBindEmailDialogBinding((LinearLayout) rootView, content, pvBindDialogClose, pvBindDialogClear, emailInput, pvBindDialogBtn, title);
    }

    @NonNull
    public static PvBindEmailDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the attach branch is skipped and the caller places the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvBindEmailDialogBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflates without attaching, so the result is the layout root even when a parent is
        // supplied.
        View root = inflater.inflate(R.layout.pv_bind_email_dialog, parent, false);
        // When true, parent must be non-null. Adding happens before bind, so a bind failure leaves
        // the view already in parent.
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
