package app.drawable;

/** Drawable resource ids under the names its callers use. */
public final class AppDrawables {

    private AppDrawables() {
    }

    public static final int itemIcon = com.torbedor.read.welriria.R.drawable.item_icon;
}
