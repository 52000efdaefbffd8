package app;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationTracker extends OrientationEventListener {
    private int orientation;

    public OrientationTracker(Context context, int i7) {
        super(context, i7);
    }

    public String getOrientationName() {
        int i7 = this.orientation;
        if (i7 != 0 && i7 != 180) {
            if (i7 == 90 || i7 == 270) {
                return "landscape";
            }
            return null;
        }
        return "portrait";
    }

    @Override // android.view.OrientationEventListener
    public void onOrientationChanged(int i7) {
        // -1 is ORIENTATION_UNKNOWN, for example a device lying flat, so the last bucket is kept.
        if (i7 == -1) {
            return;
        }
        if (i7 < 45 || i7 > 315) {
            this.orientation = 0;
            return;
        }
        // The exact boundaries 45, 135, 225 and 315 match no branch and keep the previous value.
        if (i7 > 45 && i7 < 135) {
            this.orientation = 90;
        } else if (i7 > 135 && i7 < 225) {
            this.orientation = 180;
        } else if (i7 > 225 && i7 < 315) {
            this.orientation = 270;
        }
    }
}
