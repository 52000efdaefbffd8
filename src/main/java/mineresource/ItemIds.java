package mineresource;

/** Id resource ids under the names its callers use. */
public final class ItemIds {

    private ItemIds() {
    }

    public static final int icon = com.torbedor.read.welriria.R.id.icon;
    public static final int redDot = com.torbedor.read.welriria.R.id.redDot;
    public static final int tip = com.torbedor.read.welriria.R.id.tip;
    public static final int title = com.torbedor.read.welriria.R.id.title;
}
