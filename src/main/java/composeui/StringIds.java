package composeui;

/** String resource ids under the names its callers use. */
public final class StringIds {

    private StringIds() {
    }

    public static final int privacyPolicy = com.torbedor.read.welriria.R.string.privacyPolicy;
    public static final int userAgreement = com.torbedor.read.welriria.R.string.userAgreement;
}
