package res;

/** Color resource ids under the names its callers use. */
public final class ColorRes {

    private ColorRes() {
    }

    public static final int buttonBackground = com.torbedor.read.welriria.R.color.buttonBackground;
    public static final int dialogBackground = com.torbedor.read.welriria.R.color.dialogBackground;
    public static final int timerBackground = com.torbedor.read.welriria.R.color.timerBackground;
    public static final int timerColon = com.torbedor.read.welriria.R.color.timerColon;
    public static final int timerText = com.torbedor.read.welriria.R.color.timerText;
    public static final int titleGradientEnd = com.torbedor.read.welriria.R.color.titleGradientEnd;
    public static final int titleGradientStart = com.torbedor.read.welriria.R.color.titleGradientStart;
}
