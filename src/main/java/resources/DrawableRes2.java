package resources;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int short_series_rec_bg = R.drawable.short_series_rec_bg;
    public static final int vip_short_drama = R.drawable.vip_short_drama;
}
