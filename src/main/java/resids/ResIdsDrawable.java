package resids;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class ResIdsDrawable {

    private ResIdsDrawable() {
    }

    public static final int iconDefault = R.drawable.icon_default;
}
