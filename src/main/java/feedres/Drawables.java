package feedres;

/** Drawable resource ids under the names its callers use. */
public final class Drawables {

    private Drawables() {
    }

    public static final int arrowDown = com.torbedor.read.welriria.R.drawable.arrow_down;
    public static final int arrowUp = com.torbedor.read.welriria.R.drawable.arrow_up;
}
