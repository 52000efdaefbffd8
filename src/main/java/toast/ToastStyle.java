package toast;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class ToastStyle {

    private ToastStyle() {
    }

    public static final int iconStyle = R.drawable.icon_style;
}
