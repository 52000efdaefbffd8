/*
 * Binds the views of a layout with a LinearLayout root to typed fields: four TextViews and one
 * ImageView. inflate() builds the layout and passes its root to bind(). bind() checks the five ids
 * in field order and throws NullPointerException naming the first one missing, so only a complete
 * set reaches the constructor. getRoot() returns that root.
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
 * Typed views of layout dialog_pv_full_screen, whose root is a LinearLayout.
 */
public final class DialogPvFullScreenBinding implements ViewBinding {
    /**
     * Held privately so callers reach it through getRoot(), the ViewBinding entry point.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvTvMainTitle;
    @NonNull public final TextView pvTvSubTitle;
    @NonNull public final ImageView pvIvCover;
    @NonNull public final TextView pvBtnLater;
    @NonNull public final TextView pvBtnBottom;

    private DialogPvFullScreenBinding(@NonNull LinearLayout root,@NonNull TextView pvTvMainTitle,@NonNull TextView pvTvSubTitle,@NonNull ImageView pvIvCover,@NonNull TextView pvBtnLater,@NonNull TextView pvBtnBottom) {
        this.root = root;
        this.pvTvMainTitle = pvTvMainTitle;
        this.pvTvSubTitle = pvTvSubTitle;
        this.pvIvCover = pvIvCover;
        this.pvBtnLater = pvBtnLater;
        this.pvBtnBottom = pvBtnBottom;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static DialogPvFullScreenBinding bind(@NonNull View rootView) {
        // Lookups follow field order, so with both pvTvSubTitle and pvBtnLater missing the error
        // names pvTvSubTitle.
        int id = R.id.pvTvMainTitle;
        TextView pvTvMainTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvMainTitle == null) {
            // getResourceName gives the id in the package:type/entry form for the message.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvSubTitle;
        TextView pvTvSubTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvSubTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvCover;
        ImageView pvIvCover = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBtnLater;
        TextView pvBtnLater = ViewBindings.findChildViewById(rootView, id);
        if (pvBtnLater == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // pvBtnBottom is found last; getting past this check means all five lookups returned a
        // view.
        id = R.id.pvBtnBottom;
        TextView pvBtnBottom = ViewBindings.findChildViewById(rootView, id);
        if (pvBtnBottom == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Casting the root to LinearLayout throws ClassCastException if the layout's root is
        // another type.
        return new DialogPvFullScreenBinding((LinearLayout) rootView, pvTvMainTitle, pvTvSubTitle, pvIvCover, pvBtnLater, pvBtnBottom);
    }

    @NonNull
    public static DialogPvFullScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPvFullScreenBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflates with attachToRoot false so bind() receives the layout root itself; adding to
        // parent afterwards needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_pv_full_screen, parent, false);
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
