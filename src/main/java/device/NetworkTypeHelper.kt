/*
 * Builds one integer describing the device's connection. resolveNetworkType picks a connected
 * network from the ConnectivityManager and maps it to a small connection number.
 * getMobileNetworkClass reads the telephony network type and, by reflection, its class, but only
 * when READ_PHONE_STATE is granted. getNetworkCode combines the two and returns 99 if either
 * throws.
 */
package device

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.NetworkInfo.State
import android.telephony.TelephonyManager
import app.density.hasPermissions
import java.util.Locale

/**
 * 网络类型检测工具类
 */
object NetworkTypeHelper {

    /**
     * Uses the passed networkInfo as is, otherwise the active network; getNetworkCode always
     * passes null. Returns 99 when nothing is connected, 1 at once if reading the active network
     * throws, 3 for Wi-Fi, an APN-based number for mobile, and 1 for any other connected type.
     */
    @SuppressLint("MissingPermission")
    private fun resolveNetworkType(c: Context, networkInfo: NetworkInfo?): Int {
        var netType = 99
        val cm = c.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        // 如果没有传入networkInfo，就去获取当前的
        var activeNetwork: NetworkInfo? = networkInfo ?: if (cm != null) {
            try {
                cm.activeNetworkInfo
            } catch (e: Exception) {
                return 1
            }
        } else null

        if (activeNetwork == null) return 99
        if (activeNetwork.state != State.CONNECTED) {
            // 当前网络未连接时，改用最后一个已连接的移动网络
            val allNetworks = cm?.allNetworkInfo ?: return 99
            // Each connected mobile entry overwrites activeNetwork, so the last one wins; if none
            // is connected, the check below fails and the initial 99 is returned.
            for (network in allNetworks) {
                if (network.state == State.CONNECTED &&
                    network.type == ConnectivityManager.TYPE_MOBILE
                ) {
                    activeNetwork = network
                }
            }
        }

        if (activeNetwork != null && activeNetwork.state == State.CONNECTED) {
            when {
                activeNetwork.type == ConnectivityManager.TYPE_WIFI ->
                    netType = 3
                activeNetwork.type == ConnectivityManager.TYPE_MOBILE -> {
                    // extraInfo is matched against these names after lowercasing with Locale.ROOT,
                    // so matching does not depend on the device locale; a null or unlisted name
                    // gives 1.
                    val apnType: String = activeNetwork.extraInfo?.lowercase(Locale.ROOT) ?: ""
                    netType = when (apnType) {
                        "cmnet" -> 1
                        "3gnet" -> 5
                        "uninet" -> 8
                        "ctnet" -> 10
                        "cmwap" -> 0
                        "3gwap" -> 4
                        "uniwap" -> 2
                        "ctwap" -> 9
                        "ctlte" -> 11
                        "#777" -> 10
                        else -> 1
                    }
                }
                else -> netType = 1
            }
        }

        return netType
    }

    /**
     * Returns networkType + networkClass * 100, e.g. type 13 with class 3 gives 313. If the
     * reflective getNetworkClass call fails, networkClass stays 0 and only the type is returned.
     * Returns 0 without permission, without a TelephonyManager, or when the type is 0.
     */
    @SuppressLint("MissingPermission")
    private fun getMobileNetworkClass(context: Context): Int =
        if (context.hasPermissions("android.permission.READ_PHONE_STATE")) {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            if (manager == null) 0 else {
                val networkType = manager.networkType
                if (networkType == 0) 0 else {
                    var networkClass = 0
                    try {
                        val desiredMethod = manager.javaClass.getDeclaredMethod(
                            "getNetworkClass",
                            *arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                        )
                        networkClass =
                            desiredMethod.invoke(manager, *arrayOf<Any>(networkType)) as Int
                    } catch (_: Exception) {
                    }
                    networkType + networkClass * 100
                }
            }
        } else 0

    /**
     * 网络编码：移动网络等级 * 10000 + 移动网络类型 * 100 + 连接类型，出错时返回 99
     */
    fun getNetworkCode(context: Context): Int {
        // Example: mobile part 313 and Wi-Fi 3 give 313 * 100 + 3 = 31303; the mobile part is
        // added even when the connection is Wi-Fi.
        return try {
            val networkType = resolveNetworkType(context, null)
            val mobileNetworkClass = getMobileNetworkClass(context)
            mobileNetworkClass * 100 + networkType
        } catch (_: Throwable) {
            99
        }
    }
}
