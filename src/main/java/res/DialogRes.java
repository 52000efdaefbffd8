package res;

/** Color resource ids under the names its callers use. */
public final class DialogRes {

    private DialogRes() {
    }

    public static final int TRANSPARENT = com.torbedor.read.welriria.R.color.TRANSPARENT;
}
