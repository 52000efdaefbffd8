/*
 * Wraps the inflated dialog_pv_half layout so callers reach its title, subtitle and pvBtnLater
 * views as typed fields. Either inflate overload builds the view tree and hands it to bind, which
 * resolves and checks each child ID before constructing the binding. Callers may also call bind
 * directly on a tree they inflated themselves.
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
 * Typed views of layout dialog_pv_half, whose root is a LinearLayout.
 */
public final class DialogPvHalfBinding implements ViewBinding {
    /**
     * Holds the exact view passed to bind, cast to LinearLayout; getRoot returns it unchanged.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvSubTitle;
    @NonNull public final TextView pvBtnLater;

    private DialogPvHalfBinding(@NonNull LinearLayout root,@NonNull TextView pvTvTitle,@NonNull TextView pvTvSubTitle,@NonNull TextView pvBtnLater) {
        this.root = root;
        this.pvTvTitle = pvTvTitle;
        this.pvTvSubTitle = pvTvSubTitle;
        this.pvBtnLater = pvBtnLater;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static DialogPvHalfBinding bind(@NonNull View rootView) {
        // The id variable is reused for every lookup so the error path reports whichever ID just
        // failed. Lookups run in field order, so with both pvTvSubTitle and pvBtnLater absent the
        // message names pvTvSubTitle.
        int id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSubTitle;
        TextView pvTvSubTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSubTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBtnLater;
        TextView pvBtnLater = ViewBindings.findChildViewById(rootView, id);
        if (pvBtnLater == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast runs only after all three lookups pass, so a root that is not a LinearLayout
        // throws ClassCastException rather than the missing-view error.
        return new DialogPvHalfBinding((LinearLayout) rootView, pvTvTitle, pvTvSubTitle, pvBtnLater);
    }

    @NonNull
    public static DialogPvHalfBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build layout params from, so the root
        // comes back unattached and without parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPvHalfBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // false is passed even when attachToParent is true, so the layout root is returned rather
        // than parent, and parent only supplies layout params. Asking to attach with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.dialog_pv_half, parent, false);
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
