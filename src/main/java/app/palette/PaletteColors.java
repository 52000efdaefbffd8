package app.palette;

/** Color resource ids under the names its callers use. */
public final class PaletteColors {

    private PaletteColors() {
    }

    public static final int tabSpacer = com.torbedor.read.welriria.R.color.tabSpacer;
}
