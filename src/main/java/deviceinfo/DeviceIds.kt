package deviceinfo

import android.content.Context
import android.telephony.TelephonyManager
import com.torbedor.read.welriria.PvLOG

/**
 * The IMEIs of the device's two SIM slots. [prefetch] reads them from the TelephonyManager; a slot
 * the system does not give (no phone, or no permission, as always from Android 10 on) stays empty.
 */
object DeviceIds {
    @Volatile
    internal var context: Context? = null

    private val imeis = arrayOf("", "")

    fun prefetch() {
        val telephony = context?.getSystemService(TelephonyManager::class.java) ?: return
        for (slot in imeis.indices) {
            runCatching { telephony.getImei(slot) }.getOrNull()?.let { imeis[slot] = it }
        }
    }

    fun readImei1(): String = imeis[0]

    fun readImei2(): String = imeis[1]
}

/**
 * Called once at start with the IMEIs an earlier launch stored: keeps the application context for
 * [DeviceIds] and logs the IDs when [logEnabled].
 */
object DeviceIdReporter {
    fun report(context: Context, logEnabled: Boolean, imei1: String, imei2: String) {
        DeviceIds.context = context.applicationContext
        if (logEnabled) {
            PvLOG.logDebug("DeviceIds", "imei1=$imei1, imei2=$imei2")
        }
    }
}
