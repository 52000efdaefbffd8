package resources;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class AppDrawables {

    private AppDrawables() {
    }

    public static final int tagArrow = R.drawable.tag_arrow;
}
