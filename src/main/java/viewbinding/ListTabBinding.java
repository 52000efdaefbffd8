/*
 * Binds layout list_tab: inflate() inflates the layout and passes its root to bind(), which looks
 * up the edit text, view pager, header container and indicator by id and keeps them in final
 * fields that callers use directly.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.torbedor.read.welriria.widget.magicindicator.PvMagicIndicator;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout list_tab, whose root is a LinearLayout.
 */
public final class ListTabBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final EditText pvEnterEditView;
    @NonNull public final ViewPager2 viewPager;
    @NonNull public final FrameLayout headerContainer;
    @NonNull public final PvMagicIndicator indicator;

    private ListTabBinding(@NonNull LinearLayout root,@NonNull EditText pvEnterEditView,@NonNull ViewPager2 viewPager,@NonNull FrameLayout headerContainer,@NonNull PvMagicIndicator indicator) {
        this.root = root;
        this.pvEnterEditView = pvEnterEditView;
        this.viewPager = viewPager;
        this.headerContainer = headerContainer;
        this.indicator = indicator;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ListTabBinding bind(@NonNull View rootView) {
        // id is reused for each lookup, so the error path can name whichever view was missing.
        int id = R.id.pvEnterEditView;
        // findChildViewById searches below rootView; a view with this id but another type fails
        // the assignment with ClassCastException instead of the missing-view error.
        EditText pvEnterEditView = ViewBindings.findChildViewById(rootView, id);
        if (pvEnterEditView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.viewPager;
        ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
        if (viewPager == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.headerContainer;
        FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
        if (headerContainer == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.indicator;
        PvMagicIndicator indicator = ViewBindings.findChildViewById(rootView, id);
        if (indicator == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast needs list_tab's root to be a LinearLayout; any other root type throws
        // ClassCastException here, after all four views were found.
        return new ListTabBinding((LinearLayout) rootView, pvEnterEditView, viewPager, headerContainer, indicator);
    }

    @NonNull
    public static ListTabBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's XML layout params get no parent to resolve
        // against; the caller attaches the root later.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListTabBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot is false even when attaching, so inflate returns the layout root rather
        // than the parent, and that root is what bind receives; attachToParent true needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.list_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // The same LinearLayout that bind received as rootView.
        return root;
    }
}
