/*
 * Holds typed references to the fourteen views of the pv_item layout: FrameLayouts, TextViews,
 * ImageViews and two CheckBoxes under a LinearLayout root. An instance can only come from bind,
 * since the constructor is private. The inflate overloads create the view tree and then call bind
 * on its root. bind resolves every child by ID in the order the fields are declared and either
 * returns a fully populated binding or throws. The fields are final and never reassigned, so
 * callers can cache the binding for as long as they keep the views, for example in a list item
 * holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout pv_item, whose root is a LinearLayout.
 */
public final class PvItemBinding implements ViewBinding {
    /**
     * The top-level LinearLayout, handed out by getRoot; the remaining fields are all descendants
     * of it.
     */
    @NonNull private final LinearLayout root;
    /**
     * Typed as FrameLayout, so the view with this ID in the layout must be a FrameLayout or a
     * subclass of it.
     */
    @NonNull public final FrameLayout pvFlReservedRoot;
    @NonNull public final TextView pvTvReserved;
    @NonNull public final ImageView pvIvReservedIcon;
    @NonNull public final TextView pvTvDate;
    /**
     * Also a FrameLayout; its lookup fails with ClassCastException rather than
     * NullPointerException if the layout gives this ID a different kind of view.
     */
    @NonNull public final FrameLayout pvLlDate;
    @NonNull public final TextView pvTvDateTitle;
    /**
     * Two separate CheckBox instances; each keeps its own checked state, and nothing here links
     * one to the other.
     */
    @NonNull public final CheckBox pvCheckboxDate;
    @NonNull public final CheckBox pvCheckboxItem;
    @NonNull public final ImageView pvIvCover;
    @NonNull public final TextView pvTvReserveCount;
    @NonNull public final TextView pvTvName;
    @NonNull public final TextView pvTvIntro;
    @NonNull public final ImageView pvIvPlayFlag;

    /**
     * Takes its arguments already resolved; it performs no checks of its own and relies on bind
     * having verified every view.
     */
    private PvItemBinding(@NonNull LinearLayout root,@NonNull FrameLayout pvFlReservedRoot,@NonNull TextView pvTvReserved,@NonNull ImageView pvIvReservedIcon,@NonNull TextView pvTvDate,@NonNull FrameLayout pvLlDate,@NonNull TextView pvTvDateTitle,@NonNull CheckBox pvCheckboxDate,@NonNull CheckBox pvCheckboxItem,@NonNull ImageView pvIvCover,@NonNull TextView pvTvReserveCount,@NonNull TextView pvTvName,@NonNull TextView pvTvIntro,@NonNull ImageView pvIvPlayFlag) {
        this.root = root;
        this.pvFlReservedRoot = pvFlReservedRoot;
        this.pvTvReserved = pvTvReserved;
        this.pvIvReservedIcon = pvIvReservedIcon;
        this.pvTvDate = pvTvDate;
        this.pvLlDate = pvLlDate;
        this.pvTvDateTitle = pvTvDateTitle;
        this.pvCheckboxDate = pvCheckboxDate;
        this.pvCheckboxItem = pvCheckboxItem;
        this.pvIvCover = pvIvCover;
        this.pvTvReserveCount = pvTvReserveCount;
        this.pvTvName = pvTvName;
        this.pvTvIntro = pvTvIntro;
        this.pvIvPlayFlag = pvIvPlayFlag;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static PvItemBinding bind(@NonNull View rootView) {
        int id = R.id.pvFlReservedRoot;
        // findChildViewById searches below rootView rather than matching rootView itself. Its
        // generic return type is cast to the declared type on assignment, so a view of the wrong
        // class fails at this point.
        FrameLayout pvFlReservedRoot = ViewBindings.findChildViewById(rootView, id);
        if (pvFlReservedRoot == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvReserved;
        TextView pvTvReserved = ViewBindings.findChildViewById(rootView, id);
        if (pvTvReserved == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvReservedIcon;
        ImageView pvIvReservedIcon = ViewBindings.findChildViewById(rootView, id);
        if (pvIvReservedIcon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvDate;
        TextView pvTvDate = ViewBindings.findChildViewById(rootView, id);
        if (pvTvDate == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The lookup order is significant only for error reporting. If both pvLlDate and pvIvCover
        // are absent, the message names pvLlDate, because it is checked first.
        id = R.id.pvLlDate;
        FrameLayout pvLlDate = ViewBindings.findChildViewById(rootView, id);
        if (pvLlDate == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvDateTitle;
        TextView pvTvDateTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvDateTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvCheckboxDate;
        CheckBox pvCheckboxDate = ViewBindings.findChildViewById(rootView, id);
        if (pvCheckboxDate == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvCheckboxItem;
        CheckBox pvCheckboxItem = ViewBindings.findChildViewById(rootView, id);
        if (pvCheckboxItem == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvCover;
        ImageView pvIvCover = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvReserveCount;
        TextView pvTvReserveCount = ViewBindings.findChildViewById(rootView, id);
        if (pvTvReserveCount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvName;
        TextView pvTvName = ViewBindings.findChildViewById(rootView, id);
        if (pvTvName == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvIntro;
        TextView pvTvIntro = ViewBindings.findChildViewById(rootView, id);
        if (pvTvIntro == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvPlayFlag;
        ImageView pvIvPlayFlag = ViewBindings.findChildViewById(rootView, id);
        if (pvIvPlayFlag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Requires the root to be a LinearLayout. Otherwise a ClassCastException is thrown only
        // after all thirteen child lookups have succeeded.
        return new PvItemBinding((LinearLayout) rootView, pvFlReservedRoot, pvTvReserved, pvIvReservedIcon, pvTvDate, pvLlDate, pvTvDateTitle, pvCheckboxDate, pvCheckboxItem, pvIvCover, pvTvReserveCount, pvTvName, pvTvIntro, pvIvPlayFlag);
    }

    @NonNull
    public static PvItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Meant for cases where the caller adds the root itself. With no parent, the root's own
        // layout_width and layout_height are not resolved, and a RecyclerView item created this
        // way may not get the sizing it declares.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PvItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // With a parent, layout params come from that parent, but the view is added only through
        // the explicit addView below. A RecyclerView adapter would pass attachToParent false,
        // because the RecyclerView adds item views itself.
        View root = inflater.inflate(R.layout.pv_item, parent, false);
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
