package resids;

/** Layout resource ids under the names its callers use. */
public final class ResIdsLayout {

    private ResIdsLayout() {
    }

    public static final int seriesItem = com.torbedor.read.welriria.R.layout.series_item;
}
