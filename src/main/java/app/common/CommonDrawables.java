package app.common;

/** Drawable resource ids under the names its callers use. */
public final class CommonDrawables {

    private CommonDrawables() {
    }

    public static final int CHECKED = com.torbedor.read.welriria.R.drawable.checked;
    public static final int UNCHECKED = com.torbedor.read.welriria.R.drawable.unchecked;
    public static final int taskIcon = com.torbedor.read.welriria.R.drawable.task_icon;
}
