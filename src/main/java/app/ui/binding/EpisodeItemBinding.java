/*
 * Gives typed access to the four views of layout episode_item under its LinearLayout root: a
 * Lottie animation, an order text, a FrameLayout and a PvDownloadStatusIcon. Instances come only
 * from bind, called directly or through inflate. bind resolves the ids in field order and stops at
 * the first absent one with a NullPointerException carrying its resource name, so a returned
 * binding has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvDownloadStatusIcon;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout episode_item, whose root is a LinearLayout.
 */
public final class EpisodeItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final LottieAnimationView pvAnim;
    @NonNull public final TextView pvOrder;
    /**
     * Typed as FrameLayout, so the view under pvVipFlag must be a FrameLayout or a subclass, or
     * binding fails with ClassCastException.
     */
    @NonNull public final FrameLayout pvVipFlag;
    /**
     * The view under id pvProgress must be a PvDownloadStatusIcon for bind to succeed; a view of
     * another class fails with ClassCastException at its assignment.
     */
    @NonNull public final PvDownloadStatusIcon pvProgress;

    private EpisodeItemBinding(@NonNull LinearLayout root,@NonNull LottieAnimationView pvAnim,@NonNull TextView pvOrder,@NonNull FrameLayout pvVipFlag,@NonNull PvDownloadStatusIcon pvProgress) {
        this.root = root;
        this.pvAnim = pvAnim;
        this.pvOrder = pvOrder;
        this.pvVipFlag = pvVipFlag;
        this.pvProgress = pvProgress;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static EpisodeItemBinding bind(@NonNull View rootView) {
        // Lookups cover only the children of rootView; if pvAnim is absent, none of the later ids
        // are looked up and the message names pvAnim.
        int id = R.id.pvAnim;
        LottieAnimationView pvAnim = ViewBindings.findChildViewById(rootView, id);
        if (pvAnim == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvOrder;
        TextView pvOrder = ViewBindings.findChildViewById(rootView, id);
        if (pvOrder == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvVipFlag;
        FrameLayout pvVipFlag = ViewBindings.findChildViewById(rootView, id);
        if (pvVipFlag == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Last lookup: it is reached only when the three earlier ids were all found.
        id = R.id.pvProgress;
        PvDownloadStatusIcon pvProgress = ViewBindings.findChildViewById(rootView, id);
        if (pvProgress == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast requires the layout's top element to be a LinearLayout; it runs only after
        // every child was found.
        return new EpisodeItemBinding((LinearLayout) rootView, pvAnim, pvOrder, pvVipFlag, pvProgress);
    }

    @NonNull
    public static EpisodeItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EpisodeItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout's own root for bind; a true
        // attachToParent then requires parent to be non-null.
        View root = inflater.inflate(R.layout.episode_item, parent, false);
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
