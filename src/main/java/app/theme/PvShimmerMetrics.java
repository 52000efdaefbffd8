package app.theme;

/** Drawable resource ids under the names its callers use. */
public final class PvShimmerMetrics {

    private PvShimmerMetrics() {
    }

    public static final int BACK = com.torbedor.read.welriria.R.drawable.ic_title_back;
}
