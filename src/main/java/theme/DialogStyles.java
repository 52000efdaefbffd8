package theme;

/** Style resource ids under the names its callers use. */
public final class DialogStyles {

    private DialogStyles() {
    }

    public static final int PvDialogTheme = com.torbedor.read.welriria.R.style.PvDialogTheme;
}
