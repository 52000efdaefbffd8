package ids;

/** Id resource ids under the names its callers use. */
public final class IdIds {

    private IdIds() {
    }

    public static final int payMethodContainer = com.torbedor.read.welriria.R.id.payMethodContainer;
    public static final int payMethodDiscount = com.torbedor.read.welriria.R.id.payMethodDiscount;
    public static final int payMethodIcon = com.torbedor.read.welriria.R.id.payMethodIcon;
}
