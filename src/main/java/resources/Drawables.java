package resources;

/** Drawable resource ids under the names its callers use. */
public final class Drawables {

    private Drawables() {
    }

    public static final int welfareClose = com.torbedor.read.welriria.R.drawable.welfare_close;
}
