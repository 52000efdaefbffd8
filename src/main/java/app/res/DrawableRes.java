package app.res;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int D = com.torbedor.read.welriria.R.drawable.d;
    public static final int a = com.torbedor.read.welriria.R.drawable.a;
    public static final int f0 = com.torbedor.read.welriria.R.drawable.f0;
}
