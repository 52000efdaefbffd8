package app.resources;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int bottomSheet = R.id.bottomSheet;
    public static final int bottom_sheet = R.id.bottom_sheet;
    public static final int sheet_container = R.id.sheet_container;
}
