package anim;

import com.torbedor.read.welriria.R;

/** Raw resource ids under the names its callers use. */
public final class LottieFiles {

    private LottieFiles() {
    }

    public static final int longPressedTip = R.raw.long_pressed_tip;
}
