package icons;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int toggleCollapsedIcon = com.torbedor.read.welriria.R.drawable.toggle_collapsed_icon;
    public static final int toggleExpandedIcon = com.torbedor.read.welriria.R.drawable.toggle_expanded_icon;
}
