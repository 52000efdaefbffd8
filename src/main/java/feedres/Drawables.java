package feedres;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class Drawables {

    private Drawables() {
    }

    public static final int arrowDown = R.drawable.arrow_down;
    public static final int arrowUp = R.drawable.arrow_up;
}
