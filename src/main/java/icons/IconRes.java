/*
 * Four R.drawable ids as constants, in selected and unselected pairs for a checkbox and a
 * favourite; the private constructor leaves only the static fields.
 */
package icons;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class IconRes {

    private IconRes() {
    }

    public static final int icCheckboxSelected = R.drawable.ic_checkbox_selected;
    public static final int icCheckboxUnselected = R.drawable.ic_checkbox_unselected;
    public static final int icFavoriteSelected = R.drawable.ic_favorite_selected;
    public static final int icFavoriteUnselected = R.drawable.ic_favorite_unselected;
}
