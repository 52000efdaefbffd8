package errorview;

/** Drawable resource ids under the names its callers use. */
public final class ErrorViewDrawables {

    private ErrorViewDrawables() {
    }

    public static final int buttonBackground = com.torbedor.read.welriria.R.drawable.button_background;
}
