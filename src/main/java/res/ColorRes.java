/*
 * Exposes seven color resource ids from the app's R class as static constants with R's own names,
 * for callers that resolve them into color values.
 */
package res;

import com.torbedor.read.welriria.R;

/** Color resource ids under the names its callers use. */
public final class ColorRes {

    /**
     * Private, so the class only holds constants and has no instances.
     */
    private ColorRes() {
    }

    public static final int buttonBackground = R.color.buttonBackground;
    public static final int dialogBackground = R.color.dialogBackground;
    public static final int timerBackground = R.color.timerBackground;
    public static final int timerColon = R.color.timerColon;
    public static final int timerText = R.color.timerText;
    public static final int titleGradientEnd = R.color.titleGradientEnd;
    public static final int titleGradientStart = R.color.titleGradientStart;
}
