/*
 * Resolves the eleven views of the fragment_settings layout into public final fields: two CheckBox
 * switches, a PvCommonTitleBar, several row views, a cache size label, a delete-account text, a
 * logoutRow image and a vipEntry view. bind performs one lookup per field, in the same order as
 * the constructor parameters, and builds the binding only if every ID is present under the root.
 * Both inflate overloads end in bind, and getRoot returns the LinearLayout that bind received.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.mine.ui.widget.PvCommonTitleBar;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout fragment_settings, whose root is a LinearLayout.
 */
public final class FragmentSettingsBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Typed CheckBox, so checked state is read and set through CompoundButton methods such as
     * isChecked and setChecked.
     */
    @NonNull public final CheckBox authSwitch;
    @NonNull public final CheckBox autoLockSwitch;
    @NonNull public final PvCommonTitleBar titleBar;
    /**
     * The fields typed as View (authRow, autoLockRow, clearCacheRow, developerRow, vipEntry)
     * accept any widget class under their ID, so bind does not depend on which element the layout
     * uses for them.
     */
    @NonNull public final View authRow;
    @NonNull public final View autoLockRow;
    @NonNull public final TextView cacheSizeText;
    @NonNull public final View clearCacheRow;
    @NonNull public final TextView pvItemDeleteAccount;
    @NonNull public final View developerRow;
    /**
     * Typed ImageView, so the view with ID logoutRow must be an ImageView or a subclass; any other
     * class there makes bind throw ClassCastException.
     */
    @NonNull public final ImageView logoutRow;
    @NonNull public final View vipEntry;

    /**
     * Parameters arrive in the same order bind looks them up. Several share a type, such as the
     * two CheckBoxes or the View rows, so swapping two of them would compile and bind the wrong
     * widgets.
     */
    private FragmentSettingsBinding(@NonNull LinearLayout root,@NonNull CheckBox authSwitch,@NonNull CheckBox autoLockSwitch,@NonNull PvCommonTitleBar titleBar,@NonNull View authRow,@NonNull View autoLockRow,@NonNull TextView cacheSizeText,@NonNull View clearCacheRow,@NonNull TextView pvItemDeleteAccount,@NonNull View developerRow,@NonNull ImageView logoutRow,@NonNull View vipEntry) {
        this.root = root;
        this.authSwitch = authSwitch;
        this.autoLockSwitch = autoLockSwitch;
        this.titleBar = titleBar;
        this.authRow = authRow;
        this.autoLockRow = autoLockRow;
        this.cacheSizeText = cacheSizeText;
        this.clearCacheRow = clearCacheRow;
        this.pvItemDeleteAccount = pvItemDeleteAccount;
        this.developerRow = developerRow;
        this.logoutRow = logoutRow;
        this.vipEntry = vipEntry;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View rootView) {
        // Lookups run from authSwitch to vipEntry, so the exception names the earliest absent ID;
        // if authSwitch and vipEntry were both missing, only authSwitch would be reported.
        int id = R.id.authSwitch;
        CheckBox authSwitch = ViewBindings.findChildViewById(rootView, id);
        if (authSwitch == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.autoLockSwitch;
        CheckBox autoLockSwitch = ViewBindings.findChildViewById(rootView, id);
        if (autoLockSwitch == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.titleBar;
        // The PvCommonTitleBar assignment requires the view with ID titleBar to be that class or a
        // subclass.
        PvCommonTitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
        if (titleBar == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.authRow;
        View authRow = ViewBindings.findChildViewById(rootView, id);
        if (authRow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.autoLockRow;
        View autoLockRow = ViewBindings.findChildViewById(rootView, id);
        if (autoLockRow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.cacheSizeText;
        TextView cacheSizeText = ViewBindings.findChildViewById(rootView, id);
        if (cacheSizeText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.clearCacheRow;
        View clearCacheRow = ViewBindings.findChildViewById(rootView, id);
        if (clearCacheRow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvItemDeleteAccount;
        TextView pvItemDeleteAccount = ViewBindings.findChildViewById(rootView, id);
        if (pvItemDeleteAccount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // developerRow is required like every other field here; a layout without it makes bind
        // throw rather than leave the field null.
        id = R.id.developerRow;
        View developerRow = ViewBindings.findChildViewById(rootView, id);
        if (developerRow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.logoutRow;
        ImageView logoutRow = ViewBindings.findChildViewById(rootView, id);
        if (logoutRow == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.vipEntry;
        View vipEntry = ViewBindings.findChildViewById(rootView, id);
        if (vipEntry == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The constructor is reached only when all eleven lookups returned non-null, which is what
        // lets every field carry @NonNull.
        return new FragmentSettingsBinding((LinearLayout) rootView, authSwitch, autoLockSwitch, titleBar, authRow, autoLockRow, cacheSizeText, clearCacheRow, pvItemDeleteAccount, developerRow, logoutRow, vipEntry);
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root is created without layout params from a parent, and the
        // caller must supply them when adding it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToParent true with a null parent fails at addView with NullPointerException; the
        // flag controls only that addView call, not the inflater.
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the same LinearLayout instance on every call, without re-inflating or re-finding
        // any view.
        return root;
    }
}
