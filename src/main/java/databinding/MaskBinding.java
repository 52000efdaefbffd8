/*
 * Gathers the 21 child views of the mask layout into typed final references, so callers reach its
 * seek bar, icons, Lottie animation views and text labels without repeated lookups. Both inflate
 * overloads inflate the layout and pass its root to bind. bind finds each child by ID in a fixed
 * order, stops at the first one that is absent, and only then calls the private constructor. The
 * instance holds nothing beyond these references, and getRoot returns the root that bind cast to
 * LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.torbedor.read.welriria.R;

/**
 * Typed views of layout mask, whose root is a LinearLayout.
 */
public final class MaskBinding implements ViewBinding {
    /**
     * Root of the bound tree. It is private and reached through getRoot, which is the accessor the
     * ViewBinding interface requires.
     */
    @NonNull private final LinearLayout root;
    /**
     * Each public field is assigned once in the constructor from a lookup that bind has already
     * checked for null, so the NonNull annotations hold for the life of the instance.
     */
    @NonNull public final TextView pvSeekTimeGroup;
    @NonNull public final FrameLayout pvInfoGroup;
    @NonNull public final FrameLayout pvActionGroup;
    @NonNull public final SeekBar pvSeekBar;
    @NonNull public final ImageView pvPlayIcon;
    /**
     * Typed only as View, so bind accepts a view of any class under this ID. Callers that need a
     * more specific type must cast it themselves.
     */
    @NonNull public final View pvLoading;
    /**
     * One of three LottieAnimationView fields, with pvLikeLottie and pvMaskLottie. Because of this
     * declared type, the views under these IDs must be LottieAnimationView instances or bind fails
     * with ClassCastException.
     */
    @NonNull public final LottieAnimationView pvCollectLottie;
    @NonNull public final ImageView pvCollectIcon;
    @NonNull public final LottieAnimationView pvLikeLottie;
    @NonNull public final ImageView pvLikeIcon;
    @NonNull public final View pvWaterMark;
    @NonNull public final LottieAnimationView pvMaskLottie;
    @NonNull public final View pvSeekTouchArea;
    @NonNull public final TextView pvName;
    @NonNull public final View pvLikeClick;
    /**
     * Declared as FrameLayout, unlike pvLikeClick and pvOrderClick, which are plain View. The
     * layout must therefore place a FrameLayout, or a subclass of it, under this ID.
     */
    @NonNull public final FrameLayout pvCollectClick;
    @NonNull public final View pvOrderClick;
    @NonNull public final TextView pvOrderText;
    @NonNull public final TextView pvEpisodes;
    @NonNull public final TextView pvCollectCount;
    @NonNull public final TextView pvLikeCount;

