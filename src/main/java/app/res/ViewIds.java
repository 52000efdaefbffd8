/*
 * Repeats R.id values under fixed field names, each holding exactly the id it is assigned from;
 * the private constructor means only the static fields are used.
 */
package app.res;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int T2 = R.id.T2;
    public static final int ivIcon = R.id.ivIcon;
    public static final int m = R.id.m;
    public static final int n = R.id.n;
    public static final int q0 = R.id.q0;
    public static final int selectBg = R.id.selectBg;
    public static final int tvDiscount = R.id.tvDiscount;
    public static final int x0 = R.id.x0;
}
