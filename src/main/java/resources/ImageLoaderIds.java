package resources;

/** Id resource ids under the names its callers use. */
public final class ImageLoaderIds {

    private ImageLoaderIds() {
    }

    public static final int viewTargetTag = com.torbedor.read.welriria.R.id.viewTargetTag;
}
