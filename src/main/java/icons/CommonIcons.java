package icons;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class CommonIcons {

    private CommonIcons() {
    }

    public static final int close = R.drawable.close;
}
