/*
 * Inflates or wraps the lorde_rex_item layout and returns an object with typed references to its
 * LinearLayout root and seven children: a CheckBox, a plain View, a PvRoundImageView, a
 * ProgressBar and three TextViews. Both inflate overloads hand the inflated root to bind, which
 * resolves every child before the private constructor runs, so an instance cannot exist with a
 * missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout lorde_rex_item, whose root is a LinearLayout.
 */
public final class LordeRexItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final CheckBox pvCbSelect;
    /**
     * Typed only as View, so callers get just the base View API for it.
     */
    @NonNull public final View pvSelectedMask;
    @NonNull public final PvRoundImageView pvIvCover;
    @NonNull public final TextView pvTvProgress;
    @NonNull public final ProgressBar pvProgressBg;
    @NonNull public final TextView pvTvTitle;
    @NonNull public final TextView pvTvDesc;

    private LordeRexItemBinding(@NonNull LinearLayout root,@NonNull CheckBox pvCbSelect,@NonNull View pvSelectedMask,@NonNull PvRoundImageView pvIvCover,@NonNull TextView pvTvProgress,@NonNull ProgressBar pvProgressBg,@NonNull TextView pvTvTitle,@NonNull TextView pvTvDesc) {
        this.root = root;
        this.pvCbSelect = pvCbSelect;
        this.pvSelectedMask = pvSelectedMask;
        this.pvIvCover = pvIvCover;
        this.pvTvProgress = pvTvProgress;
        this.pvProgressBg = pvProgressBg;
        this.pvTvTitle = pvTvTitle;
        this.pvTvDesc = pvTvDesc;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static LordeRexItemBinding bind(@NonNull View rootView) {
        // First of seven lookups, run in field order; the first null ends the method, so with
        // pvTvTitle and pvTvDesc both absent only pvTvTitle is named.
        int id = R.id.pvCbSelect;
        CheckBox pvCbSelect = ViewBindings.findChildViewById(rootView, id);
        // id has just been set to the value searched, so getResourceName yields that view's name
        // for the message.
        if (pvCbSelect == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSelectedMask;
        View pvSelectedMask = ViewBindings.findChildViewById(rootView, id);
        if (pvSelectedMask == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvCover;
        // The generic lookup result is cast to PvRoundImageView on assignment, so a view of
        // another class under this id throws ClassCastException here instead of reaching the null
        // check.
        PvRoundImageView pvIvCover = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCover == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvProgress;
        TextView pvTvProgress = ViewBindings.findChildViewById(rootView, id);
        if (pvTvProgress == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvProgressBg;
        ProgressBar pvProgressBg = ViewBindings.findChildViewById(rootView, id);
        if (pvProgressBg == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTitle;
        TextView pvTvTitle = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTitle == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvDesc;
        TextView pvTvDesc = ViewBindings.findChildViewById(rootView, id);
        if (pvTvDesc == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Arguments follow the constructor order; pvTvProgress, pvTvTitle and pvTvDesc share a
        // type, so a swap among them would compile yet bind the wrong views.
        return new LordeRexItemBinding((LinearLayout) rootView, pvCbSelect, pvSelectedMask, pvIvCover, pvTvProgress, pvProgressBg, pvTvTitle, pvTvDesc);
    }

    @NonNull
    public static LordeRexItemBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root is inflated without container layout params and left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LordeRexItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Passing false keeps attachment to the explicit addView below, which needs a non-null
        // parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.lorde_rex_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Narrows ViewBinding's return type so callers get the LinearLayout without a cast.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
