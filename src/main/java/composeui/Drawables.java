package composeui;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class Drawables {

    private Drawables() {
    }

    public static final int iconBack = R.drawable.icon_back;
}
