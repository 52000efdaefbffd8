package animres;

/** Raw resource ids under the names its callers use. */
public final class PvPlaceholder {

    private PvPlaceholder() {
    }

    public static final int MASK = com.torbedor.read.welriria.R.raw.mask;
}
