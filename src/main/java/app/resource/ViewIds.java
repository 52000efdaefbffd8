package app.resource;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int C0 = R.id.C0;
    public static final int E0 = R.id.E0;
    public static final int v2 = R.id.v2;
}
