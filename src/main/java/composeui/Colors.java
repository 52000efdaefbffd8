package composeui;

/** Color resource ids under the names its callers use. */
public final class Colors {

    private Colors() {
    }

    public static final int agreementLink = com.torbedor.read.welriria.R.color.agreementLink;
    public static final int badgeBackground = com.torbedor.read.welriria.R.color.badgeBackground;
    public static final int badgeText = com.torbedor.read.welriria.R.color.badgeText;
    public static final int titleText = com.torbedor.read.welriria.R.color.titleText;
}
