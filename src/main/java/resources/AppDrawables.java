package resources;

/** Drawable resource ids under the names its callers use. */
public final class AppDrawables {

    private AppDrawables() {
    }

    public static final int tagArrow = com.torbedor.read.welriria.R.drawable.tag_arrow;
}
