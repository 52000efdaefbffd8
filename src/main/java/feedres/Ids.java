package feedres;

/** Id resource ids under the names its callers use. */
public final class Ids {

    private Ids() {
    }

    public static final int retryLayout = com.torbedor.read.welriria.R.id.retryLayout;
}
