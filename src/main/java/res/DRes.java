package res;

/** Color resource ids under the names its callers use. */
public final class DRes {

    private DRes() {
    }

    public static final int emailErrorText = com.torbedor.read.welriria.R.color.emailErrorText;
}
