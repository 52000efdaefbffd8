package app.common;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class CommonDrawables {

    private CommonDrawables() {
    }

    public static final int CHECKED = R.drawable.checked;
    public static final int UNCHECKED = R.drawable.unchecked;
    public static final int taskIcon = R.drawable.task_icon;
}
