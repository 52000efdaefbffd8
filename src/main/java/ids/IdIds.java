package ids;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class IdIds {

    private IdIds() {
    }

    public static final int payMethodContainer = R.id.payMethodContainer;
    public static final int payMethodDiscount = R.id.payMethodDiscount;
    public static final int payMethodIcon = R.id.payMethodIcon;
}
