package app.drawable;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class AppDrawables {

    private AppDrawables() {
    }

    public static final int itemIcon = R.drawable.item_icon;
}
