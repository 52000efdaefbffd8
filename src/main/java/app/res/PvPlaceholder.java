package app.res;

import com.torbedor.read.welriria.R;

/** Raw resource ids under the names its callers use. */
public final class PvPlaceholder {

    private PvPlaceholder() {
    }

    public static final int cornerRadius = R.raw.corner_radius;
    public static final int lottieAnim = R.raw.lottie_anim;
}
