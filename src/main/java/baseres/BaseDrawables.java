package baseres;

/** Drawable resource ids under the names its callers use. */
public final class BaseDrawables {

    private BaseDrawables() {
    }

    public static final int retryBackground = com.torbedor.read.welriria.R.drawable.retry_background;
}
