package resources;

import com.torbedor.read.welriria.R;

/** Id resource ids under the names its callers use. */
public final class ImageLoaderIds {

    private ImageLoaderIds() {
    }

    public static final int viewTargetTag = R.id.viewTargetTag;
}
