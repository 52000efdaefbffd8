package icons;

/** Drawable resource ids under the names its callers use. */
public final class IconRes {

    private IconRes() {
    }

    public static final int icCheckboxSelected = com.torbedor.read.welriria.R.drawable.ic_checkbox_selected;
    public static final int icCheckboxUnselected = com.torbedor.read.welriria.R.drawable.ic_checkbox_unselected;
    public static final int icFavoriteSelected = com.torbedor.read.welriria.R.drawable.ic_favorite_selected;
    public static final int icFavoriteUnselected = com.torbedor.read.welriria.R.drawable.ic_favorite_unselected;
}
