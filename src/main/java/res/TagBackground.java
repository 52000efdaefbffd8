package res;

/** Drawable resource ids under the names its callers use. */
public final class TagBackground {

    private TagBackground() {
    }

    public static final int dubbing = com.torbedor.read.welriria.R.drawable.dubbing;
    public static final int exclusive = com.torbedor.read.welriria.R.drawable.exclusive;
    public static final int free = com.torbedor.read.welriria.R.drawable.free;
    public static final int hotDrama = com.torbedor.read.welriria.R.drawable.hot_drama;
    public static final int newDrama = com.torbedor.read.welriria.R.drawable.new_drama;
    public static final int top1 = com.torbedor.read.welriria.R.drawable.top1;
}
