package resids;

import com.torbedor.read.welriria.R;

/** Layout resource ids under the names its callers use. */
public final class ResIdsLayout {

    private ResIdsLayout() {
    }

    public static final int seriesItem = R.layout.series_item;
}
