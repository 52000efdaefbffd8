package baseres;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class BaseDrawables {

    private BaseDrawables() {
    }

    public static final int retryBackground = R.drawable.retry_background;
}
