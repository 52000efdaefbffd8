/*
 * Binds a layout whose root is itself a single TextView, so the text field and getRoot return the
 * same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import res.LayoutRes;

public final class TextBinding implements ViewBinding {
    @NonNull private final TextView root;
    @NonNull public final TextView text;

    private TextBinding(@NonNull TextView root,@NonNull TextView text) {
        this.root = root;
        this.text = text;
    }

    @NonNull
    public static TextBinding bind(@NonNull View rootView) {
        // The explicit check gives a NullPointerException with the message rootView; a non-null
        // view that is not a TextView throws ClassCastException at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        TextView text = (TextView) rootView;
        return new TextBinding(text, text);
    }

    @NonNull
    public static TextBinding inflate(@NonNull LayoutInflater inflater,@Nullable ViewGroup parent,boolean attachToParent) {
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        View root = inflater.inflate(LayoutRes.textItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public TextView getRoot() {
        return root;
    }
}
