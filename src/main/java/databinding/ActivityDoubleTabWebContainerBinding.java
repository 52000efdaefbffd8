/*
 * Binds the views of a layout with a FrameLayout root to typed fields: a title container, a close
 * button, a PvMagicIndicator and a ViewPager2. inflate() builds the layout and hands its root to
 * bind(), which looks each view up by id and stops at the first one absent. A binding therefore
 * exists only when all four views were found. getRoot() returns the root the constructor stored.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.torbedor.read.welriria.widget.magicindicator.PvMagicIndicator;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout activity_double_tab_web_container, whose root is a FrameLayout.
 */
public final class ActivityDoubleTabWebContainerBinding implements ViewBinding {
    /**
     * The layout's root view, private and reached through getRoot().
     */
    @NonNull private final FrameLayout root;
    @NonNull public final FrameLayout titleContainer;
    @NonNull public final ImageView closeButton;
    @NonNull public final PvMagicIndicator magicIndicator;
    @NonNull public final ViewPager2 viewPager;

    private ActivityDoubleTabWebContainerBinding(@NonNull FrameLayout root,@NonNull FrameLayout titleContainer,@NonNull ImageView closeButton,@NonNull PvMagicIndicator magicIndicator,@NonNull ViewPager2 viewPager) {
        this.root = root;
        this.titleContainer = titleContainer;
        this.closeButton = closeButton;
        this.magicIndicator = magicIndicator;
        this.viewPager = viewPager;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static ActivityDoubleTabWebContainerBinding bind(@NonNull View rootView) {
        // id is reused for each lookup so the failure branch can report the name of whichever
        // resource was missing.
        int id = R.id.titleContainer;
        FrameLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
        if (titleContainer == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.closeButton;
        ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.magicIndicator;
        PvMagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
        if (magicIndicator == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.viewPager;
        ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
        if (viewPager == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast requires the layout's root to be a FrameLayout; a root of another type throws
        // ClassCastException here.
        return new ActivityDoubleTabWebContainerBinding((FrameLayout) rootView, titleContainer, closeButton, magicIndicator, viewPager);
    }

    @NonNull
    public static ActivityDoubleTabWebContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attaches nothing.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDoubleTabWebContainerBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, then adds the root itself below,
        // so bind() receives the layout's own root rather than parent; parent must be non-null
        // whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_double_tab_web_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
