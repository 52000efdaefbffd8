/*
 * Gives code typed access to the 32 child views of a controls layout whose root is a
 * ConstraintLayout, so they are reached through final fields instead of repeated tree searches.
 * inflate builds the view tree from the layout resource, optionally adds it to a parent, and hands
 * the root to bind. bind looks the children up by resource id in one fixed order. It throws a
 * NullPointerException naming the first id it cannot find, and otherwise passes all of them to the
 * private constructor. The resulting object only stores references: it sets no listeners, text or
 * visibility on any view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * once built, every public field is final and holds a view that bind found.
 */
public final class IxdaTraControlsBinding implements ViewBinding {
    /**
     * The same object bind received as rootView, narrowed to ConstraintLayout; kept private and
     * exposed through getRoot.
     */
    @NonNull
    private final ConstraintLayout root;

    /**
     * First lookup in bind, under controlsOverlayView; stored as a plain View, so bind applies no
     * cast and any view class under that id is accepted.
     */
    @NonNull
    public final View overlayView;

    /**
     * Second lookup, under controlsFirstText. The nine TextView fields are numbered first to ninth
     * in the order bind finds them, as are the numbered images, animations, dividers and groups,
     * so the number tells where a view sits in the lookup sequence.
     */
    @NonNull
    public final TextView firstText;

    /**
     * Third lookup, under controlsCoverImage; it takes the first ImageView slot, which is why the
     * next ImageView field is secondImage.
     */
    @NonNull
    public final ImageView coverImage;

    /**
     * A Lottie animation view from controlsFirstAnimation; this class sets no animation source and
     * starts no playback, so both are up to the caller.
     */
    @NonNull
    public final LottieAnimationView firstAnimation;

    /**
     * secondText and thirdText are found back to back, fifth and sixth in the lookup order, under
     * controlsSecondText and controlsThirdText.
     */
    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    /**
     * First of five dividers, all stored as plain View like overlayView, so they are found by id
     * alone and never cast.
     */
    @NonNull
    public final View firstDivider;

    /**
     * A ConstraintLayout Group draws nothing itself; the visibility set on it is applied to the
     * views it references during layout, so changing the visibility of one of those views directly
     * can be overridden by the group.
     */
    @NonNull
    public final Group firstGroup;

    /**
     * A ConstraintLayout Guideline is an invisible anchor that other views are constrained to; it
     * is still a required lookup, so removing it from the layout makes bind throw.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final View secondDivider;

    /**
     * Eleventh lookup, under controlsFourthText; like every TextView field it is cast in bind, so
     * a view of another class under this id fails there.
     */
    @NonNull
    public final TextView fourthText;

    @NonNull
    public final ImageView secondImage;

    /**
     * secondAnimation, progressBar and thirdAnimation are the 13th, 14th and 15th lookups, in that
     * order.
     */
    @NonNull
    public final LottieAnimationView secondAnimation;

    /**
     * A plain ProgressBar, separate from seekBar; SeekBar extends ProgressBar, so both accept
     * setProgress, but only seekBar is the one the user can drag.
     */
    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final LottieAnimationView thirdAnimation;

    /**
     * Sixteenth lookup, under controlsSecondGroup; like the other five groups, the views it
     * references are not set anywhere in this class.
     */
    @NonNull
    public final Group secondGroup;

    @NonNull
    public final TextView fifthText;

    @NonNull
    public final View thirdDivider;

    @NonNull
    public final ImageView thirdImage;

    @NonNull
    public final TextView sixthText;

    @NonNull
    public final Group thirdGroup;

    /**
     * Twenty-second lookup, under controlsSeekBar; no change listener is attached here, so
     * progress changes reach nothing until a caller registers one.
     */
    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final Group fourthGroup;

    @NonNull
    public final TextView seventhText;

    @NonNull
    public final TextView eighthText;

    @NonNull
    public final Group fifthGroup;

    /**
     * Twenty-seventh lookup, under controlsNinthText, and the last TextView that bind checks.
     */
    @NonNull
    public final TextView ninthText;

    @NonNull
    public final View fourthDivider;

    @NonNull
    public final Group sixthGroup;

    /**
     * Thirtieth lookup, under controlsFifthDivider, and the last of the plain View fields.
     */
    @NonNull
    public final View fifthDivider;

    /**
     * fourthImage and fifthImage are the final two lookups; a missing fifthImage is reported only
     * after all 31 other views were found.
     */
    @NonNull
    public final ImageView fourthImage;

    @NonNull
    public final ImageView fifthImage;

