package playerres;

import com.torbedor.read.welriria.R;

/** Raw resource ids under the names its callers use. */
public final class LottieRes {

    private LottieRes() {
    }

    public static final int COLLECT = R.raw.collect;
    public static final int LIKE = R.raw.like;
}
