package res;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class Drawables {

    private Drawables() {
    }

    public static final int loadErrorIcon = R.drawable.load_error_icon;
    public static final int skeletonBackground = R.drawable.skeleton_background;
}