    /**
     * Private, so instances come only from bind, which has already rejected every null argument.
     * The parameter order must match the constructor call at the end of bind, or views end up in
     * the wrong fields.
     */
    private MaskBinding(@NonNull LinearLayout root,@NonNull TextView pvSeekTimeGroup,@NonNull FrameLayout pvInfoGroup,@NonNull FrameLayout pvActionGroup,@NonNull SeekBar pvSeekBar,@NonNull ImageView pvPlayIcon,@NonNull View pvLoading,@NonNull LottieAnimationView pvCollectLottie,@NonNull ImageView pvCollectIcon,@NonNull LottieAnimationView pvLikeLottie,@NonNull ImageView pvLikeIcon,@NonNull View pvWaterMark,@NonNull LottieAnimationView pvMaskLottie,@NonNull View pvSeekTouchArea,@NonNull TextView pvName,@NonNull View pvLikeClick,@NonNull FrameLayout pvCollectClick,@NonNull View pvOrderClick,@NonNull TextView pvOrderText,@NonNull TextView pvEpisodes,@NonNull TextView pvCollectCount,@NonNull TextView pvLikeCount) {
        // These are plain reference stores. The constructor does no checks of its own.
        this.root = root;
        this.pvSeekTimeGroup = pvSeekTimeGroup;
        this.pvInfoGroup = pvInfoGroup;
        this.pvActionGroup = pvActionGroup;
        this.pvSeekBar = pvSeekBar;
        this.pvPlayIcon = pvPlayIcon;
        this.pvLoading = pvLoading;
        this.pvCollectLottie = pvCollectLottie;
        this.pvCollectIcon = pvCollectIcon;
        this.pvLikeLottie = pvLikeLottie;
        this.pvLikeIcon = pvLikeIcon;
        this.pvWaterMark = pvWaterMark;
        this.pvMaskLottie = pvMaskLottie;
        this.pvSeekTouchArea = pvSeekTouchArea;
        this.pvName = pvName;
        this.pvLikeClick = pvLikeClick;
        this.pvCollectClick = pvCollectClick;
        this.pvOrderClick = pvOrderClick;
        this.pvOrderText = pvOrderText;
        this.pvEpisodes = pvEpisodes;
        this.pvCollectCount = pvCollectCount;
        this.pvLikeCount = pvLikeCount;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static MaskBinding bind(@NonNull View rootView) {
        // One id variable is reused for every lookup. On failure, getResourceName therefore
        // reports the ID whose lookup just returned null.
        int id = R.id.pvSeekTimeGroup;
        // findChildViewById is generic, so assigning its result to a TextView inserts a cast. A
        // view of another class under this ID throws ClassCastException here, before the null
        // check below is reached.
        TextView pvSeekTimeGroup = ViewBindings.findChildViewById(rootView, id);
        if (pvSeekTimeGroup == null) {
            // The resource name is resolved only on this failure path, so a successful bind does
            // no name lookups.
            String resourceName = rootView.getResources().getResourceName(id);
            // Thrown before any later ID is checked. For example, if pvSeekBar is absent, the
            // three earlier lookups succeed, the message names pvSeekBar, and the remaining
            // seventeen are never searched.
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvInfoGroup;
        FrameLayout pvInfoGroup = ViewBindings.findChildViewById(rootView, id);
        if (pvInfoGroup == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvActionGroup;
        FrameLayout pvActionGroup = ViewBindings.findChildViewById(rootView, id);
        if (pvActionGroup == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSeekBar;
        SeekBar pvSeekBar = ViewBindings.findChildViewById(rootView, id);
        if (pvSeekBar == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvPlayIcon;
        ImageView pvPlayIcon = ViewBindings.findChildViewById(rootView, id);
        if (pvPlayIcon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLoading;
        View pvLoading = ViewBindings.findChildViewById(rootView, id);
        if (pvLoading == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvCollectLottie;
        LottieAnimationView pvCollectLottie = ViewBindings.findChildViewById(rootView, id);
        if (pvCollectLottie == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvCollectIcon;
        ImageView pvCollectIcon = ViewBindings.findChildViewById(rootView, id);
        if (pvCollectIcon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLikeLottie;
        LottieAnimationView pvLikeLottie = ViewBindings.findChildViewById(rootView, id);
        if (pvLikeLottie == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLikeIcon;
        ImageView pvLikeIcon = ViewBindings.findChildViewById(rootView, id);
        if (pvLikeIcon == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvWaterMark;
        View pvWaterMark = ViewBindings.findChildViewById(rootView, id);
        if (pvWaterMark == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvMaskLottie;
        LottieAnimationView pvMaskLottie = ViewBindings.findChildViewById(rootView, id);
        if (pvMaskLottie == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvSeekTouchArea;
        View pvSeekTouchArea = ViewBindings.findChildViewById(rootView, id);
        if (pvSeekTouchArea == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvName;
        TextView pvName = ViewBindings.findChildViewById(rootView, id);
        if (pvName == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLikeClick;
        View pvLikeClick = ViewBindings.findChildViewById(rootView, id);
        if (pvLikeClick == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvCollectClick;
        FrameLayout pvCollectClick = ViewBindings.findChildViewById(rootView, id);
        if (pvCollectClick == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvOrderClick;
        View pvOrderClick = ViewBindings.findChildViewById(rootView, id);
        if (pvOrderClick == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvOrderText;
        TextView pvOrderText = ViewBindings.findChildViewById(rootView, id);
        if (pvOrderText == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvEpisodes;
        TextView pvEpisodes = ViewBindings.findChildViewById(rootView, id);
        if (pvEpisodes == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvCollectCount;
        TextView pvCollectCount = ViewBindings.findChildViewById(rootView, id);
        if (pvCollectCount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLikeCount;
        TextView pvLikeCount = ViewBindings.findChildViewById(rootView, id);
        if (pvLikeCount == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast requires the layout's top view to be a LinearLayout. Any other root class makes
        // bind throw ClassCastException, even after all 21 child lookups have passed.
        return new MaskBinding((LinearLayout) rootView, pvSeekTimeGroup, pvInfoGroup, pvActionGroup, pvSeekBar, pvPlayIcon, pvLoading, pvCollectLottie, pvCollectIcon, pvLikeLottie, pvLikeIcon, pvWaterMark, pvMaskLottie, pvSeekTouchArea, pvName, pvLikeClick, pvCollectClick, pvOrderClick, pvOrderText, pvEpisodes, pvCollectCount, pvLikeCount);
    }

    /**
     * Convenience overload that passes a null parent and false. The attach branch never runs on
     * this path, and the caller must add the returned root to a view tree.
     */
    @NonNull
    public static MaskBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent given, LayoutInflater has no container from which to build LayoutParams
        // for the root's layout attributes.
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null whenever attachToParent is true, because addView is then called on
     * it. When attachToParent is false, parent only supplies LayoutParams for the inflated root.
     */
    @NonNull
    public static MaskBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflates with attachToRoot set to false even when attaching is requested. inflate then
        // returns the layout's own root rather than parent, and that root is what bind and its
        // LinearLayout cast expect.
        View root = inflater.inflate(R.layout.mask, parent, false);
        if (attachToParent) {
            // The view is added before bind runs, so if bind throws, the root stays attached to
            // parent with no binding returned.
            parent.addView(root);
        }
        // bind is public and can also be called directly with a root that was inflated elsewhere.
        // Both routes go through the same checks.
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the same view object that bind received. No new inflation or lookup happens
        // here.
        return root;
    }
}
