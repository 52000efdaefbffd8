package app.icons;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class ToastIcons {

    private ToastIcons() {
    }

    public static final int REWARD = R.drawable.reward;
}
