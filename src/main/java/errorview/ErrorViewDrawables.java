package errorview;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class ErrorViewDrawables {

    private ErrorViewDrawables() {
    }

    public static final int buttonBackground = R.drawable.button_background;
}
