package theme;

import com.torbedor.read.welriria.R;

/** Style resource ids under the names its callers use. */
public final class DialogStyles {

    private DialogStyles() {
    }

    public static final int PvDialogTheme = R.style.PvDialogTheme;
}
