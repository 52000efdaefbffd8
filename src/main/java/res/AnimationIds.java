package res;

/** Raw resource ids under the names its callers use. */
public final class AnimationIds {

    private AnimationIds() {
    }

    public static final int collect = com.torbedor.read.welriria.R.raw.collect;
    public static final int like = com.torbedor.read.welriria.R.raw.like;
}
