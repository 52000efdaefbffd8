/*
 * Wraps an inflated text_item_content layout so callers reach its two TextViews as fields instead
 * of looking them up by id. Both inflate overloads build the view tree and pass it to bind, which
 * finds each child under the root and stops at the first one it cannot find. getRoot then returns
 * the LinearLayout for the caller to place or attach.
 */
package app.databinding;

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
 * Typed views of layout text_item_content, whose root is a LinearLayout.
 */
public final class TextItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView titleText;
    @NonNull public final TextView contentText;

    private TextItemBinding(@NonNull LinearLayout root,@NonNull TextView titleText,@NonNull TextView contentText) {
        this.root = root;
        this.titleText = titleText;
        this.contentText = contentText;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static TextItemBinding bind(@NonNull View rootView) {
        // titleText is looked up before contentText, so when both are absent the exception names
        // titleText.
        int id = R.id.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.contentText;
        TextView contentText = ViewBindings.findChildViewById(rootView, id);
        if (contentText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast requires the root itself to be a LinearLayout; any other root type throws
        // ClassCastException.
        return new TextItemBinding((LinearLayout) rootView, titleText, contentText);
    }

    @NonNull
    public static TextItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a parent and is returned detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflation never attaches, and the view is added afterwards when attachToParent is true,
        // so that case needs a non-null parent. A given parent still supplies layout params even
        // when attachToParent is false.
        View root = inflater.inflate(R.layout.text_item_content, parent, false);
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
