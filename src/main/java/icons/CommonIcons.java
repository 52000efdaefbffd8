package icons;

/** Drawable resource ids under the names its callers use. */
public final class CommonIcons {

    private CommonIcons() {
    }

    public static final int close = com.torbedor.read.welriria.R.drawable.close;
}
