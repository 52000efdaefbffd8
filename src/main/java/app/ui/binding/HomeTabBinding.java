/*
 * Binds the home_tab layout. inflate builds the tree from the resource and passes its root to
 * bind, which resolves eleven child views by id in a fixed order and stores them in final fields
 * together with the root. The root is cast to ConstraintLayout, so the layout's top element must
 * be that type or a subclass for bind to return. Five of the references are kept as plain View,
 * which gives callers only View methods on them unless they cast. Nothing changes after
 * construction, and each inflate call produces a new view tree and a new binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvDramaSearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvErrorEmptyView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.torbedor.read.welriria.PvDraggableFloatingView;
import com.torbedor.read.welriria.widget.magicindicator.PvMagicIndicator;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout home_tab, whose root is a LinearLayout.
 */
public final class HomeTabBinding implements ViewBinding {
    /**
     * Held as ConstraintLayout and returned by getRoot with that type, so callers can use it
     * without casting.
     */
    @NonNull private final ConstraintLayout root;
    @NonNull public final ViewPager2 soldaTiaPager;
    @NonNull public final PvDramaSearchView pvSearchView;
    @NonNull public final PvMagicIndicator pvMagicIndicator;
    @NonNull public final RecyclerView pvRecyclerView;
    /**
     * Declared as View, so any widget type with this id satisfies bind; the same holds for the
     * four View fields after it.
     */
    @NonNull public final View pvTopBar;
    @NonNull public final View pvTopActions;
    @NonNull public final View pvWelfareEnter;
    @NonNull public final View pvVipBenefits;
    @NonNull public final View pvTopBackground;
    @NonNull public final PvErrorEmptyView pvEmptyView;
    @NonNull public final PvDraggableFloatingView pvDraggableFloatingView;

    /**
     * Private; bind is the only caller and passes arguments in field order, each already checked
     * non-null.
     */
    private HomeTabBinding(@NonNull ConstraintLayout root,@NonNull ViewPager2 soldaTiaPager,@NonNull PvDramaSearchView pvSearchView,@NonNull PvMagicIndicator pvMagicIndicator,@NonNull RecyclerView pvRecyclerView,@NonNull View pvTopBar,@NonNull View pvTopActions,@NonNull View pvWelfareEnter,@NonNull View pvVipBenefits,@NonNull View pvTopBackground,@NonNull PvErrorEmptyView pvEmptyView,@NonNull PvDraggableFloatingView pvDraggableFloatingView) {
        this.root = root;
        this.soldaTiaPager = soldaTiaPager;
        this.pvSearchView = pvSearchView;
        this.pvMagicIndicator = pvMagicIndicator;
        this.pvRecyclerView = pvRecyclerView;
        this.pvTopBar = pvTopBar;
        this.pvTopActions = pvTopActions;
        this.pvWelfareEnter = pvWelfareEnter;
        this.pvVipBenefits = pvVipBenefits;
        this.pvTopBackground = pvTopBackground;
        this.pvEmptyView = pvEmptyView;
        this.pvDraggableFloatingView = pvDraggableFloatingView;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static HomeTabBinding bind(@NonNull View rootView) {
        // Lookups run in declaration order, and the id variable is overwritten before each one so
        // the error branch always names the current view.
        int id = R.id.soldaTiaPager;
        ViewPager2 soldaTiaPager = ViewBindings.findChildViewById(rootView, id);
        // Example: with soldaTiaPager and pvSearchView present but pvMagicIndicator missing, bind
        // throws at the third check and the remaining eight views are never searched for.
        if (soldaTiaPager == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSearchView;
        // findChildViewById is generic and takes its return type from this variable, so a view
        // with this id that is not a PvDramaSearchView throws ClassCastException at the assignment
        // rather than reaching the null check.
        PvDramaSearchView pvSearchView = ViewBindings.findChildViewById(rootView, id);
        if (pvSearchView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvMagicIndicator;
        PvMagicIndicator pvMagicIndicator = ViewBindings.findChildViewById(rootView, id);
        if (pvMagicIndicator == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvRecyclerView;
        RecyclerView pvRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (pvRecyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTopBar;
        // Here the target type is plain View, so the found view needs no narrower type.
        View pvTopBar = ViewBindings.findChildViewById(rootView, id);
        if (pvTopBar == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTopActions;
        View pvTopActions = ViewBindings.findChildViewById(rootView, id);
        if (pvTopActions == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvWelfareEnter;
        View pvWelfareEnter = ViewBindings.findChildViewById(rootView, id);
        if (pvWelfareEnter == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvVipBenefits;
        View pvVipBenefits = ViewBindings.findChildViewById(rootView, id);
        if (pvVipBenefits == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTopBackground;
        View pvTopBackground = ViewBindings.findChildViewById(rootView, id);
        if (pvTopBackground == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvEmptyView;
        PvErrorEmptyView pvEmptyView = ViewBindings.findChildViewById(rootView, id);
        if (pvEmptyView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Last lookup; bind builds the binding only after this one succeeds.
        id = R.id.pvDraggableFloatingView;
        PvDraggableFloatingView pvDraggableFloatingView = ViewBindings.findChildViewById(rootView, id);
        if (pvDraggableFloatingView == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // A root that is not a ConstraintLayout passes all eleven lookups yet throws
        // ClassCastException on this cast.
        return new HomeTabBinding((ConstraintLayout) rootView, soldaTiaPager, pvSearchView, pvMagicIndicator, pvRecyclerView, pvTopBar, pvTopActions, pvWelfareEnter, pvVipBenefits, pvTopBackground, pvEmptyView, pvDraggableFloatingView);
    }

    @NonNull
    public static HomeTabBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload with no parent and no attaching; the caller adds getRoot to a
        // container later if needed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HomeTabBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToParent is not forwarded to inflate, so the returned view is always the layout
        // root and never parent itself, which bind needs.
        View root = inflater.inflate(R.layout.home_tab, parent, false);
        // parent must be non-null on this branch; the Nullable parameter may be null only when
        // attachToParent is false.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The covariant return narrows ViewBinding's View to ConstraintLayout and hands back the root
     * stored at construction.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
