/*
 * Binds layout episode_selection_item, a LinearLayout holding an order text and a download status
 * icon, to two typed fields. inflate produces the tree and passes its root to bind, which finds
 * pvOrder then pvDownStatus and throws NullPointerException with the resource name of the first
 * one missing; a returned binding therefore has both fields set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvDownloadStatusIcon;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout episode_selection_item, whose root is a LinearLayout.
 */
public final class EpisodeSelectionItemBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    @NonNull public final TextView pvOrder;
    @NonNull public final PvDownloadStatusIcon pvDownStatus;

    private EpisodeSelectionItemBinding(@NonNull LinearLayout root,@NonNull TextView pvOrder,@NonNull PvDownloadStatusIcon pvDownStatus) {
        this.root = root;
        this.pvOrder = pvOrder;
        this.pvDownStatus = pvDownStatus;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static EpisodeSelectionItemBinding bind(@NonNull View rootView) {
        // Searched beneath rootView only; with pvOrder absent, pvDownStatus is never looked up and
        // the message names pvOrder's id.
        int id = R.id.pvOrder;
        TextView pvOrder = ViewBindings.findChildViewById(rootView, id);
        if (pvOrder == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvDownStatus;
        PvDownloadStatusIcon pvDownStatus = ViewBindings.findChildViewById(rootView, id);
        if (pvDownStatus == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root cast happens after both lookups, so a layout whose top element is not a
        // LinearLayout fails here with ClassCastException.
        return new EpisodeSelectionItemBinding((LinearLayout) rootView, pvOrder, pvDownStatus);
    }

    @NonNull
    public static EpisodeSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EpisodeSelectionItemBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // parent, when given, only supplies LayoutParams; the view is added to it below if
        // attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.episode_selection_item, parent, false);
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
