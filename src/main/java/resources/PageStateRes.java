package resources;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class PageStateRes {

    private PageStateRes() {
    }

    public static final int EMPTY = R.layout.empty;
    public static final int ERROR = R.layout.error;
    public static final int LOADING = R.layout.loading;
}
