package audio;

/** Raw resource ids under the names its callers use. */
public final class AudioRes {

    private AudioRes() {
    }

    public static final int welfare = com.torbedor.read.welriria.R.raw.welfare;
}
