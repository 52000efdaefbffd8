/*
 * Binds a ConstraintLayout-rooted cover layout to a rounded image view and three text views.
 * inflate builds the tree and passes its root to bind, which finds the four children in order,
 * throws a NullPointerException naming the first missing id, and otherwise hands them to the
 * private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.view.PvRoundImageView;

public final class PlayerCoverBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Uses the shared coverImage id, which PlayerRoundImageBinding binds as its roundImage; each
     * binding searches only under its own rootView.
     */
    @NonNull
    public final PvRoundImageView coverImage;

    /**
     * firstText, secondText and thirdText are found under the titleText, subtitleText and
     * footerText ids, in that order; the field numbers follow that lookup order.
     */
    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    /**
     * Three TextView parameters sit side by side, so their order must match bind's call or the
     * fields point at each other's views with no compile error.
     */
    private PlayerCoverBinding(
            @NonNull ConstraintLayout root, @NonNull PvRoundImageView coverImage,
            @NonNull TextView firstText, @NonNull TextView secondText,
            @NonNull TextView thirdText) {
        this.root = root;
        this.coverImage = coverImage;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PlayerCoverBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(res.LayoutRes.playerCover, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlayerCoverBinding bind(@NonNull View rootView) {
        int id;
        id = res.ViewIds.coverImage;
        PvRoundImageView coverImage = (PvRoundImageView) ViewBindings.findChildViewById(rootView, id);
        if (coverImage != null) {
            id = res.ViewIds.titleText;
            TextView firstText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstText != null) {
                id = res.ViewIds.subtitleText;
                TextView secondText = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (secondText != null) {
                    id = res.ViewIds.footerText;
                    TextView thirdText = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (thirdText != null) {
                        // The root cast runs only after all four children are found, so a root
                        // that is not a ConstraintLayout gives ClassCastException rather than the
                        // missing-view message.
                        return new PlayerCoverBinding((ConstraintLayout) rootView, coverImage,
                firstText, secondText, thirdText);
                    }
                }
            }
        }
        // id still holds the last id searched, so the message names the first view bind could not
        // find.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
