package audio;

import com.torbedor.read.welriria.R;

/** Raw resource ids under the names its callers use. */
public final class AudioRes {

    private AudioRes() {
    }

    public static final int welfare = R.raw.welfare;
}
