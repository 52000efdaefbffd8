/*
 * Implements ViewBinding for the progress_listener layout and exposes four TextView references.
 * Control flows from either inflate overload into bind, which looks up confirmButton,
 * reminderTitle, congratsText and descriptionText in that order. The lookup stops with a
 * NullPointerException at the first ID that is missing. Only when all four are found does the
 * private constructor store them. The resulting object keeps no state other than these final
 * references and the LinearLayout root.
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
 * Typed views of layout progress_listener, whose root is a LinearLayout.
 */
public final class ProgressListener implements ViewBinding {
    /**
     * Exposed only through getRoot, as the ViewBinding interface defines.
     */
    @NonNull private final LinearLayout root;
    @NonNull public final TextView confirmButton;
    @NonNull public final TextView reminderTitle;
    @NonNull public final TextView congratsText;
    @NonNull public final TextView descriptionText;

    /**
     * Private so that the checks in bind are the only way to build an instance.
     */
    private ProgressListener(@NonNull LinearLayout root,@NonNull TextView confirmButton,@NonNull TextView reminderTitle,@NonNull TextView congratsText,@NonNull TextView descriptionText) {
        this.root = root;
        this.confirmButton = confirmButton;
        this.reminderTitle = reminderTitle;
        this.congratsText = congratsText;
        this.descriptionText = descriptionText;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ProgressListener bind(@NonNull View rootView) {
        // Lookups run in field order. If reminderTitle and descriptionText were both absent, the
        // message would name reminderTitle, since checking stops at the first failure.
        int id = R.id.confirmButton;
        // Each assignment casts the generic lookup result to TextView. A non-TextView under one of
        // these IDs throws ClassCastException.
        TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
        if (confirmButton == null) {
            // Resolving the name for the message happens only when a view is missing.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.reminderTitle;
        TextView reminderTitle = ViewBindings.findChildViewById(rootView, id);
        if (reminderTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.congratsText;
        TextView congratsText = ViewBindings.findChildViewById(rootView, id);
        if (congratsText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.descriptionText;
        TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
        if (descriptionText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast succeeds only when the layout's top view is a LinearLayout.
        return new ProgressListener((LinearLayout) rootView, confirmButton, reminderTitle, congratsText, descriptionText);
    }

    @NonNull
    public static ProgressListener inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the returned root is not attached to any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressListener inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is false here regardless of attachToParent, so inflate returns the layout
        // root itself for bind to use.
        View root = inflater.inflate(R.layout.progress_listener, parent, false);
        // parent must be non-null when this is true, because addView is called on it.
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
