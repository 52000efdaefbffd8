package resource;

/** Drawable resource ids under the names its callers use. */
public final class Drawables {

    private Drawables() {
    }

    public static final int shimmer = com.torbedor.read.welriria.R.drawable.shimmer;
}
