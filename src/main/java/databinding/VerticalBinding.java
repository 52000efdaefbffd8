/*
 * Gives typed access to the root and eight child views of the vertical layout. inflate inflates
 * without attaching, adds the root to the parent only on request, and passes it to bind. bind
 * finds each child by id in declaration order, then casts the root to LinearLayout and fills the
 * final fields through the private constructor. A returned binding therefore has every field set.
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
 * Typed views of layout vertical, whose root is a LinearLayout.
 */
public final class VerticalBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvContent;
    @NonNull public final TextView pvTvIconTag;
    @NonNull public final LinearLayout pvLlRemain;
    @NonNull public final TextView pvTvCountdown;
    @NonNull public final ImageView pvIvCover;
    @NonNull public final ImageView pvIvClose;
    @NonNull public final TextView pvFlBtn;

    private VerticalBinding(@NonNull LinearLayout root,@NonNull TextView pvTvTitle,@NonNull TextView pvTvContent,@NonNull TextView pvTvIconTag,@NonNull LinearLayout pvLlRemain,@NonNull TextView pvTvCountdown,@NonNull ImageView pvIvCover,@NonNull ImageView pvIvClose,@NonNull TextView pvFlBtn) {
        this.root = root;
        this.pvTvTitle = pvTvTitle;
        this.pvTvContent = pvTvContent;
        this.pvTvIconTag = pvTvIconTag;
        this.pvLlRemain = pvLlRemain;
        this.pvTvCountdown = pvTvCountdown;
        this.pvIvCover = pvIvCover;
        this.pvIvClose = pvIvClose;
        this.pvFlBtn = pvFlBtn;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static VerticalBinding bind(@NonNull View rootView) {
        // Each lookup's result is cast to the declared field type, so a view with the right id but
        // the wrong class, say a plain View under pvTvTitle, throws ClassCastException here
        // instead of reaching the null check.
        int id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvContent;
        TextView pvTvContent = ViewBindings.findChildViewById(rootView, id);
        if (pvTvContent == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvIconTag;
        TextView pvTvIconTag = ViewBindings.findChildViewById(rootView, id);
        if (pvTvIconTag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLlRemain;
        // pvLlRemain is the only child bound as a LinearLayout; every other child is a TextView or
        // an ImageView.
        LinearLayout pvLlRemain = ViewBindings.findChildViewById(rootView, id);
        if (pvLlRemain == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCountdown;
        TextView pvTvCountdown = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCountdown == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvCover;
        ImageView pvIvCover = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvClose;
        ImageView pvIvClose = ViewBindings.findChildViewById(rootView, id);
        if (pvIvClose == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvFlBtn;
        TextView pvFlBtn = ViewBindings.findChildViewById(rootView, id);
        if (pvFlBtn == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // rootView is cast last, after all eight children were found, so a non-LinearLayout root
        // throws ClassCastException only when the layout is otherwise complete.
        return new VerticalBinding((LinearLayout) rootView, pvTvTitle, pvTvContent, pvTvIconTag, pvLlRemain, pvTvCountdown, pvIvCover, pvIvClose, pvFlBtn);
    }

    @NonNull
    public static VerticalBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root is neither attached nor given parent-specific layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VerticalBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // The parent is only used to build layout params here; attaching is done separately so the
        // flag alone decides it.
        View root = inflater.inflate(R.layout.vertical, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true, otherwise NullPointerException.
            parent.addView(root);
        }
        // bind runs after any addView, so if a child is missing the root has already been added to
        // the parent when the exception is thrown.
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
