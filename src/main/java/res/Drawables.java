package res;

/** Drawable resource ids under the names its callers use. */
public final class Drawables {

    private Drawables() {
    }

    public static final int loadErrorIcon = com.torbedor.read.welriria.R.drawable.load_error_icon;
    public static final int skeletonBackground = com.torbedor.read.welriria.R.drawable.skeleton_background;
}
