package resources;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int episodeIcon = com.torbedor.read.welriria.R.drawable.episode_icon;
}
