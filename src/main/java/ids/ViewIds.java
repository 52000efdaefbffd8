package ids;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int hotWordsChipGroup = R.id.chipGroup; // the hot-word row's chip group (ChipGroupBinding)
    public static final int pvRetainClose = R.id.pvRetainClose;
    public static final int pvRetainCountdown = R.id.pvRetainCountdown;
}
