/*
 * Binds the countdown layout, rooted in a ConstraintLayout, to its timer view, an image, a list
 * and a text view, each exposed under two field names. inflate builds the tree and passes its root
 * to bind. bind finds the four children in order and throws naming the first missing id; otherwise
 * the private constructor stores each view in both a short-named field and its pv-prefixed twin.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torbedor.read.welriria.ixdatra.feed.impl.player.ui.widget.PvCountdownTimerView;

public final class PlayerCountdownBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Found under the countdownTimer id and cast to PvCountdownTimerView in bind, so a view of
     * another class under this id fails there with ClassCastException.
     */
    @NonNull
    public final PvCountdownTimerView countdownTimer;

    @NonNull
    public final ImageView image;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Looked up under footerText, an id PlayerCoverBinding also uses; the search is limited to
     * this binding's rootView, so the same id in another layout does not conflict.
     */
    @NonNull
    public final TextView text;

    /** The names the section-row adapter reads: the same four views. */
    @NonNull
    public final PvCountdownTimerView pvCountdownTimer;

    @NonNull
    public final ImageView pvIvMore;

    @NonNull
    public final RecyclerView pvRecyclerView;

    @NonNull
    public final TextView pvTvTitle;

    /**
     * Both field sets receive the same four arguments, so pvRecyclerView and recyclerView are one
     * object; setting an adapter or text through either name changes the same view.
     */
    private PlayerCountdownBinding(
            @NonNull ConstraintLayout root, @NonNull PvCountdownTimerView countdownTimer,
            @NonNull ImageView image, @NonNull RecyclerView recyclerView, @NonNull TextView text) {
        this.root = root;
        this.countdownTimer = countdownTimer;
        this.image = image;
        this.recyclerView = recyclerView;
        this.text = text;
        this.pvCountdownTimer = countdownTimer;
        this.pvIvMore = image;
        this.pvRecyclerView = recyclerView;
        this.pvTvTitle = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static PlayerCountdownBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater returning this layout's root; parent only supplies layout
        // parameters until the optional addView below.
        View root = inflater.inflate(res.LayoutRes.playerCountdown, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlayerCountdownBinding bind(@NonNull View rootView) {
        // id names the lookup that just ran, so after a null result it identifies the missing view
        // for getResourceName.
        int id;
        id = res.ViewIds.countdownTimer;
        PvCountdownTimerView countdownTimer = (PvCountdownTimerView) ViewBindings.findChildViewById(rootView, id);
        if (countdownTimer != null) {
            id = res.ViewIds.countdownImage;
            ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (image != null) {
                id = res.ViewIds.countdownList;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = res.ViewIds.footerText;
                    TextView text = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (text != null) {
                        // The root is cast only after all four children are found, so a root that
                        // is not a ConstraintLayout throws ClassCastException here.
                        return new PlayerCountdownBinding((ConstraintLayout) rootView, countdownTimer,
                image, recyclerView, text);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
