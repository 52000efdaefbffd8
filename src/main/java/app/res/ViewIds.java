package app.res;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int T2 = com.torbedor.read.welriria.R.id.T2;
    public static final int ivIcon = com.torbedor.read.welriria.R.id.ivIcon;
    public static final int m = com.torbedor.read.welriria.R.id.m;
    public static final int n = com.torbedor.read.welriria.R.id.n;
    public static final int q0 = com.torbedor.read.welriria.R.id.q0;
    public static final int selectBg = com.torbedor.read.welriria.R.id.selectBg;
    public static final int tvDiscount = com.torbedor.read.welriria.R.id.tvDiscount;
    public static final int x0 = com.torbedor.read.welriria.R.id.x0;
}
