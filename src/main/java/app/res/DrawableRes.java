package app.res;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int D = R.drawable.d;
    public static final int a = R.drawable.a;
    public static final int f0 = R.drawable.f0;
}
