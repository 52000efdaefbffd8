/*
 * A ViewBinding for pv_login_dialog. inflate builds the layout and passes its root to bind. bind
 * finds six child views by id and gives them, with the root, to the private constructor. Every
 * field is final and set once, so the binding holds the same view objects for its whole life.
 */
package com.torbedor.read.welriria.databinding;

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
 * Typed views of layout pv_login_dialog, whose root is a LinearLayout.
 */
public final class PvLoginDialogBinding implements ViewBinding {
    /**
     * bind casts the given view to LinearLayout, so any other root type throws ClassCastException
     * there.
     */
    @NonNull private final LinearLayout root;
    /**
     * This view is typed as a plain View, so any widget class with this id is accepted. The other
     * five must be TextViews.
     */
    @NonNull public final View pvLoginDialogClose;
    @NonNull public final TextView pvLoginDialogBtnFacebook;
    @NonNull public final TextView pvLoginDialogBtnGoogle;
    @NonNull public final TextView pvLoginDialogBadge;
    @NonNull public final TextView pvLoginDialogTitle;
    @NonNull public final TextView pvLoginDialogContent;

    /**
     * The constructor is private, so instances come only from bind.
     */
    private PvLoginDialogBinding(@NonNull LinearLayout root,@NonNull View pvLoginDialogClose,@NonNull TextView pvLoginDialogBtnFacebook,@NonNull TextView pvLoginDialogBtnGoogle,@NonNull TextView pvLoginDialogBadge,@NonNull TextView pvLoginDialogTitle,@NonNull TextView pvLoginDialogContent) {
        this.root = root;
        this.pvLoginDialogClose = pvLoginDialogClose;
        this.pvLoginDialogBtnFacebook = pvLoginDialogBtnFacebook;
        this.pvLoginDialogBtnGoogle = pvLoginDialogBtnGoogle;
        this.pvLoginDialogBadge = pvLoginDialogBadge;
        this.pvLoginDialogTitle = pvLoginDialogTitle;
        this.pvLoginDialogContent = pvLoginDialogContent;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvLoginDialogBinding bind(@NonNull View rootView) {
        // id is reused for each lookup, so the error branch names the id that just failed.
        int id = R.id.pvLoginDialogClose;
        // findChildViewById searches the children of rootView, not rootView itself.
        View pvLoginDialogClose = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginDialogClose == null) {
            // getResourceName gives the package:type/entry form of the id.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoginDialogBtnFacebook;
        // The generic result is cast to TextView. A view of another class under this id throws
        // ClassCastException, not the NullPointerException below.
        TextView pvLoginDialogBtnFacebook = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginDialogBtnFacebook == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoginDialogBtnGoogle;
        TextView pvLoginDialogBtnGoogle = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginDialogBtnGoogle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoginDialogBadge;
        TextView pvLoginDialogBadge = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginDialogBadge == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoginDialogTitle;
        TextView pvLoginDialogTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginDialogTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoginDialogContent;
        TextView pvLoginDialogContent = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginDialogContent == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast relies on the layout's root being a LinearLayout.
        return new PvLoginDialogBinding((LinearLayout) rootView, pvLoginDialogClose, pvLoginDialogBtnFacebook, pvLoginDialogBtnGoogle, pvLoginDialogBadge, pvLoginDialogTitle, pvLoginDialogContent);
    }

    @NonNull
    public static PvLoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not turned into LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvLoginDialogBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is always false here, so inflate returns the layout root rather than the
        // parent. That root is what bind needs.
        View root = inflater.inflate(R.layout.pv_login_dialog, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // This is the same view that was given to bind.
        return root;
    }
}
