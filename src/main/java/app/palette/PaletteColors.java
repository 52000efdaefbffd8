package app.palette;

import com.torbedor.read.welriria.R;

/** Color resource ids under the names its callers use. */
public final class PaletteColors {

    private PaletteColors() {
    }

    public static final int tabSpacer = R.color.tabSpacer;
}
