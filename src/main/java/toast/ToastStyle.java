package toast;

/** Drawable resource ids under the names its callers use. */
public final class ToastStyle {

    private ToastStyle() {
    }

    public static final int iconStyle = com.torbedor.read.welriria.R.drawable.icon_style;
}
