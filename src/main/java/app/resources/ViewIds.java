package app.resources;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int bottomSheet = com.torbedor.read.welriria.R.id.bottomSheet;
    public static final int bottom_sheet = com.torbedor.read.welriria.R.id.bottom_sheet;
    public static final int sheet_container = com.torbedor.read.welriria.R.id.sheet_container;
}
