/*
 * Inflates or wraps the pv_history layout and returns an object with typed references to its
 * LinearLayout root and six children: a TextView, two plain Views, an EditText, a PvEditView and a
 * ComposeView. Both inflate overloads pass the inflated root to bind, which finds every child in
 * field order and calls the private constructor only once all are present, so the fields are never
 * null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvEditView;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_history, whose root is a LinearLayout.
 */
public final class PvHistoryBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Typed as TextView; the assignment in bind casts the found view, so another class under this
     * id throws ClassCastException.
     */
    @NonNull public final TextView pvLlTitleRoot;
    @NonNull public final View backView;
    @NonNull public final EditText editButton;
    @NonNull public final PvEditView editView;
    @NonNull public final View bottomView;
    @NonNull public final ComposeView composeView;

    private PvHistoryBinding(@NonNull LinearLayout root,@NonNull TextView pvLlTitleRoot,@NonNull View backView,@NonNull EditText editButton,@NonNull PvEditView editView,@NonNull View bottomView,@NonNull ComposeView composeView) {
        this.root = root;
        this.pvLlTitleRoot = pvLlTitleRoot;
        this.backView = backView;
        this.editButton = editButton;
        this.editView = editView;
        this.bottomView = bottomView;
        this.composeView = composeView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvHistoryBinding bind(@NonNull View rootView) {
        // Lookups run pvLlTitleRoot, backView, editButton, editView, bottomView, composeView and
        // end at the first null; with editView and composeView both absent, only editView is
        // reported.
        int id = R.id.pvLlTitleRoot;
        TextView pvLlTitleRoot = ViewBindings.findChildViewById(rootView, id);
        // id was just set to the searched value, so getResourceName names the missing view rather
        // than an earlier one.
        if (pvLlTitleRoot == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.backView;
        View backView = ViewBindings.findChildViewById(rootView, id);
        if (backView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.editButton;
        EditText editButton = ViewBindings.findChildViewById(rootView, id);
        if (editButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.editView;
        // The lookup result is cast to PvEditView on assignment, so a different view class with
        // this id throws ClassCastException before the null check.
        PvEditView editView = ViewBindings.findChildViewById(rootView, id);
        if (editView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.bottomView;
        View bottomView = ViewBindings.findChildViewById(rootView, id);
        if (bottomView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.composeView;
        ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
        if (composeView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // backView and bottomView share the View type, so swapping them in this call would compile
        // but wire each field to the other view; the root cast throws ClassCastException for a
        // non-LinearLayout root.
        return new PvHistoryBinding((LinearLayout) rootView, pvLlTitleRoot, backView, editButton, editView, bottomView, composeView);
    }

    @NonNull
    public static PvHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: no container layout params and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvHistoryBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The inflater never attaches; addView below does when attachToParent is true, and then
        // parent must be non-null or a NullPointerException follows.
        View root = inflater.inflate(R.layout.pv_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the root stored by bind, typed as LinearLayout.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
