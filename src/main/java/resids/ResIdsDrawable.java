package resids;

/** Drawable resource ids under the names its callers use. */
public final class ResIdsDrawable {

    private ResIdsDrawable() {
    }

    public static final int iconDefault = com.torbedor.read.welriria.R.drawable.icon_default;
}
