package theme;

/** Resource ids by type, as R holds them, under the names its callers use. */
public final class R2 {

    private R2() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int ic_vip_shadow = com.torbedor.read.welriria.R.drawable.ic_vip_shadow;
    }
}
