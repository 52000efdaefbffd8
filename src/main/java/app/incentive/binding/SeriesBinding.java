/*
 * Binds layout series, a cover image and a name text, to public final fields next to the private
 * LinearLayout root. bind looks up the cover first and then the name, throwing on the first one
 * missing, and both inflate overloads end in bind.
 */
package app.incentive.binding;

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
 * Typed views of layout series, whose root is a LinearLayout.
 */
public final class SeriesBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final ImageView pvIvCover;
    @NonNull public final TextView pvTvName;

    private SeriesBinding(@NonNull LinearLayout root,@NonNull ImageView pvIvCover,@NonNull TextView pvTvName) {
        this.root = root;
        this.pvIvCover = pvIvCover;
        this.pvTvName = pvTvName;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static SeriesBinding bind(@NonNull View rootView) {
        // id is reused so the failure branch turns exactly the id that failed into its resource
        // name for the message.
        int id = R.id.pvIvCover;
        ImageView pvIvCover = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvName;
        // The type is inferred from the variable, so a view under pvTvName that is not a TextView
        // throws ClassCastException here.
        TextView pvTvName = ViewBindings.findChildViewById(rootView, id);
        if (pvTvName == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast throws ClassCastException when the layout root is not a LinearLayout.
        return new SeriesBinding((LinearLayout) rootView, pvIvCover, pvTvName);
    }

    @NonNull
    public static SeriesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SeriesBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflated without attaching, so parent only supplies layout params; attachToParent true
        // with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.series, parent, false);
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
