/*
 * Buckets raw OrientationEventListener angles into 0, 90, 180 or 270 degrees and names them
 * portrait or landscape. Angles arrive only after enable() is called, so until then the initial 0
 * reads as portrait.
 */
package app;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationTracker extends OrientationEventListener {
    private int orientation;

    public OrientationTracker(Context context, int rate) {
        super(context, rate);
    }

    public String getOrientationName() {
        int degrees = this.orientation;
        if (degrees != 0 && degrees != 180) {
            if (degrees == 90 || degrees == 270) {
                return "landscape";
            }
            return null;
        }
        return "portrait";
    }

    @Override // android.view.OrientationEventListener
    public void onOrientationChanged(int degrees) {
        // ORIENTATION_UNKNOWN means, for example, a device lying flat, so the last bucket is kept.
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // An angle exactly on a boundary, such as 45, 135, 225 or 315, matches no branch and keeps
        // the previous bucket.
        if (degrees < 45 || degrees > 315) {
            this.orientation = 0;
            return;
        }
        if (degrees > 45 && degrees < 135) {
            this.orientation = 90;
        } else if (degrees > 135 && degrees < 225) {
            this.orientation = 180;
        } else if (degrees > 225 && degrees < 315) {
            this.orientation = 270;
        }
    }
}