    /**
     * Private and reached only from bind, so every argument has already passed a null check. The
     * argument order in bind's call must match this list: many neighbours share a type (nine
     * TextView, six Group, six plain View), so swapping two of them still compiles and quietly
     * binds fields to the wrong views.
     */
    private IxdaTraControlsBinding(
            @NonNull ConstraintLayout root, @NonNull View overlayView, @NonNull TextView firstText,
            @NonNull ImageView coverImage, @NonNull LottieAnimationView firstAnimation,
            @NonNull TextView secondText, @NonNull TextView thirdText, @NonNull View firstDivider,
            @NonNull Group firstGroup, @NonNull Guideline guideline, @NonNull View secondDivider,
            @NonNull TextView fourthText, @NonNull ImageView secondImage,
            @NonNull LottieAnimationView secondAnimation, @NonNull ProgressBar progressBar,
            @NonNull LottieAnimationView thirdAnimation, @NonNull Group secondGroup,
            @NonNull TextView fifthText, @NonNull View thirdDivider, @NonNull ImageView thirdImage,
            @NonNull TextView sixthText, @NonNull Group thirdGroup, @NonNull SeekBar seekBar,
            @NonNull Group fourthGroup, @NonNull TextView seventhText, @NonNull TextView eighthText,
            @NonNull Group fifthGroup, @NonNull TextView ninthText, @NonNull View fourthDivider,
            @NonNull Group sixthGroup, @NonNull View fifthDivider, @NonNull ImageView fourthImage,
            @NonNull ImageView fifthImage) {
        // Each argument is stored by reference, so the fields point at the live views of the
        // inflated tree and see every later change made to them.
        this.root = root;
        this.overlayView = overlayView;
        this.firstText = firstText;
        this.coverImage = coverImage;
        this.firstAnimation = firstAnimation;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.firstDivider = firstDivider;
        this.firstGroup = firstGroup;
        this.guideline = guideline;
        this.secondDivider = secondDivider;
        this.fourthText = fourthText;
        this.secondImage = secondImage;
        this.secondAnimation = secondAnimation;
        this.progressBar = progressBar;
        this.thirdAnimation = thirdAnimation;
        this.secondGroup = secondGroup;
        this.fifthText = fifthText;
        this.thirdDivider = thirdDivider;
        this.thirdImage = thirdImage;
        this.sixthText = sixthText;
        this.thirdGroup = thirdGroup;
        this.seekBar = seekBar;
        this.fourthGroup = fourthGroup;
        this.seventhText = seventhText;
        this.eighthText = eighthText;
        this.fifthGroup = fifthGroup;
        this.ninthText = ninthText;
        this.fourthDivider = fourthDivider;
        this.sixthGroup = sixthGroup;
        this.fifthDivider = fifthDivider;
        this.fourthImage = fourthImage;
        this.fifthImage = fifthImage;
    }

