package resources;

/** Layout resource ids under the names its callers use. */
public final class PageStateRes {

    private PageStateRes() {
    }

    public static final int EMPTY = com.torbedor.read.welriria.R.layout.empty;
    public static final int ERROR = com.torbedor.read.welriria.R.layout.error;
    public static final int LOADING = com.torbedor.read.welriria.R.layout.loading;
}
