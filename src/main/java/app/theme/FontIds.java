package app.theme;

/** Font resource ids under the names its callers use. */
public final class FontIds {

    private FontIds() {
    }

    public static final int BOLD = com.torbedor.read.welriria.R.font.bold;
    public static final int MEDIUM = com.torbedor.read.welriria.R.font.normal;
    public static final int NORMAL = com.torbedor.read.welriria.R.font.normal;
    public static final int boldFont = com.torbedor.read.welriria.R.font.bold;
    public static final int gearText = com.torbedor.read.welriria.R.font.bold;
    public static final int mediumFont = com.torbedor.read.welriria.R.font.normal;
    public static final int textTitle = com.torbedor.read.welriria.R.font.bold;
}
