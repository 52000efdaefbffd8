package app.res;

/** Raw resource ids under the names its callers use. */
public final class PvPlaceholder {

    private PvPlaceholder() {
    }

    public static final int cornerRadius = com.torbedor.read.welriria.R.raw.corner_radius;
    public static final int lottieAnim = com.torbedor.read.welriria.R.raw.lottie_anim;
}
