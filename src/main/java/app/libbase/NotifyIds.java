package app.libbase;

/** Id resource ids under the names its callers use. */
public final class NotifyIds {

    private NotifyIds() {
    }

    public static final int id_lottie = com.torbedor.read.welriria.R.id.id_lottie;
    public static final int id_tv_continue = com.torbedor.read.welriria.R.id.id_tv_continue;
}
