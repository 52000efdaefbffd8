package res;

import com.torbedor.read.welriria.R;

/** Raw resource ids under the names its callers use. */
public final class AnimationIds {

    private AnimationIds() {
    }

    public static final int collect = R.raw.collect;
    public static final int like = R.raw.like;
}
