/*
 * Text view that switches itself to the medium-weight sans-serif typeface as soon as it is
 * constructed. Callers can later pass false to return it to the default normal typeface.
 */
package com.torbedor.read.welriria;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PvMediumBoldTextView extends AppCompatTextView {
    public PvMediumBoldTextView(Context context) {
        super(context);
        applyMediumTypeface(true);
    }

    public PvMediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyMediumTypeface(true);
    }
    /**
     * Runs after super, so it replaces any typeface set from XML attributes.
     */
    public void applyMediumTypeface(boolean enabled) {
        if (enabled) {
            Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            setTypeface(typeface);
        } else { Typeface style = Typeface.defaultFromStyle(Typeface.NORMAL); setTypeface(style); }
    }
}
