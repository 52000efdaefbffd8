package app.battery;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryState {

    /**
     * Starts null and nothing in this class assigns it, so check before use.
     */
    public static BatteryManager manager = null;

    /* the filter is built but never registered */
    static {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }
}
