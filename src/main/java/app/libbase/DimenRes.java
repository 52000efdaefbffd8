package app.libbase;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DimenRes {

    private DimenRes() {
    }

    public static final int b = R.drawable.b;
    public static final int ic_close = R.drawable.ic_close;
}
