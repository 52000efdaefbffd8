/*
 * Binds the sixteen views of a layout with a LinearLayout root to typed fields: three
 * FrameLayouts, seven TextViews and six ImageViews. inflate() builds the layout and passes its
 * root to bind(), which looks the views up one by one in field order. It throws at the first one
 * missing, so no binding exists with any view absent. The constructor only stores what bind()
 * found, and getRoot() hands back the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Typed views of layout dialog_agreement, whose root is a LinearLayout.
 */
public final class DialogAgreementBinding implements ViewBinding {
    @NonNull private final LinearLayout root;
    /**
     * Each field's declared type must match the view the layout gives that id, since
     * findChildViewById returns it through an unchecked generic cast; a mismatch throws
     * ClassCastException on assignment in bind().
     */
    @NonNull public final FrameLayout pvLlCheckAll;
    @NonNull public final TextView pvTvCheckAll;
    @NonNull public final FrameLayout pvLlTerms;
    /**
     * pvLlPrivacy is typed ImageView, unlike the FrameLayout fields beside it, so the layout's
     * view with this id must be an ImageView.
     */
    @NonNull public final ImageView pvLlPrivacy;
    @NonNull public final FrameLayout pvLlPersonalized;
    @NonNull public final TextView pvTvUserAgreement;
    /**
     * pvTvPrivacyPolicy is likewise an ImageView, so only ImageView methods are reachable through
     * this field.
     */
    @NonNull public final ImageView pvTvPrivacyPolicy;
    @NonNull public final TextView pvBtnDisagree;
    @NonNull public final TextView pvBtnAgree;
    @NonNull public final TextView pvTvTerms;
    @NonNull public final TextView pvTvPrivacy;
    @NonNull public final TextView pvTvPersonalized;
    @NonNull public final ImageView pvIvCheckTerms;
    @NonNull public final ImageView pvIvCheckAll;
    @NonNull public final ImageView pvIvCheckPrivacy;
    @NonNull public final ImageView pvIvCheckPersonalized;

    /**
     * Takes the views in field order; only bind() calls it, after every lookup succeeded.
     */
    private DialogAgreementBinding(@NonNull LinearLayout root,@NonNull FrameLayout pvLlCheckAll,@NonNull TextView pvTvCheckAll,@NonNull FrameLayout pvLlTerms,@NonNull ImageView pvLlPrivacy,@NonNull FrameLayout pvLlPersonalized,@NonNull TextView pvTvUserAgreement,@NonNull ImageView pvTvPrivacyPolicy,@NonNull TextView pvBtnDisagree,@NonNull TextView pvBtnAgree,@NonNull TextView pvTvTerms,@NonNull TextView pvTvPrivacy,@NonNull TextView pvTvPersonalized,@NonNull ImageView pvIvCheckTerms,@NonNull ImageView pvIvCheckAll,@NonNull ImageView pvIvCheckPrivacy,@NonNull ImageView pvIvCheckPersonalized) {
        this.root = root;
        this.pvLlCheckAll = pvLlCheckAll;
        this.pvTvCheckAll = pvTvCheckAll;
        this.pvLlTerms = pvLlTerms;
        this.pvLlPrivacy = pvLlPrivacy;
        this.pvLlPersonalized = pvLlPersonalized;
        this.pvTvUserAgreement = pvTvUserAgreement;
        this.pvTvPrivacyPolicy = pvTvPrivacyPolicy;
        this.pvBtnDisagree = pvBtnDisagree;
        this.pvBtnAgree = pvBtnAgree;
        this.pvTvTerms = pvTvTerms;
        this.pvTvPrivacy = pvTvPrivacy;
        this.pvTvPersonalized = pvTvPersonalized;
        this.pvIvCheckTerms = pvIvCheckTerms;
        this.pvIvCheckAll = pvIvCheckAll;
        this.pvIvCheckPrivacy = pvIvCheckPrivacy;
        this.pvIvCheckPersonalized = pvIvCheckPersonalized;
    }

    /**
     * Each view must exist under rootView; the first missing one throws NullPointerException with its
     * resource name.
     */
    @NonNull
    public static DialogAgreementBinding bind(@NonNull View rootView) {
        // The first lookup; if it fails, none of the later views are searched.
        int id = R.id.pvLlCheckAll;
        FrameLayout pvLlCheckAll = ViewBindings.findChildViewById(rootView, id);
        if (pvLlCheckAll == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvCheckAll;
        TextView pvTvCheckAll = ViewBindings.findChildViewById(rootView, id);
        if (pvTvCheckAll == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLlTerms;
        FrameLayout pvLlTerms = ViewBindings.findChildViewById(rootView, id);
        if (pvLlTerms == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The cast to ImageView happens on this assignment, before the null check, so a view of
        // another type under this id fails here rather than in the branch below.
        id = R.id.pvLlPrivacy;
        ImageView pvLlPrivacy = ViewBindings.findChildViewById(rootView, id);
        if (pvLlPrivacy == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvLlPersonalized;
        FrameLayout pvLlPersonalized = ViewBindings.findChildViewById(rootView, id);
        if (pvLlPersonalized == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvUserAgreement;
        TextView pvTvUserAgreement = ViewBindings.findChildViewById(rootView, id);
        if (pvTvUserAgreement == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPrivacyPolicy;
        ImageView pvTvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPrivacyPolicy == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The two button lookups run back to back, disagree before agree; a layout missing both
        // reports pvBtnDisagree.
        id = R.id.pvBtnDisagree;
        TextView pvBtnDisagree = ViewBindings.findChildViewById(rootView, id);
        if (pvBtnDisagree == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvBtnAgree;
        TextView pvBtnAgree = ViewBindings.findChildViewById(rootView, id);
        if (pvBtnAgree == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvTerms;
        TextView pvTvTerms = ViewBindings.findChildViewById(rootView, id);
        if (pvTvTerms == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPrivacy;
        TextView pvTvPrivacy = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPrivacy == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvTvPersonalized;
        TextView pvTvPersonalized = ViewBindings.findChildViewById(rootView, id);
        if (pvTvPersonalized == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The four check images come last, so a layout missing both pvIvCheckAll and pvLlTerms
        // reports pvLlTerms, the earlier lookup.
        id = R.id.pvIvCheckTerms;
        ImageView pvIvCheckTerms = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCheckTerms == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvCheckAll;
        ImageView pvIvCheckAll = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCheckAll == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvCheckPrivacy;
        ImageView pvIvCheckPrivacy = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCheckPrivacy == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.pvIvCheckPersonalized;
        ImageView pvIvCheckPersonalized = ViewBindings.findChildViewById(rootView, id);
        if (pvIvCheckPersonalized == null) {
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Argument order must match the constructor's parameters; swapping two views of the same
        // type would still compile and bind them to the wrong fields.
        return new DialogAgreementBinding((LinearLayout) rootView, pvLlCheckAll, pvTvCheckAll, pvLlTerms, pvLlPrivacy, pvLlPersonalized, pvTvUserAgreement, pvTvPrivacyPolicy, pvBtnDisagree, pvBtnAgree, pvTvTerms, pvTvPrivacy, pvTvPersonalized, pvIvCheckTerms, pvIvCheckAll, pvIvCheckPrivacy, pvIvCheckPersonalized);
    }

    @NonNull
    public static DialogAgreementBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): a detached root with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAgreementBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // Inflates without attaching so that root is always the layout's own LinearLayout; the
        // view is added to parent afterwards only when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_agreement, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        // Returns the LinearLayout bind() received, not any container it was added to.
        return root;
    }
}
