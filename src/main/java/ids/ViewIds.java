package ids;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int hotWordsChipGroup = com.torbedor.read.welriria.R.id.hotWordsChipGroup;
    public static final int pvRetainClose = com.torbedor.read.welriria.R.id.pvRetainClose;
    public static final int pvRetainCountdown = com.torbedor.read.welriria.R.id.pvRetainCountdown;
}
