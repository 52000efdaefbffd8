/*
 * Seven names map onto two font resources: BOLD, boldFont, gearText and textTitle hold
 * R.font.bold, while MEDIUM, NORMAL and mediumFont hold R.font.normal, so MEDIUM and NORMAL give
 * the same font.
 */
package app.theme;

import com.torbedor.read.welriria.R;

/** Font resource ids under the names its callers use. */
public final class FontIds {

    private FontIds() {
    }

    public static final int BOLD = R.font.bold;
    public static final int MEDIUM = R.font.normal;
    public static final int NORMAL = R.font.normal;
    public static final int boldFont = R.font.bold;
    public static final int gearText = R.font.bold;
    public static final int mediumFont = R.font.normal;
    public static final int textTitle = R.font.bold;
}
