package resources;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes2 {

    private DrawableRes2() {
    }

    public static final int short_series_rec_bg = com.torbedor.read.welriria.R.drawable.short_series_rec_bg;
    public static final int vip_short_drama = com.torbedor.read.welriria.R.drawable.vip_short_drama;
}
