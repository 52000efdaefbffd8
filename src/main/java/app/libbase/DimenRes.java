package app.libbase;

/** Drawable resource ids under the names its callers use. */
public final class DimenRes {

    private DimenRes() {
    }

    public static final int b = com.torbedor.read.welriria.R.drawable.b;
    public static final int ic_close = com.torbedor.read.welriria.R.drawable.ic_close;
}
