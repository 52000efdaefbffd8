package resources;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class drawable {

    private drawable() {
    }

    public static final int watermark = R.drawable.watermark;
    public static final int ageTag = R.drawable.ic_age_tag;
}
