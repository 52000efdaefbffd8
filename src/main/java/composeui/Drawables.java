package composeui;

/** Drawable resource ids under the names its callers use. */
public final class Drawables {

    private Drawables() {
    }

    public static final int iconBack = com.torbedor.read.welriria.R.drawable.icon_back;
}
