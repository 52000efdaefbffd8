package icons;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int toggleCollapsedIcon = R.drawable.toggle_collapsed_icon;
    public static final int toggleExpandedIcon = R.drawable.toggle_expanded_icon;
}
