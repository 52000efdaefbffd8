package playerres;

/** Raw resource ids under the names its callers use. */
public final class LottieRes {

    private LottieRes() {
    }

    public static final int COLLECT = com.torbedor.read.welriria.R.raw.collect;
    public static final int LIKE = com.torbedor.read.welriria.R.raw.like;
}
