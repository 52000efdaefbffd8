/*
 * Wraps the inflated pv_login layout and exposes its five children as final typed fields beside
 * the LinearLayout root. The inflate overloads inflate that layout and pass the result to bind,
 * which finds each child by id and builds the binding only if all were found.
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
 * Typed views of layout pv_login, whose root is a LinearLayout.
 */
public final class PvLoginBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvLoginBtnFacebook;
    @NonNull public final TextView pvLoginTagFacebook;
    @NonNull public final TextView pvLoginTagGoogle;
    /**
     * Declared as plain View, unlike the TextView fields around it, so callers get only View
     * methods here and must cast for anything more specific.
     */
    @NonNull public final View pvLoginBackIv;
    @NonNull public final TextView pvLoginBtnGoogle;

    private PvLoginBinding(@NonNull LinearLayout root,@NonNull TextView pvLoginBtnFacebook,@NonNull TextView pvLoginTagFacebook,@NonNull TextView pvLoginTagGoogle,@NonNull View pvLoginBackIv,@NonNull TextView pvLoginBtnGoogle) {
        this.root = root;
        this.pvLoginBtnFacebook = pvLoginBtnFacebook;
        this.pvLoginTagFacebook = pvLoginTagFacebook;
        this.pvLoginTagGoogle = pvLoginTagGoogle;
        this.pvLoginBackIv = pvLoginBackIv;
        this.pvLoginBtnGoogle = pvLoginBtnGoogle;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvLoginBinding bind(@NonNull View rootView) {
        // Lookups run in constructor order with one shared id variable, so when several views are
        // absent the exception names the earliest, for example pvLoginBtnFacebook before
        // pvLoginTagGoogle.
        int id = R.id.pvLoginBtnFacebook;
        TextView pvLoginBtnFacebook = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginBtnFacebook == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoginTagFacebook;
        TextView pvLoginTagFacebook = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginTagFacebook == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoginTagGoogle;
        TextView pvLoginTagGoogle = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginTagGoogle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoginBackIv;
        // Assigned to View, so any view class under this id passes; the TextView lookups around it
        // throw ClassCastException if their id holds something that is not a TextView.
        View pvLoginBackIv = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginBackIv == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoginBtnGoogle;
        TextView pvLoginBtnGoogle = ViewBindings.findChildViewById(rootView, id);
        if (pvLoginBtnGoogle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root cast comes last, so a missing child is reported before a wrongly typed root
        // would be.
        return new PvLoginBinding((LinearLayout) rootView, pvLoginBtnFacebook, pvLoginTagFacebook, pvLoginTagGoogle, pvLoginBackIv, pvLoginBtnGoogle);
    }

    @NonNull
    public static PvLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvLoginBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root parent-derived layout parameters
        // yet returns the login root itself for bind.
        View root = inflater.inflate(R.layout.pv_login, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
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
