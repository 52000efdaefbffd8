package app.resource;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int C0 = com.torbedor.read.welriria.R.id.C0;
    public static final int E0 = com.torbedor.read.welriria.R.id.E0;
    public static final int v2 = com.torbedor.read.welriria.R.id.v2;
}
