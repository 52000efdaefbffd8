/*
 * Exposes six drawable ids from the app's R class as static constants for tag backgrounds, each
 * holding R's id.
 */
package res;

import com.torbedor.read.welriria.R;

/** Drawable resource ids under the names its callers use. */
public final class TagBackground {

    private TagBackground() {
    }

    public static final int dubbing = R.drawable.dubbing;
    public static final int exclusive = R.drawable.exclusive;
    public static final int free = R.drawable.free;
    public static final int hotDrama = R.drawable.hot_drama;
    public static final int newDrama = R.drawable.new_drama;
    public static final int top1 = R.drawable.top1;
}