    /**
     * Satisfies ViewBinding with a ConstraintLayout return type, so callers need no cast; it
     * returns the same view that bind was given.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates with parent for layout parameters but without attaching, then adds the root to
     * parent only when attachToParent is true; that path needs a non-null parent because addView
     * is called on it directly.
     */
    @NonNull
    public static IxdaTraControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater returning this layout's own root; with true it would
        // return parent, and bind would then search parent instead.
        View root = inflater.inflate(res.LayoutRes.ixdaTraControls, parent, false);
        if (attachToParent) {
            // addView appends the root as parent's last child, after inflation has finished.
            parent.addView(root);
        }
        // Binding runs whether or not the root was attached, so a missing child throws even when
        // the root has already been added to parent.
        return bind(root);
    }

    @NonNull
    public static IxdaTraControlsBinding bind(@NonNull View rootView) {
        // Written before each lookup so that, if the result is null, it still holds the id of the
        // view that was not found.
        int id;
        id = res.ViewIds.controlsOverlayView;
        // findChildViewById searches inside rootView's child views and returns null when none has
        // the id; null is the only result that sends control to the error at the end.
        View overlayView = ViewBindings.findChildViewById(rootView, id);
        if (overlayView != null) {
            id = res.ViewIds.controlsFirstText;
            // The cast comes before the null check: a view with this id but another class throws
            // ClassCastException here, not the missing-view error, while a null result casts
            // without error.
            TextView firstText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstText != null) {
                id = res.ViewIds.controlsCoverImage;
                ImageView coverImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (coverImage != null) {
                    id = res.ViewIds.controlsFirstAnimation;
                    LottieAnimationView firstAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                    if (firstAnimation != null) {
                        id = res.ViewIds.controlsSecondText;
                        TextView secondText = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (secondText != null) {
                            id = res.ViewIds.controlsThirdText;
                            TextView thirdText = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (thirdText != null) {
                                id = res.ViewIds.controlsFirstDivider;
                                View firstDivider = ViewBindings.findChildViewById(rootView, id);
                                if (firstDivider != null) {
                                    id = res.ViewIds.controlsFirstGroup;
                                    // Groups and the guideline are required like any widget, so
                                    // dropping one of these helpers from the layout also fails
                                    // binding.
                                    Group firstGroup = (Group) ViewBindings.findChildViewById(rootView, id);
                                    if (firstGroup != null) {
                                        id = res.ViewIds.controlsGuideline;
                                        Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
                                        if (guideline != null) {
                                            id = res.ViewIds.controlsSecondDivider;
                                            View secondDivider = ViewBindings.findChildViewById(rootView, id);
                                            if (secondDivider != null) {
                                                id = res.ViewIds.controlsFourthText;
                                                TextView fourthText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (fourthText != null) {
                                                    id = res.ViewIds.controlsSecondImage;
                                                    ImageView secondImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                    if (secondImage != null) {
                                                        id = res.ViewIds.controlsSecondAnimation;
                                                        LottieAnimationView secondAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                                                        if (secondAnimation != null) {
                                                            id = res.ViewIds.controlsProgressBar;
                                                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                                            if (progressBar != null) {
                                                                id = res.ViewIds.controlsThirdAnimation;
                                                                LottieAnimationView thirdAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
                                                                if (thirdAnimation != null) {
                                                                    id = res.ViewIds.controlsSecondGroup;
                                                                    Group secondGroup = (Group) ViewBindings.findChildViewById(rootView, id);
                                                                    if (secondGroup != null) {
                                                                        id = res.ViewIds.controlsFifthText;
                                                                        TextView fifthText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                        if (fifthText != null) {
                                                                            id = res.ViewIds.controlsThirdDivider;
                                                                            View thirdDivider = ViewBindings.findChildViewById(rootView, id);
                                                                            if (thirdDivider != null) {
                                                                                id = res.ViewIds.controlsThirdImage;
                                                                                ImageView thirdImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                if (thirdImage != null) {
                                                                                    id = res.ViewIds.controlsSixthText;
                                                                                    TextView sixthText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (sixthText != null) {
                                                                                        id = res.ViewIds.controlsThirdGroup;
                                                                                        Group thirdGroup = (Group) ViewBindings.findChildViewById(rootView, id);
                                                                                        if (thirdGroup != null) {
                                                                                            id = res.ViewIds.controlsSeekBar;
                                                                                            // Example: if the layout lacks controlsSeekBar, the
                                                                                            // 21 lookups above succeed, this one returns null,
                                                                                            // every block below is skipped, and the exception
                                                                                            // names controlsSeekBar even when later ids are
                                                                                            // missing too.
                                                                                            SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
                                                                                            if (seekBar != null) {
                                                                                                id = res.ViewIds.controlsFourthGroup;
                                                                                                Group fourthGroup = (Group) ViewBindings.findChildViewById(rootView, id);
                                                                                                if (fourthGroup != null) {
                                                                                                    id = res.ViewIds.controlsSeventhText;
                                                                                                    TextView seventhText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (seventhText != null) {
                                                                                                        id = res.ViewIds.controlsEighthText;
                                                                                                        TextView eighthText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (eighthText != null) {
                                                                                                            id = res.ViewIds.controlsFifthGroup;
                                                                                                            Group fifthGroup = (Group) ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (fifthGroup != null) {
                                                                                                                id = res.ViewIds.controlsNinthText;
                                                                                                                TextView ninthText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (ninthText != null) {
                                                                                                                    id = res.ViewIds.controlsFourthDivider;
                                                                                                                    View fourthDivider = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (fourthDivider != null) {
                                                                                                                        id = res.ViewIds.controlsSixthGroup;
                                                                                                                        Group sixthGroup = (Group) ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (sixthGroup != null) {
                                                                                                                            id = res.ViewIds.controlsFifthDivider;
                                                                                                                            View fifthDivider = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (fifthDivider != null) {
                                                                                                                                id = res.ViewIds.controlsFourthImage;
                                                                                                                                ImageView fourthImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (fourthImage != null) {
                                                                                                                                    id = res.ViewIds.controlsFifthImage;
                                                                                                                                    // Last of the 32 lookups; only when it is non-null
                                                                                                                                    // is an instance built.
                                                                                                                                    ImageView fifthImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (fifthImage != null) {
                                                                                                                                        // rootView is cast only now, after all children were
                                                                                                                                        // found, so a root that is not a ConstraintLayout
                                                                                                                                        // throws ClassCastException here rather than the
                                                                                                                                        // missing-view message.
                                                                                                                                        return new IxdaTraControlsBinding((ConstraintLayout) rootView, overlayView, firstText,
                coverImage, firstAnimation, secondText, thirdText, firstDivider, firstGroup, guideline, secondDivider, fourthText, secondImage, secondAnimation,
                progressBar, thirdAnimation, secondGroup, fifthText, thirdDivider, thirdImage, sixthText, thirdGroup, seekBar, fourthGroup, seventhText,
                eighthText, fifthGroup, ninthText, fourthDivider, sixthGroup, fifthDivider, fourthImage, fifthImage);
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only by falling out of the nesting after a null lookup; getResourceName turns
        // the value left in id into its full package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure surfaces at bind time with the resource name, instead of as a null field
        // later.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
