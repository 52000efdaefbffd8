package app.libbase;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class NotifyIds {

    private NotifyIds() {
    }

    public static final int id_lottie = R.id.id_lottie;
    public static final int id_tv_continue = R.id.id_tv_continue;
}
