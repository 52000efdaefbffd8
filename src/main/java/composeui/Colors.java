package composeui;

import com.torbedor.read.welriria.R;

/** Color resource ids under the names its callers use. */
public final class Colors {

    private Colors() {
    }

    public static final int agreementLink = R.color.agreementLink;
    public static final int badgeBackground = R.color.badgeBackground;
    public static final int badgeText = R.color.badgeText;
    public static final int titleText = R.color.titleText;
}
